/*
 * Holds an app-wide paid-version flag that starts false and is set to true when the application
 * object is created.
 */
package jp.zalrevan.dialer.rinsuke.application;

import android.app.Application;

/**
 * アプリ有料版・無料版の実装をする為に用意する
 * AndroidManifest.xmlに登録しておく
 *
 */
public class RinsukeApplication extends Application {
	/**
	 * 有料版判定フラグ
	 */
	public static boolean mPaidVersion = false;
	@Override
	public void onCreate() {
	    super.onCreate();
	    mPaidVersion = true; // 有料版=true / 無料版=false
	}
}
