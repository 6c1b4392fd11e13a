/*
 * Fills each grid cell with the drawable whose resource ID is at that position in the given list,
 * keeping its own reference to that list. Recycled row views are reused, and a row is inflated
 * only when none is passed in.
 */
package jp.zalrevan.dialer.rinsuke.icon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;

public class TemplateIconAdapter extends ArrayAdapter<Integer> {
	private LayoutInflater mInflater;
	private List<Integer> mIconList;

	public TemplateIconAdapter(Context context, List<Integer> list) {
		super(context, R.layout.template_icon_row, list);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIconList = list;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.template_icon_row, null);
		}
		
		// A recycled view still holds its previous image, so the resource is set on every call and
		// not just after inflating.
		ImageView iconImage = (ImageView)view.findViewById(R.id.iconImage);
		iconImage.setImageResource(mIconList.get(position));
		return view;
	}

}
