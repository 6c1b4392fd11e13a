package jp.zalrevan.dialer.rinsuke.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.zalrevan.dialer.rinsuke.R;

/**
 * Asks for a rating in the store once the app has been launched often enough over enough days.
 * The counts live in their own SharedPreferences file.
 */
public class RateThisApp {

	private static final String PREF_NAME = "rate_this_app";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_DONE = "done";

	private static final int LAUNCH_COUNT = 10;
	private static final long DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private static final String STORE_URI = "http://play.google.com/store/apps/details?id=";

	/**
	 * Counts this launch; the first launch also keeps its time.
	 */
	public static void onStart(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();
		if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
			edit.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
		}
		edit.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
		edit.commit();
	}

	/**
	 * Shows the rate dialog when the launches and days are reached and the user has neither rated
	 * nor refused yet.
	 */
	public static void showRateNotificationIfNeeded(final Context context) {
		final SharedPreferences prefs = getPrefs(context);
		if (prefs.getBoolean(KEY_DONE, false)
				|| prefs.getInt(KEY_LAUNCH_COUNT, 0) < LAUNCH_COUNT
				|| System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, 0) < DAYS_MILLIS) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.rate_dialog_title);
		builder.setMessage(R.string.rate_dialog_message);
		builder.setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(STORE_URI + context.getPackageName());
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				prefs.edit().putBoolean(KEY_DONE, true).commit();
			}
		});
		// Later sets nothing, so the dialog comes back on a later start.
		builder.setNeutralButton(R.string.rate_dialog_later, null);
		builder.setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONE, true).commit();
			}
		});
		builder.show();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
