/*
 * Provides a freehand drawing surface with optional arrowheads at the end of each stroke. Each
 * touch move appends a point to draw_list. Each finger lift appends a (-1,-1) separator and pushes
 * that gesture's points onto the shared undo history in CommonClass. onDraw joins consecutive
 * points with lines and restarts after each separator. When the "arrow" preference is on, it adds
 * two short lines at the end of every stroke.
 */
package net.telrerex.tbproject;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasViewMain extends View {

	/**
	 * Holds every stroke in order. An entry at (-1,-1) marks the end of the stroke before it.
	 */
	private ArrayList<ItemBeanPoint> draw_list = new ArrayList<ItemBeanPoint>();
	/**
	 * Stays null until the first ACTION_DOWN, so MOVE and UP handling depends on each gesture
	 * starting with a down event.
	 */
	private ArrayList<ItemBeanPoint> undo_list;
	private int currentColor = Color.BLACK;
	/**
	 * The angle in degrees between each arrowhead line and the stroke direction.
	 */
	private static final int ARROW_ANGLE = 20;
	//矢印の向きを決める座標までの最小距離
	private static final int ARROW_JUDGMENT = 10;
	//矢印の大きさ
	private static final int ARROW_SIZE = 20;

	//Context
	private Context context;

	public CanvasViewMain(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
	}

	public CanvasViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
	}

	public CanvasViewMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setFocusable(true);
	}

	//DRAW START
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4);

		//一個前にプロットされた座標
		Point q = new Point(-1, -1);

		for (int i = 0; i < draw_list.size(); i++) {
			//リストからプロットデータの取り出し
			ItemBeanPoint item = draw_list.get(i);
			//座標
			final Point p = item.getPoint();

			//座標と座標が途中でない→そのまま線を引く
			//座標と座標が一部離れる（先頭の始まりや終わり）→点表示
			if (p.x >= 0) {
				//先頭だけの場合
				if (q.x < 0) {
					q = p;
				}
				paint.setColor(item.getColor());
				canvas.drawLine(q.x, q.y, p.x, p.y, paint);
			}

			//設定ファイル取得
			SharedPreferences pref = context.getSharedPreferences(context
					.getPackageName() + "_preferences", Context.MODE_PRIVATE);

			//矢印を描くフラグが設定されている場合
			if (pref.getBoolean("arrow", true)
					&& i < draw_list.size() - 1) {
				//次のプロットされた座標を取得
				Point r = draw_list.get(i + 1).getPoint();

				//次のプロットされた座標が区切り（線の終点）の場合
				if (r.x == -1 && r.y == -1) {
					// Walks back through the same stroke for a point at least ARROW_JUDGMENT (10)
					// pixels from the last point p, to get the stroke direction. If it reaches an
					// earlier separator first, no arrow is drawn. At index 0 the point is used
					// whatever its distance.
					for (int j = i - 1; j >= 0; j--) {
						Point earlier = draw_list.get(j).getPoint();
						//区切り(-1,-1)に達した場合は表示しない
						if (earlier.x == -1 && earlier.y == -1) {
							break;
						}
						//距離を計算
						int distance = (int) Math.sqrt(Math.pow(p.y - earlier.y, 2)
								+ Math.pow(p.x - earlier.x, 2));

						//距離が短い場合はさらに前の座標を探す（リストの先頭ではそのまま描画）
						if (distance < ARROW_JUDGMENT && j != 0) {
							continue;
						}

						// Point ARROW_SIZE pixels back along the stroke: with p=(100,0),
						// earlier=(60,0) the distance is 40, giving b=(80,0).
						int bx = p.x
								- (int) ((p.x - earlier.x) * ARROW_SIZE / Math
										.sqrt(Math.pow(p.y - earlier.y, 2)
												+ Math.pow(p.x - earlier.x, 2)));
						int by = p.y
								- (int) ((p.y - earlier.y) * ARROW_SIZE / Math
										.sqrt(Math.pow(p.y - earlier.y, 2)
												+ Math.pow(p.x - earlier.x, 2)));

						//20度ずつ回転させて2本の矢印線を描く
						canvas.rotate(ARROW_ANGLE, p.x, p.y);
						canvas.drawLine(p.x, p.y, bx, by, paint);
						canvas.rotate(-ARROW_ANGLE * 2, p.x, p.y);
						canvas.drawLine(p.x, p.y, bx, by, paint);
						canvas.rotate(ARROW_ANGLE, p.x, p.y);

						break;
					}
				}
			}

			// Separators are copied into q as well, which stops the next stroke from being joined
			// to the end of the previous one.
			q = p;
		}
	}
	//DRAW END

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		//タッチをあげた時
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ItemBeanPoint item = new ItemBeanPoint();
			item.setPoint(new Point(-1, -1));
			item.setColor(currentColor);
			draw_list.add(item);

			// The separator closes this gesture's list, which is then wrapped and appended as one
			// undo step, and the shared index is advanced past it.
			undo_list.add(item);
			ItemBeanUndoList ul = new ItemBeanUndoList();
			ul.setDrawList(undo_list);
			CommonClass.UndoList.add(ul);
			CommonClass.intUndoIndex += 1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			//タッチ中
			int x = (int) event.getX();
			int y = (int) event.getY();
			ItemBeanPoint item = new ItemBeanPoint();
			item.setPoint(new Point(x, y));
			item.setColor(currentColor);

			draw_list.add(item);
			undo_list.add(item);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//消す処理
			for (int i = CommonClass.UndoList.size() - 1; i >= CommonClass.intUndoIndex; i--) {
				CommonClass.UndoList.remove(i);
			}
			undo_list = new ArrayList<ItemBeanPoint>();
		}

		invalidate();
		// Returning true on ACTION_DOWN is what makes the view receive the following MOVE and UP
		// events.
		return true;
	}

	//DrawListSetter・Getter
	public ArrayList<ItemBeanPoint> getDrawList() {
		// Returns the list the view draws from, not a copy.
		return draw_list;
	}

	public void setDrawList(ArrayList<ItemBeanPoint> draw_list) {
		// Only swaps the list; nothing here requests a redraw.
		this.draw_list = draw_list;
	}

	public int getColor() {
		return currentColor;
	}

	public void setColor(int color) {
		currentColor = color;
	}
}
