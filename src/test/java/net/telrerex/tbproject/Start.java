/*
 * Writes the screen that ActivityMain shows after a launcher start to target/start.png. It draws
 * every window root held by WindowManagerGlobal onto one bitmap the size of the activity's decor
 * view. layer sorts the roots so the base window is drawn first, sub-windows next, and all others
 * last. Gravity.apply places each root inside the bitmap from its gravity and x/y offsets, and the
 * canvas is shifted there for the draw.
 */
package net.telrerex.tbproject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the launcher does it: ActivityMain comes up and settles, and target/start.png
 * shows what a user sees: the board, its two bars and the first launch's notice.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
		// The main looper is idled so the bars and dialogs posted during startup exist before the
		// capture.
		shadowOf(Looper.getMainLooper()).idle();

		// 画面、ポップアップ(バー)、ダイアログの順に各ウィンドウを重ねて描く
		View board = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
		List<View> roots = new ArrayList<View>();
		for (String name : wmg.getViewRootNames()) {
			roots.add(wmg.getRootView(name));
		}
		// List.sort is stable, so roots on the same layer keep their registration order.
		roots.sort((a, b) -> layer(a) - layer(b));
		for (View root : roots) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			Rect frame = new Rect();
			// For a CENTER root 100 px wide, with lp.x 0, on a 480 px bitmap, frame.left comes out
			// as 190.
			Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			root.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
	}

	private static int layer(View root) {
		int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
		if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
			return 0;
		}
		// Popup windows are sub-window types and get 1; dialogs and every other window type get 2,
		// so they are drawn on top.
		return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? 1 : 2;
	}
}
