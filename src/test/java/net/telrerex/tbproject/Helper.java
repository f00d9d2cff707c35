package net.telrerex.tbproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does: launching, tapping the bars and the dialogs, touching and waiting. */
public class Helper {

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (up to 10 s) for background work that ends on the main thread. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The view of that id in one of the activity's bars (its pop-up windows) that shows now. */
	public static View bar(Activity activity, int id) {
		WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
		for (String name : wmg.getViewRootNames()) {
			View root = wmg.getRootView(name);
			View view = root.findViewById(id);
			if (view != null && root != activity.getWindow().getDecorView()
					&& root.getApplicationWindowToken() == activity.getWindow().getDecorView().getApplicationWindowToken()) {
				return view;
			}
		}
		return null;
	}

	public static boolean barsShown(Activity activity, int id) {
		return bar(activity, id) != null;
	}

	public static void tap(Activity activity, int id) {
		View view = bar(activity, id);
		if (view == null) {
			throw new AssertionError("no bar button " + id);
		}
		view.performClick();
		idle();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses a row of the latest dialog's list (setItems, setSingleChoiceItems or a ListView). */
	public static void choose(int row) {
		AlertDialog dialog = dialog();
		ListView lv = dialog.getListView() != null ? dialog.getListView() : (ListView) shadowOf(dialog).getView();
		shadowOf(lv).performItemClick(row);
		idle();
	}

	public static void button(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Types into the latest dialog's text field and presses OK. */
	public static void type(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		button(AlertDialog.BUTTON_POSITIVE);
	}

	/** Saves the activity's board or movie under a name, through its Save button. */
	public static void save(Activity activity, String name) {
		tap(activity, R.id.ivSave);
		choose(1);
		type(name);
	}

	/** A finger going down, moving and coming up through the view, at coordinates inside it. */
	public static void drag(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}
}
