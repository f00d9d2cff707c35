/*
 * Draws a list of ItemBeanMovie segments as thin gray lines from each start point to its end
 * point. The list is supplied through setList and has no touch input.
 */
package net.telrerex.tbproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CanvasViewMovie extends View {

	private ArrayList<ItemBeanMovie> list = new ArrayList<ItemBeanMovie>();

	public CanvasViewMovie(Context context) {
		super(context);
	}

	public CanvasViewMovie(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanvasViewMovie(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//DRAW START
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);

		for (int i = 0; i < list.size(); i++) {
			//リストからプロットデータの取り出し
			ItemBeanMovie item = list.get(i);

			final Point start = item.getStartPoint();
			final Point end = item.getEndPoint();

			//座標ではないときは除外
			if (start.x >= 0 && start.y >= 0 && end.x >= 0 && end.y >= 0) {
				canvas.drawLine(start.x, start.y, end.x, end.y, paint);
			}
		}
	}
	//DRAW END

	public ArrayList<ItemBeanMovie> getList() {
		return list;
	}

	public void setList(ArrayList<ItemBeanMovie> list) {
		// Replaces the list only; the new segments appear on the next draw.
		this.list = list;
	}
}
