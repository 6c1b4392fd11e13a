/*
 * Lets the user pick a launchable app and hands it back to the caller as an activity result.
 * onCreate starts LoadApplicationTask, which shows a spinner, queries the activities matching
 * ACTION_MAIN with CATEGORY_LAUNCHER off the UI thread, sorts the entries by label and gives them
 * to SelectAppAdapter. mList stays null until that load ends, so a tap before then does nothing. A
 * tap puts the package, activity, label and an icon bitmap into the result intent under the EXTRA_
 * keys and finishes with RESULT_OK.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.edit.SelectAppAdapter.AppListPack;

public class SelectAppActivity extends ListActivity implements OnItemClickListener {
	public static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";
	public static final String EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME";
	public static final String EXTRA_APP_NAME = "EXTRA_APP_NAME";
	public static final String EXTRA_ICON_BITMAP = "EXTRA_ICON_BITMAP";

	private Context mContext;

	/**
	 * Loaded and sorted entries; set only in onPostExecute on the UI thread, and null until then.
	 */
	private List<AppListPack> mList;

	private LoadApplicationTask mLoadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_app_activity);
		setTitle(R.string.application_button);
		mContext = this;

		final ListView listView = getListView();
		listView.setOnItemClickListener(this);

		mLoadTask = new LoadApplicationTask(this);
		mLoadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// The dialog belongs to this screen's window, and a recreated screen loads the list again.
		mLoadTask.cancel(true);
		// A cancelled task gets onCancelled instead of onPostExecute, so the dialog would not be
		// dismissed by the task; it is dismissed here.
		mLoadTask.mDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mList in the same order the adapter shows it, so the tapped row maps
		// straight to its entry.
		if (mList == null || mList.size() == 0) {
			return;
		}

		AppListPack appListPack = mList.get(position);

		Intent intent = new Intent();
		intent.putExtra(EXTRA_PACKAGE_NAME, appListPack.packageName);
		intent.putExtra(EXTRA_ACTIVITY_NAME, appListPack.activityName);
		intent.putExtra(EXTRA_APP_NAME, appListPack.appName);
		final Drawable icon = appListPack.icon;
		Bitmap iconBitmap;
		// A BitmapDrawable hands over its bitmap. Any other icon, such as an adaptive icon from
		// API 26 or a vector or layered one, holds no bitmap and has to be drawn into one first.
		if (Build.VERSION.SDK_INT <= 25 && icon instanceof BitmapDrawable) {
			iconBitmap = ((BitmapDrawable)icon).getBitmap();
		} else {
			// Either way a BitmapDrawable gives up its own bitmap; on API 30, for example, it
			// reaches the inner else. Only other drawables are redrawn.
			if (!(icon instanceof BitmapDrawable)) {
				iconBitmap = getBitmapFromDrawable(icon);
			} else {
				iconBitmap = ((BitmapDrawable)icon).getBitmap();
			}
		}
		intent.putExtra(EXTRA_ICON_BITMAP, iconBitmap);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class LoadApplicationTask extends AsyncTask<Void, Integer, List<AppListPack>> {
		private ProgressDialog mDialog;

		public LoadApplicationTask(Context context) {
			Context ac = context.getApplicationContext();
			String message = ac.getString(R.string.application_load_dialog_message);
			// The dialog takes the activity context because it needs a window; only the string
			// lookup uses the application context.
			mDialog = new ProgressDialog(context);
			mDialog.setMessage(message);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected List<AppListPack> doInBackground(Void... params) {
			List<AppListPack> list = new ArrayList<AppListPack>();
			PackageManager packageManager = getPackageManager();

			Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
			queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// An app with several launcher activities yields one entry per activity, each with its
			// own label and icon.
			final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(queryIntent, 0);
			for (ResolveInfo resolveInfo : resolveInfoList) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;

				AppListPack appListPack = new AppListPack();
				appListPack.appName = resolveInfo.loadLabel(packageManager).toString();
				appListPack.packageName = activityInfo.applicationInfo.packageName;
				appListPack.activityName = activityInfo.name;
				appListPack.icon = activityInfo.loadIcon(packageManager);

				list.add(appListPack);
			}
			Collections.sort(list, new AppListPackComparator());
			return list;
		}

		@Override
		protected void onPostExecute(List<AppListPack> result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// An empty result leaves mList null and no adapter set, so the list shows nothing and
			// taps are ignored.
			if (result == null || result.size() == 0) {
				return;
			}
			mList = result;
			SelectAppAdapter adapter = new SelectAppAdapter(mContext, mList);
			setListAdapter(adapter);
		}
	}

	public static class AppListPackComparator implements Comparator<AppListPack> {
		@Override
		public int compare(AppListPack o1, AppListPack o2) {
			// String.compareTo orders by char value, so case matters: "Zoom" sorts before "alarm"
			// because 'Z' (90) is below 'a' (97).
			return o1.appName.compareTo(o2.appName);
		}
	}

	// Draws the drawable into a new bitmap of its intrinsic size.
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		Bitmap result;
		// createBitmap rejects a width or height of zero or less, so the drawable must report a
		// positive intrinsic size; a drawable without one reports -1.
		result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// A drawable paints only within its bounds, so they are set to the whole canvas before
		// drawing.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return result;
	}
}
