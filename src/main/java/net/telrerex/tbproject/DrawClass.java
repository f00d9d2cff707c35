/*
 * Static helpers that paint board elements straight onto a Canvas: a square gradient button with a
 * centered icon, text placed relative to a point, and a magnet centered on a point with a centered
 * label. Every call builds fresh Paint objects and decodes its bitmaps from resources again, so
 * nothing is cached or shared between calls.
 */
package net.telrerex.tbproject;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class DrawClass {
	/**
	 * Magnet side before scaling. The corner radius is half of it, so Red and Blue magnets come
	 * out as circles of diameter 40 × size.
	 */
	private static final int MAGNET_SIZE = 40;
	private static final int MAGNET_CORNER_SIZE = 20;

	/**
	 * ボタンを描画する
	 * @param canvas Canvas
	 * @param c Context
	 * @param x int
	 * @param y int
	 * @param id int
	 */
	public static void drawButton(Canvas canvas , Context c, int x , int y , int id)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.FILL);
		Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.button_help);
		float scale = 1.5f;
		// Both sides come from the help bitmap's height, so the button is square. For example, a
		// 32-pixel bitmap gives a 48×48 button with corner radius 48/10 = 4.
		int wd = (int) (bmp.getHeight() * scale);
		int hei = (int) (bmp.getHeight() * scale);

		Resources r = c.getResources();
		int lgc[] ={r.getColor(R.color.button_start_default),
				r.getColor(R.color.button_center_default),
				r.getColor(R.color.button_end_default)};//グラデーション用の色
		//グラデーションを指定
		Shader sLinearGradient = new LinearGradient(x,y,x,y+wd,lgc,null, Shader.TileMode.CLAMP);
		p.setShader(sLinearGradient);
		canvas.drawRoundRect(new RectF(x, y, x+wd, y+hei),  wd/10,  wd/10 , p);
		bmp = BitmapFactory.decodeResource(c.getResources(), id);
		canvas.drawBitmap(bmp, (wd - bmp.getWidth()) / 2 + x,
				(hei - bmp.getHeight()) / 2 +y, p);
	}

	/**
	 * 文字を描画する
	 * @param flg 0:左基準 1:中央基準 それ以外:右基準
	 */
	public static void drawText(Canvas canvas,int x, int y, float s, String data, int flg, int color)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setTextSize(16 * s);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(1);
		// x is where the text starts, where its midpoint sits, or where it ends. For example, text
		// 40 wide at x=100 starts drawing at 100, 80 or 60. Text size is 16 scaled by s.
		if(flg == 0)//左基準
			canvas.drawText(data, x, y, p);
		else if (flg == 1)
			canvas.drawText(data, x - p.measureText(data)/2.0f, y, p);
		else
			canvas.drawText(data, x - p.measureText(data), y, p);
	}

	/**
	 * マグネットを描画する
	 * @param color "Red", "Blue", "Ball" またはそれ以外(コーン)
	 */
	public static void drawMagnet(Canvas canvas , Context c, int x , int y , float size, String color , String txt)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.FILL);
		// Names match exactly and case-sensitively, so "red" draws a cone. Each branch makes a
		// fresh paint for the label: white on red and blue, red on the ball, black on the cone.
		if (color.equals("Red")){
			p.setColor(Color.RED);
			canvas.drawRoundRect(new RectF(x - MAGNET_SIZE * size / 2, y - MAGNET_SIZE * size / 2, x + MAGNET_SIZE * size / 2, y + MAGNET_SIZE * size / 2),  MAGNET_CORNER_SIZE * size ,  MAGNET_CORNER_SIZE * size , p);
			p = new Paint(Paint.ANTI_ALIAS_FLAG); 
			p.setColor(Color.WHITE);
		}else if (color.equals("Blue")){
			p.setColor(Color.BLUE);
			canvas.drawRoundRect(new RectF(x - MAGNET_SIZE * size / 2, y - MAGNET_SIZE * size / 2, x + MAGNET_SIZE * size / 2, y + MAGNET_SIZE * size / 2),  MAGNET_CORNER_SIZE * size ,  MAGNET_CORNER_SIZE * size , p);
			p = new Paint(Paint.ANTI_ALIAS_FLAG); 
			p.setColor(Color.WHITE);
		}else if (color.equals("Ball")){
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.ball_soccer);
			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst = new Rect((int)(x - MAGNET_SIZE * size / 2), (int)(y - MAGNET_SIZE * size / 2), (int)(x + MAGNET_SIZE * size / 2), (int)(y + MAGNET_SIZE * size / 2));
			canvas.drawBitmap(bmp, src , dst , null);
			p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.RED);
		}else{
			Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.cone);
			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst = new Rect((int)(x - MAGNET_SIZE * size / 2), (int)(y - MAGNET_SIZE * size / 2), (int)(x + MAGNET_SIZE * size / 2), (int)(y + MAGNET_SIZE * size / 2));
			canvas.drawBitmap(bmp, src , dst , null);
			p = new Paint(Paint.ANTI_ALIAS_FLAG); 
			p.setColor(Color.BLACK);
		}
		p.setTextSize(22 * size);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(1);
		Paint.FontMetrics fm = p.getFontMetrics();
		// The label is centered horizontally by adding half the leftover width to the left edge.
		// The baseline reduces to y − (ascent + descent)/2; with ascent −20 and descent 5 it lands
		// at y + 7.5, centering the glyph box on y.
		canvas.drawText(txt, x - MAGNET_SIZE * size / 2 + (MAGNET_SIZE * size - p.measureText(txt)) / 2, y - MAGNET_SIZE * size / 2 + MAGNET_SIZE * size - (MAGNET_SIZE * size + fm.ascent + fm.descent) / 2, p);
	}
}
