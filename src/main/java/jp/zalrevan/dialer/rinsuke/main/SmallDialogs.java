/*
 * Builds and shows an about dialog with one OK button. Its title joins the app name and the
 * installed package's version name on two lines, and its message lists the programmer and designer
 * names from string resources.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.zalrevan.dialer.rinsuke.R;

public class SmallDialogs {

	/**
	 * バージョン情報画面を表示する
	 */
	public void ShowAboutDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		StringBuffer title = new StringBuffer(32);

		//バージョン情報取得
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 asks only for the basic package record, which is enough to read versionName.
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//バージョン情報表示
		StringBuffer aboutInfo = new StringBuffer(128)
				.append("Programmer : ")
				.append( context.getString( R.string.programmer_name) + "\n\n")
				.append("Designer : ")
				.append( context.getString( R.string.designer_name) );

		builder.setTitle(
				title.append(
						context.getString(R.string.app_name) + "\n")
						.append(packageInfo.versionName).toString());
		builder.setMessage(aboutInfo.toString());
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("OK", null);

		builder.show();
	}

}
