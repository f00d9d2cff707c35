/*
 * Builds a twitter4j client with the app's consumer key and secret from string resources and, when
 * one was saved, the user's access token, which is kept under two keys in a private
 * SharedPreferences file. After authorization, storeAccessToken saves the token, so
 * getTwitterInstance returns an authorized client until clearAccessToken empties the file.
 */
package net.telrerex.SDLibrary;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitterのインスタンス作成と、アクセストークンの保存(SharedPreferences)
 */
public class TwitterUtils {

	private static final String PREF_NAME = "twitter_access_token";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	/**
	 * コンシューマキーと保存したアクセストークンを設定したTwitterを返す
	 */
	public static Twitter getTwitterInstance(Context context) {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(context.getString(R.string.consumer),
				context.getString(R.string.consumer_secret));

		// Only the token key decides whether a token exists; the secret is read alongside it
		// without its own check.
		if (hasAccessToken(context)) {
			SharedPreferences pref = getPreferences(context);
			twitter.setOAuthAccessToken(new AccessToken(pref.getString(TOKEN, null),
					pref.getString(TOKEN_SECRET, null)));
		}
		return twitter;
	}

	public static void storeAccessToken(Context context, AccessToken accessToken) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
		// commit writes synchronously, so a following hasAccessToken or getTwitterInstance already
		// sees the token.
		editor.commit();
	}

	public static boolean hasAccessToken(Context context) {
		return getPreferences(context).getString(TOKEN, null) != null;
	}

	public static void clearAccessToken(Context context) {
		// Clearing removes every entry in this preferences file, the token and the secret alike.
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
