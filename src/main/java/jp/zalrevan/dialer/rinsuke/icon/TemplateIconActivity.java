/*
 * Shows a fixed set of bundled drawable icons in a grid and returns the one the user taps to the
 * calling screen. onCreate copies the resource array into mList. The adapter draws from that list
 * and onItemClick reads it by position, so both see the same order. A tap puts the chosen resource
 * ID under EditActivityBase.EXTRA_IMAGE_RESOURCE_ID, sets RESULT_OK and closes the screen, while a
 * separate credit area opens a fixed web page.
 */
package jp.zalrevan.dialer.rinsuke.icon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.edit.EditActivityBase;

public class TemplateIconActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The order here is the grid order, and so also the mapping from grid position to the resource
	 * returned when an icon is picked.
	 */
	private Integer[] RESOURCE_ID_ARRAY = {
			R.drawable.k_apple, R.drawable.k_tomato, R.drawable.k_pumpkin, R.drawable.k_berry, R.drawable.k_citrus, R.drawable.k_melon,
			R.drawable.k_nus, R.drawable.k_orange, R.drawable.k_peanuts, R.drawable.k_pineapple, 
			R.drawable.balloon_candy, R.drawable.balloon_choco, R.drawable.balloon_donuts, R.drawable.balloon_icecream, R.drawable.balloon_pudding, R.drawable.balloon_juice, R.drawable.balloon_peropero,
			};
	
	private List<Integer> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.template_icon_activity);
		
		mList = getIconList();
		TemplateIconAdapter adapter = new TemplateIconAdapter(this, mList);
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		addCopyRightLink();
	}
	
	/**
	 * Copies each ID in array order, so grid position n always maps to RESOURCE_ID_ARRAY[n].
	 */
	private List<Integer> getIconList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0, size = RESOURCE_ID_ARRAY.length; i < size; i++) {
			list.add(RESOURCE_ID_ARRAY[i]);
		}
		return list;
	}
	
	private void addCopyRightLink() {
		View linear = findViewById(R.id.copyRightLayout);
		// Tapping the credit area starts a VIEW intent for a fixed URL and lets the system choose
		// which app shows it.
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=jp.bizenkou.karakama.videoscreensaver";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes mList directly, which holds because the adapter was built over this
		// same list.
		intent.putExtra(EditActivityBase.EXTRA_IMAGE_RESOURCE_ID, mList.get(position));
		setResult(Activity.RESULT_OK, intent);
		// The result set above reaches the caller only once this activity finishes.
		finish();
	}
	
}
