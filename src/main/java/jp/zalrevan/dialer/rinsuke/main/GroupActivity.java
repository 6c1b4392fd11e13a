/*
 * Lists dialer groups from a database cursor and lets the user open, reorder, rename, add or
 * delete them. A long press opens a context menu whose actions write through DialerDBAccessor, and
 * reordering swaps sortRank between neighbouring rows. The action bar overlays the list: a
 * downward flick shows it, and a delayed handler message hides it two seconds later unless its
 * menu is open, which mMenuOpened tracks. Adding is capped by getGroupNumLimit and deleting
 * refuses the last group, and these checks are static so other screens can call them. The
 * background is applied again on every onStart.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.application.RinsukeApplication;
import jp.zalrevan.dialer.rinsuke.main.flick.FlickTouchListener;
import jp.zalrevan.dialer.rinsuke.main.flick.MainFlickActivity;
import jp.zalrevan.dialer.rinsuke.main.history.HistoryActivity;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsActivity;

public class GroupActivity extends Activity implements AdapterView.OnItemClickListener, FlickTouchListener.onFlickListener {
	/** ContextMenu ID **/
	private static final int CONTEXT_ID_UP = Menu.FIRST;
	private static final int CONTEXT_ID_DOWN = CONTEXT_ID_UP + 1;
	private static final int CONTEXT_ID_DELETE = CONTEXT_ID_UP + 2;
	private static final int CONTEXT_ID_EDIT = CONTEXT_ID_UP + 3;

	/** Options menu ID **/
	private static final int MENU_ID_ADDING = Menu.FIRST + 1;
	private static final int MENU_ID_SETTING = Menu.FIRST + 2;
	private static final int MENU_ID_UPGRADE = Menu.FIRST + 3;

	/** REQUEST ID **/
	private static final int REQUEST_ID_SETTING = 2;

	private static final int WHAT_CLOSE_ACTION_BAR = 1;

	/** 制限するグループ数 **/
	private static final int LIMIT_GROUP_COUNT = 2;

	/**
	 * Owned by this activity: it is opened in onCreate, shared by the adapter and the position
	 * lookups, and closed in onDestroy.
	 */
	private Cursor mCursor;
	private Context mContext;
	private FlickTouchListener mFlickTouch;
	private boolean mMenuOpened = false;
	/**
	 * When the delayed hide arrives, the bar stays up if the menu has opened in the meantime;
	 * onMenuVisibilityChanged schedules the hide again once the menu closes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_CLOSE_ACTION_BAR) {
				if (!mMenuOpened) {
					getActionBar().hide();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overlay mode lets the bar appear and disappear over the list without resizing it; it
		// must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.group_activity);

		mFlickTouch = new FlickTouchListener(this);

		mContext = this;
		mCursor = DialerDBAccessor.queryGroup(this);
		initList();
		initActionBar();
		initView();

		// When the setting is on, the bar starts visible and hides after the delay; otherwise it
		// is hidden at once.
		if (SettingsAccessor.showActionBar(this)) {
			hideActionbarSchedule();
		} else {
			getActionBar().hide();
		}
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}

	private void initList() {
		GroupAdapter adapter = new GroupAdapter(this, mCursor);
		ListView listView = (ListView) findViewById(R.id.listViewId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setScrollingCacheEnabled(false);

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the list goes to the flick detector first, and its return value
				// decides whether the list still handles the event.
				return mFlickTouch.onTouch(v, event);
			}
		});

		// Without this, a long press would not call onCreateContextMenu with the row's
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);
	}

	private void initActionBar() {
		getActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
			@Override
			public void onMenuVisibilityChanged(boolean isVisible) {
				if (isVisible) {
					mMenuOpened = true;
				} else {
					mMenuOpened = false;
					hideActionbarSchedule();
				}
			}
		});
	}

	private void initBackground() {
		BackgroundUtil.initBackground(this, (ListView)findViewById(R.id.listViewId), (ImageView)findViewById(R.id.backgroundImage));
	}

	private void initView() {
		Button historyBtn = (Button) findViewById(R.id.historyBtn);
		boolean isShow = SettingsAccessor.showHistoryButton(this);
		if (isShow) {
			historyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HistoryActivity.class);
					mContext.startActivity(intent);
				}
			});
		} else {
			historyBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Done in onStart so the background follows settings changed while the screen was hidden.
		initBackground();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows with a positive ID open a dialer, and that row ID is passed on as the group
		// ID; this screen then finishes, so Back does not return to it.
		if (id > 0) {
			// Open the dialer screen of the selected group
			Intent intent = new Intent(this, MainFlickActivity.class);
			intent.putExtra("EXTRA_GROUP_ID", id);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		Group gData = DialerDBAccessor.getGroupAtPosition(mCursor, info.position);
		menu.setHeaderTitle(gData.title);
		menu.add(Menu.NONE, CONTEXT_ID_EDIT, 0, getString(R.string.ctx_menu_edit));
		
		menu.add(Menu.NONE, CONTEXT_ID_UP, 0, getString(R.string.ctx_menu_move_up));
		menu.add(Menu.NONE, CONTEXT_ID_DOWN, 0, getString(R.string.ctx_menu_move_down));
		menu.add(Menu.NONE, CONTEXT_ID_DELETE, 0, getString(R.string.ctx_menu_delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_ID_UP:
			groupUp(info.position, info.id);
			break;
		case CONTEXT_ID_DOWN:
			groupDown(info.position, info.id);
			break;
		case CONTEXT_ID_EDIT:
			Intent intent = new Intent(this, GroupNameDialog.class);
			intent.putExtra(GroupNameDialog.EXTRA_GROUP_ID, info.id);
			startActivity(intent);
			break;
		case CONTEXT_ID_DELETE:
			// The current row count is passed so that the delete check can refuse to remove the
			// last group.
			treatEventDeleteGroup(this, info.id, mCursor.getCount());
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	private void groupUp(int position, long selectedId) {
		// Position 0 is the first row, so there is no neighbour above to swap with.
		if (position == 0) {
			// already at the top
		} else {
			Group selectedGroup = DialerDBAccessor.getGroupAtPosition(mCursor, position);
			Group topGroup = DialerDBAccessor.getGroupAtPosition(mCursor, position - 1);
			// swap sortRank
			int count_data = selectedGroup.sortRank;
			selectedGroup.sortRank = topGroup.sortRank;
			topGroup.sortRank = count_data;
			DialerDBAccessor.updateGroup(this, selectedGroup);
			DialerDBAccessor.updateGroup(this, topGroup);
		}
	}

	private void groupDown(int position, long selectedId) {
		// The last row is at position count - 1, so there is nothing below it to swap with.
		if (position + 1 == mCursor.getCount()) {
			// already at the bottom
		} else {
			Group selectedGroup = DialerDBAccessor.getGroupAtPosition(mCursor, position);
			Group bottomGroup = DialerDBAccessor.getGroupAtPosition(mCursor, position + 1);
			// swap sortRank
			int count_data = selectedGroup.sortRank;
			selectedGroup.sortRank = bottomGroup.sortRank;
			bottomGroup.sortRank = count_data;
			DialerDBAccessor.updateGroup(this, selectedGroup);
			DialerDBAccessor.updateGroup(this, bottomGroup);
		}
	}

	private static void groupDelete(Context context, long selectedId) {
		DialerDBAccessor.deleteGroup(context, selectedId);
	}

	private static int getGroupNumLimit() {
		// Paid builds get a limit of 1000000, in effect unlimited; other builds stop at
		// LIMIT_GROUP_COUNT, which is 2.
		if (RinsukeApplication.mPaidVersion) {
			return 1000000; // 100万なので、無限と考えて・・・
		} else {
			return LIMIT_GROUP_COUNT;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_ADDING, Menu.NONE, getString(R.string.menu_add_group))
				.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, MENU_ID_SETTING, Menu.NONE, getString(R.string.menu_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		if (!RinsukeApplication.mPaidVersion) {
			menu.add(Menu.NONE, MENU_ID_UPGRADE, Menu.NONE, getString(R.string.menu_upgrade))
					.setIcon(R.drawable.icon);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_ID_ADDING:
			treatEventAddGroup(this, mCursor.getCount());
			break;
		case MENU_ID_SETTING:
			Intent settingActivity = new Intent(this, SettingsActivity.class);
			// The result comes back through onActivityResult, which rebuilds the list.
			startActivityForResult(settingActivity, REQUEST_ID_SETTING);
			break;
		case MENU_ID_UPGRADE:
			String marketUri = "http://market.android.com/search?q=jp.zalrevan.dialer.rinsuke";
			Uri uri = Uri.parse(marketUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		
		return true;
	}

	public static long treatEventAddGroup(Context context, int currentCount) {
		// In the unpaid build, with 1 group the insert runs and its return value is passed back;
		// with 2 groups a toast is shown and -1 is returned.
		if (currentCount < getGroupNumLimit()) {
			return DialerDBAccessor.insertGroupAndDialer(context);
		}
		String overGroup = context.getResources().getString(R.string.toast_over_group);
		Toast.makeText(context, overGroup, Toast.LENGTH_LONG).show();
		
		return -1;
	}

	public static void treatEventDeleteGroup(Context context, long selectedId, int currentCount) {
		// A group is deleted only when more than one exists, so this method never removes the last
		// one; otherwise a toast explains why.
		if (currentCount > 1) {
			groupDelete(context, selectedId);
		} else {
			String minGroup = context.getString(R.string.toast_minimum_group);
			Toast.makeText(context, minGroup, Toast.LENGTH_LONG).show();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ID_SETTING:
			// When settings close, whatever the result code, a new adapter is set over the same
			// cursor so that changed display settings take effect.
			initList();
			break;
		}
	};

	private void hideActionbarSchedule() {
		// Removing pending messages first restarts the 2000 ms countdown instead of stacking
		// several hides.
		mHandler.removeMessages(WHAT_CLOSE_ACTION_BAR);
		mHandler.sendEmptyMessageDelayed(WHAT_CLOSE_ACTION_BAR, 2000L);
	}

	@Override
	public void onFlickDown() {
		getActionBar().show();
		hideActionbarSchedule();
		// Clearing the flag keeps a stale menu-open state from blocking the hide that was just
		// scheduled.
		mMenuOpened = false;
	}

	@Override
	public void onFlickUp() {
		// An upward flick hides the bar at once only when no delayed hide is pending; otherwise
		// the pending message hides it.
		if (!mHandler.hasMessages(WHAT_CLOSE_ACTION_BAR)) {
			getActionBar().hide();
		}
	}
}
