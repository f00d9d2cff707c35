/*
 * A movie-screen magnet that keeps one ItemBeanMovie per step, each holding where the magnet ends
 * at that step. Drags set the current step's end point instead of recording undo, and the menu and
 * pop-up hooks go to the movie activity. The list grows on demand when a step past its end is
 * read.
 */
package net.telrerex.tbproject;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

/**
 * 動画画面のマグネット。ステップごとの移動(ItemBeanMovie)を持つ
 */
public class TextViewMagnetMovie extends TextViewMagnet {
	private ActivityMovie activity;
	private ArrayList<ItemBeanMovie> movieList = new ArrayList<ItemBeanMovie>();

	public TextViewMagnetMovie(Context context, String tag, int x, int y, String text, ActivityMovie activityMovie) {
		// Passes no id and a null board activity; each hook that would use that activity is
		// overridden here.
		super(context, tag, x, y, text, View.NO_ID, null);
		this.activity = activityMovie;

		// ステップ0: 始点(-1,-1)は線を描かない目印、終点が置いた位置
		ItemBeanMovie item = new ItemBeanMovie();
		item.setEndPoint(new Point(x, y));
		movieList.add(item);
	}

	@Override
	protected boolean openMenu(View v) {
		return activity.onLongClick(v);
	}

	@Override
	protected boolean isPopup() {
		return activity.getPopup();
	}

	@Override
	protected void closePopup() {
		activity.closePopupWindow();
	}

	/**
	 * ドラッグで動いた時、今のステップの終点にする
	 */
	@Override
	protected void onMoved(Point startPoint, Point endPoint) {
		getMovieList(activity.getStep()).setEndPoint(endPoint);
	}

	/**
	 * ステップの移動を取得する。最後より先のステップは(-1,-1)で追加する
	 */
	public ItemBeanMovie getMovieList(int step) {
		// Reading step 3 of a one-entry list adds entries 1, 2 and 3, so even a read raises the
		// count to 4.
		while (movieList.size() <= step) {
			movieList.add(new ItemBeanMovie());
		}
		return movieList.get(step);
	}

	public int getMovieListCount() {
		return movieList.size();
	}

	/**
	 * ステップの移動を置き換える。stepが件数と同じなら追加する
	 */
	public void setMovieList(int step, ItemBeanMovie item) {
		// A step past the count is appended at the end, not at that index: step 5 with 2 entries
		// lands at index 2.
		if (step < movieList.size()) {
			movieList.set(step, item);
		} else {
			movieList.add(item);
		}
	}
}
