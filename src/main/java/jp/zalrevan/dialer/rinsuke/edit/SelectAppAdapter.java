/*
 * Adapts a list of AppListPack entries to rows of icon and label, reusing recycled rows through a
 * ViewHolder kept in each row's tag. A null list is treated as empty: getCount reports 0 and
 * getItem returns null.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;

public class SelectAppAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AppListPack> mList;

	public SelectAppAdapter(Context context, List<AppListPack> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;

		if (mList == null) {
			return null;
		}

		AppListPack appListPack = mList.get(position);

		// A recycled row already carries its ViewHolder in its tag, so only a new row is inflated
		// and searched for its two views.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.select_app_item, null);
			viewHolder = new ViewHolder();

			viewHolder.appIcon = (ImageView) view.findViewById(R.id.appIconId);
			viewHolder.appName = (TextView) view.findViewById(R.id.appNameId);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.appIcon.setImageDrawable(appListPack.icon);
		viewHolder.appName.setText(appListPack.appName);

		return view;
	}

	/**
	 * One launcher activity: package and activity name identify it, appName is the label used for
	 * sorting and display, and icon is the drawable shown and later turned into the result bitmap.
	 */
	public static class AppListPack {
		public String packageName;
		public String activityName;
		public String appName;
		public Drawable icon;
	}

	private class ViewHolder {
		public ImageView appIcon;
		public TextView appName;
	}
}
