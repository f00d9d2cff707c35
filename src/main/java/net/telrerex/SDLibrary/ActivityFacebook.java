/*
 * Shows a posting screen that either previews the images whose file paths arrive in the
 * "image_path" extra or pre-fills the message box with a promotional text, then posts to Facebook
 * when the button is pressed. The path array set in onCreate is shared with the click handler and
 * the background task: null means a status update with the typed text, and otherwise each image is
 * uploaded with that text as its caption. The wait dialog is shown before the session opens and is
 * dismissed in onPostExecute, which then shows a result toast and finishes the activity.
 */
package net.telrerex.SDLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Posts the captured images, each with the message as its caption, or the message alone to
 * Facebook through the Facebook SDK's session.
 */
public class ActivityFacebook extends Activity {
	//画像の情報
	private String[] path;

	/**
	 * Builds the background, then either the preview or the prefilled message, then wires the post
	 * button.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		// キーボード表示用ソフトキーを変更
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// インテントからパラメータを取得
		Intent it = getIntent();
		//背景画像を貼る
		LinearLayout ll = (LinearLayout)findViewById(R.id.llBack);
		// The back_repeat extra picks tiling: the decoded back image is anchored top-left and
		// repeated on both axes, instead of being set as one resource background.
		if( it.getBooleanExtra("back_repeat", false)){
			//繰り返し
			BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.back));
			bd.setGravity(Gravity.TOP | Gravity.LEFT);
			bd.setTileModeX(Shader.TileMode.REPEAT);
			bd.setTileModeY(Shader.TileMode.REPEAT);
			ll.setBackgroundDrawable(bd);
		}else{
			//繰り返し無し
			ll.setBackgroundResource(R.drawable.back);
		}

		// 撮影画像を表示
		ll = (LinearLayout) findViewById(R.id.llImage);

		// Whether the extra exists, not what it holds, picks the preview branch; path stays null
		// otherwise, and the click handler relies on that null to choose a text-only post.
		if( it.hasExtra("image_path")){
			//撮影を実行後の場合
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display dp = wm.getDefaultDisplay();

			// 画像サイズ(画面サイズの1／8)
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp.getWidth() / 8,
					dp.getHeight() / 8);
			// Each thumbnail is an eighth of the display in each direction, e.g. a 1080x1920
			// display gives 135x240, with a 20-pixel right margin; every ImageView shares this one
			// params object.
			lp.setMargins(0, 0, 20, 0);

			//画像配列を取得
			path = it.getStringArrayExtra("image_path");
			for (int i = 0; i < path.length; i++) {
				ImageView iv = new ImageView(getApplicationContext());
				iv.setLayoutParams(lp);
				iv.setImageBitmap(BitmapFactory.decodeFile(path[i]));
				ll.addView(iv);
			}
		}else{
			//メッセージの場合
			ll.setVisibility(View.GONE);

			// The title, summary and store URL each end with a newline, and the cursor is then
			// placed after the last one so typing appends.
			String message = getString(R.string.publish_message_title) + "\n";
			message += getString(R.string.publish_message_summary)+ "\n";
			message += getString(R.string.google_play_url)+ "\n";

			EditText et = (EditText) findViewById(R.id.etMessage);
			et.setText(message);
			//カーソルを後ろに移動
			et.setSelection(message.length());
		}

		// 投稿ボタン
		Button btn = (Button) findViewById(R.id.btnPost);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.etMessage);
				final String message = et.getText().toString();
				// Posting is blocked only when the text is empty and there are no images; images
				// with an empty caption still post.
				if (message.length() == 0 && path == null) {
					// 存在しない文字列
					Toast.makeText(ActivityFacebook.this,
							getString(R.string.publish_error1),
							Toast.LENGTH_LONG).show();
					return;
				}
				// 待ち状態ダイアログの表示
				final AlertDialog waitDialog = new ProgressDialog(ActivityFacebook.this);
				waitDialog.setMessage(getString(R.string.publish_sending));
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				waitDialog.setCancelable(false);
				waitDialog.show();

				// セッションを開いてから投稿
				Session.openActiveSession(ActivityFacebook.this, true, new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state, Exception exception) {
						// Callbacks for a session that is not open return without posting; only an
						// open session starts the upload.
						if (!session.isOpened()) {
							return;
						}
						// executeAndWait blocks, so the requests run on the AsyncTask's background
						// thread; the message arrives as params[0].
						new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								if (path == null) {
									// メッセージ登録
									return Request.newStatusUpdateRequest(session, params[0], null)
											.executeAndWait().getError() == null;
								}
								// 画像を全て登録(メッセージは画像の説明)
								for (int i = 0; i < path.length; i++) {
									// Each image is decoded again from its file for upload, and
									// the text goes in the "message" parameter so it becomes that
									// photo's caption.
									Request request = Request.newUploadPhotoRequest(session,
											BitmapFactory.decodeFile(path[i]), null);
									request.getParameters().putString("message", params[0]);
									// The first failed upload ends the loop with false, and photos
									// already uploaded stay posted.
									if (request.executeAndWait().getError() != null) {
										return false;
									}
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// ダイアログをクローズ
								waitDialog.dismiss();
								// A true result shows publish_finish and false shows
								// publish_error3; the activity finishes either way.
								Toast.makeText(ActivityFacebook.this,
										getString(result ? R.string.publish_finish : R.string.publish_error3),
										Toast.LENGTH_LONG).show();
								// アプリを終了
								finish();
							}
						}.execute(message);
					}
				});
			}
		});
	}
}
