/*
 * A draggable board label, styled by its tag, whose position is kept as a center point and turned
 * into a top-left offset by subtracting half its size. A drag records the center at touch-down and
 * the grab point inside the view, moves the center by the finger's offset from that grab point on
 * each move, and on release pushes an undo entry if the center changed. Long-press, pop-up and
 * move handling go through protected hooks so a subclass can route them elsewhere.
 */
package net.telrerex.tbproject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * ボードのマグネット。位置は中心座標(flMagnet基準)で持ち、ドラッグで指に付いて動く。
 */
public class TextViewMagnet extends TextView {
	/**
	 * Receives the hook calls; the movie subclass passes null here and overrides every hook that
	 * uses it.
	 */
	private ActivityMain activity;
	//中心座標
	private Point center;
	//ドラッグ開始時の中心座標と、マグネット内でつかんだ位置
	private Point startPoint;
	private float grabX;
	private float grabY;

	public TextViewMagnet(Context context, String tag, int x, int y, String text, int id, ActivityMain activityMain) {
		super(context);
		this.activity = activityMain;
		setTag(tag);
		setText(text);
		setId(id);
		setMagnetStyle(context, tag);
		setPoint(new Point(x, y));

		// 長押しでアクティビティのコンテキストメニューを開く
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return openMenu(v);
			}
		});
	}

	protected boolean openMenu(View v) {
		return activity.onLongClick(v);
	}

	protected boolean isPopup() {
		return activity.getPopup();
	}

	protected void closePopup() {
		activity.closePopupWindow();
	}

	/**
	 * DrawClass.drawMagnetと同じ見た目にする(赤・青は白文字、ボールは赤文字、コーンは黒文字)
	 */
	private void setMagnetStyle(Context context, String tag) {
		setGravity(Gravity.CENTER);
		// Any tag other than Red, Blue or Ball gets the cone look.
		if (tag.equals("Red")) {
			setBackgroundResource(R.drawable.style_magnet_red);
			setTextColor(Color.WHITE);
		} else if (tag.equals("Blue")) {
			setBackgroundResource(R.drawable.style_magnet_blue);
			setTextColor(Color.WHITE);
		} else if (tag.equals("Ball")) {
			// The ball drawable is looked up by name as "ball_" plus the sports setting, which
			// defaults to soccer.
			String strSports = context.getSharedPreferences(context.getPackageName() + "_preferences",
					Context.MODE_PRIVATE).getString("sports", "soccer");
			setBackgroundResource(CommonClass.getResourcesID(context, "ball_" + strSports, "drawable"));
			setTextColor(Color.RED);
		} else {
			setBackgroundResource(R.drawable.cone);
			setTextColor(Color.BLACK);
		}
	}

	/**
	 * Returns a copy, so callers can only move the magnet through setPoint.
	 */
	public Point getPoint() {
		return new Point(center);
	}

	/**
	 * 中心をpに置く。レイアウト前ならサイズが決まった時に置く
	 */
	public void setPoint(Point p) {
		center = new Point(p);
		// Before layout the width and height are 0, so the corner sits on the center until
		// onSizeChanged places it again.
		setX(center.x - getWidth() / 2);
		setY(center.y - getHeight() / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplying the stored center keeps it fixed across size changes, e.g. a 50x50 magnet
		// centered at (200,300) gets X 175 and Y 275.
		setPoint(center);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 長押しの判定はTextViewに任せる
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 情報バーをタッチで出し入れする設定なら閉じる
			if (isPopup()) {
				closePopup();
			}
			startPoint = getPoint();
			grabX = event.getX();
			grabY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Event coordinates are relative to the view, which moved on the last event, so the
			// offset from the grab point is the step since then; a grab at (10,10) and a move to
			// (15,12) add 5 and 2 to the center.
			int dx = (int) (event.getX() - grabX);
			int dy = (int) (event.getY() - grabY);
			// 動かしたら長押しは取り消す
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Compares the new center with the drag start, so the long press is cancelled once
			// total movement on either axis exceeds the touch slop.
			if (Math.abs(center.x + dx - startPoint.x) > slop || Math.abs(center.y + dy - startPoint.y) > slop) {
				cancelLongPress();
			}
			setPoint(new Point(center.x + dx, center.y + dy));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Point endPoint = getPoint();
			// 動いた時だけ記録する
			if (!endPoint.equals(startPoint)) {
				onMoved(startPoint, endPoint);
			}
		}
		// Returning true keeps the later move and up events of the gesture coming to this view.
		return true;
	}

	/**
	 * ドラッグで動いた時、Undoリストへ追加する
	 */
	protected void onMoved(Point startPoint, Point endPoint) {
		ItemBeanMagnet item = new ItemBeanMagnet();
		item.setMagnet(this);
		item.setStartPoint(startPoint);
		item.setEndPoint(endPoint);

		ItemBeanUndoList listUndo = new ItemBeanUndoList();
		listUndo.setMagnet(item);

		// 待避していたデータを削除
		for (int i = CommonClass.UndoList.size() - 1; i >= CommonClass.intUndoIndex; i--) {
			CommonClass.UndoList.remove(i);
		}
		CommonClass.UndoList.add(listUndo);
		CommonClass.intUndoIndex++;
	}
}
