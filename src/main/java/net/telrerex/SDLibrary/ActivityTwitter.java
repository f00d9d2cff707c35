/*
 * Authorizes the app with Twitter through twitter4j and posts either text alone or captured images
 * with the text. onCreate builds the image preview or a prefilled message. It then starts OAuth if
 * no access token is stored, or shows the account name if one is. executeOauth gets a request
 * token and opens its authorization page in a browser. When the callback URL arrives in
 * onNewIntent, the verifier is exchanged for an access token, which is stored through TwitterUtils
 * before getUserName runs. Posting runs on an AsyncTask behind a progress dialog, and the activity
 * finishes whether it succeeds or fails.
 */
package net.telrerex.SDLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class ActivityTwitter extends Activity {

	//OAuth用
	public static RequestToken _req = null;
	/**
	 * These are static so that the request token and authorization object created in executeOauth
	 * are still available when onNewIntent exchanges them after the browser round trip.
	 */
	public static OAuthAuthorization _oauth = null;
	//画像の情報
	private String[] path;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		// キーボード表示用ソフトキーを変更
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// インテントからパラメータを取得
		Intent it = getIntent();
		//背景画像を貼る
		LinearLayout ll = (LinearLayout)findViewById(R.id.llBack);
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

			// The title keeps its "#" characters here, and a hashtag line plus a blank line
			// follow, leaving the cursor below them.
			String message = getString(R.string.publish_message_title) + "\n";
			message += getString(R.string.publish_message_summary)+ "\n";
			message += getString(R.string.google_play_url)+ "\n";
			message += getString(R.string.publish_message_tag) + "\n\n";//ハッシュタグ

			EditText et = (EditText) findViewById(R.id.etMessage);
			et.setText(message);
			//カーソルを後ろに移動
			et.setSelection(message.length());
		}

		// currentユーザ変更ボタン
		Button btn = (Button) findViewById(R.id.btnUser);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Twitter OAuth認証を削除して再取得
				TwitterUtils.clearAccessToken(getApplicationContext());
				executeOauth();
			}
		});
		// 投稿ボタン
		btn = (Button) findViewById(R.id.btnPost);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 認証済みでなければOAuthを要求
				if (!TwitterUtils.hasAccessToken(ActivityTwitter.this)) {
					executeOauth();

				} else {
					// ツイート入力文字
					EditText et = (EditText) findViewById(R.id.etMessage);
					String tweet = et.getText().toString();
					// Empty text is accepted when images are present, because the images still
					// give something to post.
					if (tweet.length() == 0 && path == null) {
						// 存在しない文字列
						Toast.makeText(ActivityTwitter.this,
								getString(R.string.publish_error1),
								Toast.LENGTH_LONG).show();
					} else if (tweet.length() > 140) {
						// 長過ぎ文字列
						Toast.makeText(ActivityTwitter.this,
								getString(R.string.publish_error2),
								Toast.LENGTH_LONG).show();
					} else {
						// 待ち状態ダイアログの表示
						final AlertDialog waitDialog = new ProgressDialog(
								ActivityTwitter.this);
						waitDialog.setMessage(getString(R.string.publish_sending));
						// The dialog cannot be cancelled, which keeps the user from leaving while
						// the upload is running.
						waitDialog.setCancelable(false);//ダイアログ表示時はボタン無効
						waitDialog.show();

						// タイムラインへつぶやきを投稿
						AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								try {
									// Twitter4Jのインスタンス取得
									Twitter tw = TwitterUtils.getTwitterInstance(getApplicationContext());

									if (path == null) {
										// メッセージ登録
										tw.updateStatus(params[0]);
									} else {
										// 画像を全て登録
										for (int i = path.length - 1; i >= 0; i--) {
											StatusUpdate status;
											if (i == 0) {
												status = new StatusUpdate(
														params[0]);
											} else {
												status = new StatusUpdate("");
											}
											status.media(new File(path[i]));
											tw.updateStatus(status);
										}
									}
								} catch (TwitterException e) {
									e.printStackTrace();
									return false;
								}
								return true;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// ダイアログをクローズ
								waitDialog.dismiss();
								if (result) {
									Toast.makeText(ActivityTwitter.this,
											getString(R.string.publish_finish),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ActivityTwitter.this,
											getString(R.string.publish_error3),
											Toast.LENGTH_LONG).show();
								}
								// アプリを終了
								finish();
							}
						};
						// Only params[0] is read, so the two trailing nulls have no effect.
						task.execute(tweet, null, null);
					}
				}
			}
		});

		// アクセストークンが有効かチェック
		if (!TwitterUtils.hasAccessToken(this)) {
			// 無効なら、認証ページを表示
			Logger.v("Not find AccessToken");
			executeOauth();
		} else {
			// 有効なら、user_nameを取得
			Logger.v("Get AccessToken");
			getUserName();
		}
	}

	/**
	 * OAuth認証フォームの表示
	 */
	private void executeOauth() {
		// OAuth認証フォームを表示
		Configuration conf = ConfigurationContext.getInstance();
		// The access token is reset to null so that the request token is fetched for a new
		// authorization, signed only with the consumer key and secret.
		_oauth = new OAuthAuthorization(conf);
		_oauth.setOAuthAccessToken(null);
		_oauth.setOAuthConsumer(getString(R.string.consumer),
				getString(R.string.consumer_secret));

		// リクエストトークンを取得
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// This network call runs off the UI thread; callback_url is the address the
					// browser returns to after approval.
					_req = _oauth.getOAuthRequestToken(getString(R.string.callback_url));
				} catch (TwitterException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// 取得したリクエストトークンでアプリ認証をさせるページに
					//遷移させる
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_req.getAuthorizationURL()));
					startActivityForResult(i, 0);
				} else {
					Toast.makeText(ActivityTwitter.this,
							getString(R.string.publish_error3),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute("", null, null);
	}

	/**
	 * ブラウザからアプリに戻ってきた時に認証を行う
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();

		// Any intent other than the callback URL is ignored.
		if (intent == null || uri == null
				|| !uri.toString().startsWith(getString(R.string.callback_url))) {
			return;
		}

		// 認証トークンの取得
		String verifier = uri.getQueryParameter("oauth_verifier");
		// Without an oauth_verifier parameter, for example when the user declines, nothing further
		// happens.
		if (verifier != null) {
			AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
				@Override
				protected AccessToken doInBackground(String... params) {
					AccessToken accessToken = null;
					try {
						// This needs the _req and _oauth from the same executeOauth run, otherwise
						// the verifier does not match.
						accessToken = _oauth.getOAuthAccessToken(_req,
								params[0]);
					} catch (TwitterException e) {
						e.printStackTrace();
					}
					return accessToken;
				}

				@Override
				protected void onPostExecute(AccessToken accessToken) {
					// A null token means the exchange threw an exception.
					if (accessToken != null) {
						// アクセストークンを設定
						// 認証に成功したら次回からは自動で認証をしてくれる
						TwitterUtils.storeAccessToken(ActivityTwitter.this,
								accessToken);
						Logger.v("Stored AccessToken");

						// user_nameを取得
						getUserName();
					} else {
						Toast.makeText(ActivityTwitter.this,
								getString(R.string.publish_error3),
								Toast.LENGTH_LONG).show();
					}
				}
			};
			task.execute(verifier, null, null);
		}
	}

	/**
	 * user_nameの取得
	 */
	private void getUserName() {
		AsyncTask<String, Void, User> task = new AsyncTask<String, Void, User>() {
			@Override
			protected User doInBackground(String... params) {
				User user = null;
				try {
					Twitter tw = TwitterUtils.getTwitterInstance(getApplicationContext());
					// verifyCredentials checks the stored token and returns the account's user; if
					// it fails, the label stays unchanged.
					user = tw.verifyCredentials();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return user;
			}

			@Override
			protected void onPostExecute(User result) {
				if (result != null) {
					TextView tv = (TextView) findViewById(R.id.tvUser);
					tv.setText(result.getName());
				}
			}
		};

		task.execute("", null, null);
	}
}
