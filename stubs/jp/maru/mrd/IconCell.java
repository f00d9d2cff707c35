package jp.maru.mrd;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for an icon ad's cell: a plain empty view (ads are not rebuilt).
 */
public class IconCell extends View {

	public IconCell(Context context) {
		super(context);
	}

	public void addToIconLoader(IconLoader<?> loader) {
	}

	public void setShouldDrawTitle(boolean draw) {
	}

	public void setIconBounds(Rect bounds) {
	}
}
