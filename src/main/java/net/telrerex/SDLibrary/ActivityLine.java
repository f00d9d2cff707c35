package net.telrerex.SDLibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

public class ActivityLine extends Activity {
	private String[] path;
	/**
	 * Pending sends, counted as ten per remaining image plus one if the message is still to be
	 * sent; for example, two images and a message give 21.
	 */
	private int postCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);

		// キーボード表示用ソフトキーを変更
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// インテントからパラメータを取得
		Intent it = getIntent();

		//背景画像を貼る
		LinearLayout ll = (LinearLayout) findViewById(R.id.llBack);
		// When back_repeat is true the background bitmap is tiled in both directions from the
		// top-left corner; otherwise the resource is set as an ordinary background.
		if( it.getBooleanExtra("back_repeat", false)){
			// 繰り返し
			BitmapDrawable bd = new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.back));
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

		if( it.hasExtra("image_path")){
			//撮影を実行後の場合
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display dp = wm.getDefaultDisplay();

			// 画像サイズ(画面サイズの1／8)
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp.getWidth() / 8,
					dp.getHeight() / 8);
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

			// Every "#" is removed from the title before the summary and store URL are added line
			// by line.
			String message = getString(R.string.publish_message_title).replace("#","") + "\n";
			message += getString(R.string.publish_message_summary)+ "\n";
			message += getString(R.string.google_play_url)+ "\n";

			EditText et = (EditText) findViewById(R.id.etMessage);
			et.setText(message);
			//カーソルを後ろに移動
			et.setSelection(message.length());
		}

		// ボタンタップ
		Button btn = (Button) findViewById(R.id.btnPost);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// カウント値
				postCount = 0;

				if (path != null) {
					// 画像カウント
					for (int i = 0; i < path.length; i++) {
						postCount += 10;
					}
				}
				// メッセージのカウント
				EditText et = (EditText) findViewById(R.id.etMessage);
				String message = et.getText().toString();
				// An empty message adds nothing, so with no images the count stays 0 and sendLine
				// sends nothing.
				if (!message.equals("")) {
					postCount++;
				}
				sendLine();
			}
		});
	}

	// アプリを戻す
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (postCount == 0) {
			finish();
		} else {
			// 再度投稿
			sendLine();
		}
	}

	private void sendLine() {
		if (postCount >= 10) {
			// 画像送信モード
			int i = postCount / 10;
			Toast.makeText(getApplicationContext(),
					"画像" + (path.length - i) + "の投稿",
					Toast.LENGTH_LONG).show();

			// ファイル名
			sendImageToLine(path[path.length - i]);
			postCount -= 10;

		} else if (postCount % 10 == 1) {
			// メッセージ送信モード
			Toast.makeText(getApplicationContext(), "メッセージの投稿",
					Toast.LENGTH_LONG).show();
			// テキスト取得
			EditText et = (EditText) findViewById(R.id.etMessage);
			sendTextToLine(et.getText().toString());
			postCount--;
		}
	}

	/**
	 * LINEにテキストを送信
	 */
	private void sendTextToLine(String lineComment) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// 構文："line://msg/<type>/<data>"
			intent.setData(Uri.parse("line://msg/text/" + lineComment));

			// LINE起動
			startActivity(intent);
			// Request code 1 makes the return come back through onActivityResult, which continues
			// the sequence.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.publish_error3), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * LINEに画像を送信
	 */
	private void sendImageToLine(String path) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// 送信データ"line://msg/<type>/<data>"
			intent.setData(Uri.parse("line://msg/image/" + path));

			startActivity(intent);
			startActivityForResult(intent, 1);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.publish_error3), Toast.LENGTH_LONG)
					.show();
		}

	}
}
