/*
 * Main screen that swipes through panel groups, one pager page per group, served by
 * MainFlickAdapter2. The overlaid action bar hides itself on a 2-second timer: a delayed handler
 * message hides it unless a menu is open, and touches on the bar, menu changes and list navigation
 * restart or cancel that timer. Long-pressed panels get edit, color and delete actions, and the
 * options menu opens group, settings and panel-moving screens keyed by the current page's group
 * id. After settings return or a group is deleted, the activity relaunches itself on the top group
 * so everything is rebuilt.
 */
package jp.zalrevan.dialer.rinsuke.main.flick;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.application.RinsukeApplication;
import jp.zalrevan.dialer.rinsuke.edit.EditActivityBase;
import jp.zalrevan.dialer.rinsuke.edit.EditAppActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditColorActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditMailActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditSMSActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditShareActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditTelActivity;
import jp.zalrevan.dialer.rinsuke.main.BackgroundUtil;
import jp.zalrevan.dialer.rinsuke.main.GroupActivity;
import jp.zalrevan.dialer.rinsuke.main.MainActivityBase;
import jp.zalrevan.dialer.rinsuke.main.function.ChangeGroupActivity;
import jp.zalrevan.dialer.rinsuke.main.function.ExchangePositionActivity;
import jp.zalrevan.dialer.rinsuke.main.history.HistoryActivity;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.GroupSelectDialog;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsActivity;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;
import jp.zalrevan.dialer.rinsuke.util.RateThisApp;

public class MainFlickActivity extends FragmentActivity {

	//オプションメニューのメニューID
	private static final int MENU_ID_SELECT_GROUP = 6;
	private static final int MENU_ID_SETTING = 3;
	private static final int MENU_ID_UPGRADE = 4;
	private static final int SUB_MENU_ID_EXCHANGE = 7;//位置交換ボタン
	private static final int SUB_MENU_ID_CHANGE_GROUP = 8;//タブ間移動ボタン

	private static final int MENU_ID_ADD_GROUP = 9;
	private static final int MENU_ID_DELETE_GROUP = 10;
	private static final int MENU_ID_ADDING = 2;


	/**
	 * Context IDs reuse values of option IDs (2 and 3) without conflict, because each set is
	 * dispatched through its own callback.
	 */
	private static final int CONTEXT_ID_EDIT = 1;
	private static final int CONTEXT_ID_DELETE = 2;
	private static final int CONTEXT_ID_COLOR = 3;

	//Activity返りとしてユニークなID
	private static final int REQUEST_ID_SELECT_GROUP = 1;
	/**
	 * Request codes let onActivityResult tell which launched screen is answering.
	 */
	private static final int REQUEST_ID_SETTING = 2;
	private static final int REQUEST_ID_PIC_COLOR_LABEL = 3;

	/**
	 * Holds this activity so anonymous listeners can start activities.
	 */
	private Context mContext;

	//現在のページ番号
	private int mCurrentPage;

	//ビューページャー
	private ViewPager mViewPager;
	/**
	 * Supplies one page per group and resolves a panel from a page index and list position.
	 */
	private MainFlickAdapter2 mAdapter;

	//ActionBar
	private static final int WHAT_CLOSE_ACTION_BAR = 1;
	/**
	 * True while the action bar's overflow menu is visible; the timed hide is skipped in that
	 * state.
	 */
	private boolean mMenuOpened = false;
	/**
	 * Created on the thread that builds the activity, so delayed messages run on the UI thread,
	 * where the action bar may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//メッセージ処理ブロック
			case WHAT_CLOSE_ACTION_BAR:

				if (mMenuOpened == false) {

					final ActionBar actionBar = getActionBar();
					actionBar.hide();
				}

				break;
			}
		}
	};
            

	//コールバックなど

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails. Overlay mode keeps
		// the content from resizing when the bar shows or hides.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); //アクションバーを画面に重ねて表示
		setContentView(R.layout.main_flick);

		mContext = this;

		//アダプタの初期化
		mAdapter = new MainFlickAdapter2(getSupportFragmentManager(), this);

		init();

		//引数で渡されたグループのページを開く
		long lastGroupIdFromIntent = getIntent().getLongExtra(
				"EXTRA_GROUP_ID", 0);
		// A missing extra gives group id 0; the group id is converted to the pager index of that
		// group.
		int lastPageNumberOpened = DialerDBAccessor.convertGroupIdToPageNumber(
				this, lastGroupIdFromIntent);
		// Runs after init because initPager is what assigns mViewPager.
		mViewPager.setCurrentItem(lastPageNumberOpened);

		//アクションバーイベント処理
		if (SettingsAccessor.showActionBar(this)) {
			// With the setting on, the bar starts visible and is hidden 2 seconds later; otherwise
			// it is hidden at once.
			hideActionbarSchedule();
		} else {
			final ActionBar actionBar = getActionBar();

			actionBar.hide();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		//評価依頼
		RateThisApp.onStart(this);

		// If the criteria are met, show the "Rate this app" notification
		RateThisApp.showRateNotificationIfNeeded(this);

	}

	//UI操作

	//ViewPagerを含めた画面全体を初期化
	private void init() {
		//Actionbarの初期化
		initActionBar();

		//タイルデータ群の初期化
		mAdapter.updateCount(DialerDBAccessor.getGroupCount(this));

		//Viewpagerの初期化
		initPager();

		//背景の設定
		ImageView backImage = (ImageView) findViewById(R.id.backgroundImage);
		// init is rerun after a group is added, so the page count and pager binding are refreshed
		// from the database each time.
		BackgroundUtil.initBackground(this, mViewPager, backImage);

		//HistoryButtonの初期化
		Button historyBtn = (Button) findViewById(R.id.historyBtn);
		// When the setting is off the button is removed from layout rather than just left without
		// a listener.
		if (SettingsAccessor.showHistoryButton(this)) {
			historyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HistoryActivity.class);
					mContext.startActivity(intent);
				}
			});
		} else {
			//非表示に
			historyBtn.setVisibility(View.GONE);
		}
	}

	//アクションバーの初期化
	private void initActionBar(){

		//アクションバーのタッチイベント処理
		//無理やりtouchイベントトリガーを作る
		final List<ViewGroup> vgl = ActionBarMagic.findViewsWithClassName(getWindow().getDecorView(), "com.android.internal.widget.ActionBarContainer");

		// Each matching container gets an invisible touch strip; if the framework class name
		// matches nothing, the list is empty and the bar simply gets no touch handling.
		for (ViewGroup vg : vgl) {
			putTouchView(vg);
		}

		/*** 以下アクションバー初期化 ***/
		final ActionBar actionBar = getActionBar();
		// The navigation list is filled from R.array.action_list, and the chosen position becomes
		// the adapter's panel filter.
		actionBar.setListNavigationCallbacks(ArrayAdapter.createFromResource(
				this, R.array.action_list,
				android.R.layout.simple_spinner_dropdown_item),
				new ActionBar.OnNavigationListener() {
					@Override
					public boolean onNavigationItemSelected(int itemPosition,
							long itemId) {
						// Any selection restarts the 2-second hide timer.
						hideActionbarSchedule();

						int progressType = 0;

						// Positions 0 to 5 map to the same value; any other position keeps 0. For
						// example, position 3 gives filter 3 and position 7 gives filter 0.
						switch (itemPosition) {
						case 0:
							progressType = 0;
							break;
						case 1:
							progressType = 1;
							break;
						case 2:
							progressType = 2;
							break;
						case 3:
							progressType = 3;
							break;
						case 4:
							progressType = 4;
							break;
						case 5:
							progressType = 5;
							break;
						default:
							break;
						}

						mAdapter.filterShownPanel(progressType);

						return true;
					}
				});

		// The mask limits the change to the show-title bit, clearing it and leaving the other
		// display options as they were.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// While the menu is open, the pending hide fires but does nothing; closing it schedules a
		// fresh 2-second hide.
		actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener(){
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

	/**
	 * Adds a blank full-width strip 45 scaled units high to the bar container. Touching it cancels
	 * the pending hide, and returning false lets the touch continue to the views beneath.
	 */
	private void putTouchView(ViewGroup vg) {

		View tv = new View(this);

		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopCloseTimer();
				return false;
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// scaledDensity also follows the user's font size; at 2.0 the strip is 90 pixels high.
		int height = (int)(dm.scaledDensity * 45.0f);

		vg.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
	}

	//ViewPagerの初期化
	private void initPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPagerId);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The current page index is read by the context menu, the panel-moving submenus
				// and the delete-group dialog.
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		//画面タイトル表示に関して設定
		if (SettingsAccessor.selectedShowGroupName(this)) {
			// The page title strip shows group names only when the setting asks for it.
			findViewById(R.id.pagerTilteStripId).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.pagerTilteStripId).setVisibility(
					View.GONE);
		}

	}

	//コンテキストメニュー

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the long-pressed view is an AdapterView item, which is the only kind
		// whose position and id this menu uses.
		AdapterView.AdapterContextMenuInfo adaInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		Dialer dialer = mAdapter.getSelectedDialer(mCurrentPage, adaInfo.position);

		// The footer item gets no context menu.
		if (dialer.footerFlg == Dialer.FLG_ON) {
			return;
		}

		// Panels with MODE_NON can only be deleted; all other modes also get edit and color.
		if (dialer.mode != Dialer.MODE_NON) {
			menu.setHeaderTitle(dialer.title);

			menu.add(0, CONTEXT_ID_EDIT, 0, getString(R.string.ctx_menu_edit));
			menu.add(0, CONTEXT_ID_COLOR, 0, getString(R.string.ctx_menu_color));
			menu.add(0, CONTEXT_ID_DELETE, 0,
					getString(R.string.ctx_menu_delete));
		} else {
			menu.add(0, CONTEXT_ID_DELETE, 0,
					getString(R.string.ctx_menu_delete));
		}
	}

	//コンテキストメニュー（ロングクリック）時の処理

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adaInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		Dialer dialer = null;

		switch (item.getItemId()) {
		case CONTEXT_ID_EDIT:
			dialer = mAdapter.getSelectedDialer(mCurrentPage, adaInfo.position);
			moveToEditPage(dialer);
			break;
		case CONTEXT_ID_COLOR:
			Intent intent = new Intent(this, EditColorActivity.class);
			// The color screen is given the adapter row id, and the chosen color comes back
			// through REQUEST_ID_PIC_COLOR_LABEL.
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, adaInfo.id);
			startActivityForResult(intent, REQUEST_ID_PIC_COLOR_LABEL);
			break;
		case CONTEXT_ID_DELETE:
			dialer = mAdapter.getSelectedDialer(mCurrentPage, adaInfo.position);

			//種別ごとの詳細データを削除（2:メール, 4:SMS, 5:アプリ）
			if (dialer.mode == Dialer.MODE_MAIL) {
				DialerDBAccessor.deleteEmail(this, dialer.detailId);
			} else if (dialer.mode == Dialer.MODE_SMS) {
				DialerDBAccessor.deleteSMS(this, dialer.detailId);
			} else if (dialer.mode == Dialer.MODE_APPLICATION) {
				DialerDBAccessor.deleteApp(this, dialer.detailId);
			}
			DialerDBAccessor.deleteDialer(this, dialer.id);
			if (!TextUtils.isEmpty(dialer.imagePath)) {
				ImageFileUtil.deleteImageFile(dialer.imagePath);
			}
			break;
		}

		return false;
	}

	//オプションメニュー

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		//通常メニューの生成
		//パネル編集メニュー
		// 		<サブメニューなし>
		menu.add(0, MENU_ID_ADDING, 0, getString(R.string.menu_add_panel))
				.setIcon(android.R.drawable.ic_menu_add);
		//		<サブメニュー>
		SubMenu subMenuEdit = menu.addSubMenu(getString(R.string.menu_move_panels))
				.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		subMenuEdit.add(0, SUB_MENU_ID_EXCHANGE, 0, getString(R.string.menu_move_panels_exchange));
		subMenuEdit.add(0, SUB_MENU_ID_CHANGE_GROUP, 0, getString(R.string.menu_move_panels_group));
		//group
		menu.add(0, MENU_ID_ADD_GROUP, 0, getString(R.string.menu_add_group))
			.setIcon(android.R.drawable.ic_menu_add);
		// Paid builds get group deletion; free builds instead get an upgrade link further down.
		if (RinsukeApplication.mPaidVersion) {//有料版はグループの削除可
			menu.add(0, MENU_ID_DELETE_GROUP, 0, getString(R.string.menu_delete_group))
				.setIcon(android.R.drawable.ic_menu_delete);
		}
		menu.add(0, MENU_ID_SELECT_GROUP, 0, getString(R.string.menu_select_group))
				.setIcon(android.R.drawable.ic_menu_slideshow);
		menu.add(0, MENU_ID_SETTING, 0, getString(R.string.menu_setting))
			.setIcon(android.R.drawable.ic_menu_preferences);
		if (!RinsukeApplication.mPaidVersion) {//無料版のみ、アプリアップグレード案内
			menu.add(0, MENU_ID_UPGRADE, 0, getString(R.string.menu_upgrade))
				.setIcon(R.drawable.icon);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;

		long groupId = 0;
		switch (item.getItemId()) {
		case MENU_ID_ADDING:
			// Adding a panel is delegated to the adapter for the page currently shown.
			mAdapter.itemClickFooterWrap(mCurrentPage);
			break;
		case MENU_ID_SELECT_GROUP:
			intent = new Intent(this, GroupSelectDialog.class);
			intent.putExtra(GroupSelectDialog.EXTRA_LIST_TITLE,
					getString(R.string.menu_select_group));
			startActivityForResult(intent, REQUEST_ID_SELECT_GROUP);
			break;
		case MENU_ID_SETTING:
			intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, REQUEST_ID_SETTING);
			break;
		case MENU_ID_UPGRADE:
			Uri uri = Uri
					.parse("http://play.google.com/store/apps/details?id=jp.zalrevan.dialer.rinsuke");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case SUB_MENU_ID_EXCHANGE:
			// Both panel-moving screens work on a group id, so the page index is converted first.
			groupId = DialerDBAccessor.convertPageNumberToGroupId(this,
					mCurrentPage);
			intent = new Intent(this, ExchangePositionActivity.class);
			intent.putExtra(MainActivityBase.EXTRA_GROUP_ID, groupId);
			startActivity(intent);
			break;
		case SUB_MENU_ID_CHANGE_GROUP:
			groupId = DialerDBAccessor.convertPageNumberToGroupId(this,
					mCurrentPage);
			intent = new Intent(this, ChangeGroupActivity.class);
			intent.putExtra(MainActivityBase.EXTRA_GROUP_ID, groupId);
			startActivity(intent);
			break;
		case MENU_ID_ADD_GROUP:
			// A positive id means a group was added. init then rebuilds the pager with the new
			// count before jumping to that group's page.
			long newGroupId = GroupActivity.treatEventAddGroup(this, DialerDBAccessor.getGroupCount(this));
			if(newGroupId > 0){
				init();
				int targetPage = DialerDBAccessor.convertGroupIdToPageNumber(this, newGroupId);
				mViewPager.setCurrentItem(targetPage);
			}
			break;
		case MENU_ID_DELETE_GROUP:
			showDeleteGroupDialog();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Settings always restart the screen, whatever the result code, so this sits before the
		// RESULT_OK check.
		if (requestCode == REQUEST_ID_SETTING) {
			restart();
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		int pageNumberToMove = 0;
		long selectedGroupId = 0;
		Dialer dialer = null;

		switch (requestCode) {
		case REQUEST_ID_SELECT_GROUP:
			// -1 marks a missing extra, and nothing moves.
			selectedGroupId = data.getLongExtra(GroupSelectDialog.EXTRA_GROUP_ID, -1);
			if (selectedGroupId == -1)
				return;
			pageNumberToMove = DialerDBAccessor.convertGroupIdToPageNumber(
					this, selectedGroupId);
			if (pageNumberToMove != mCurrentPage) {
				// The pager is moved only when the chosen group is on another page.
				mViewPager.setCurrentItem(pageNumberToMove);
			}
			break;
		case REQUEST_ID_PIC_COLOR_LABEL:
			long id = data.getLongExtra(EditActivityBase.EXTRA_RECORD_ID, 0);
			// Id 0 means no record came back, so nothing is updated.
			if (id == 0)
				return;
			int color = data.getIntExtra(EditActivityBase.EXTRA_COLOR, 0);
			dialer = DialerDBAccessor.getDialer(this, id);
			if (dialer == null)
				return;
			// Only the color changes; the rest of the stored panel is written back as it was read.
			dialer.color = color;
			DialerDBAccessor.updateDialer(this, dialer);
			break;
		}
	}

	//パネル種別に応じた編集画面に移動する
	//（1:電話, 2:メール, 3:共有, 4:SMS, 5:アプリ）
	private void moveToEditPage(Dialer dialer) {
		Intent intent = null;
		// Modes without a case here, such as MODE_NON, open no editor.
		switch (dialer.mode) {
		case Dialer.MODE_TELEPHONE:
			intent = new Intent(this, EditTelActivity.class);
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, dialer.id);
			startActivity(intent);
			break;
		case Dialer.MODE_MAIL:
			intent = new Intent(this, EditMailActivity.class);
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, dialer.id);
			startActivity(intent);
			break;
		case Dialer.MODE_APPLICATION:
			intent = new Intent(this, EditAppActivity.class);
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, dialer.id);
			startActivity(intent);
			break;
		case Dialer.MODE_SMS:
			intent = new Intent(this, EditSMSActivity.class);
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, dialer.id);
			startActivity(intent);
			break;
		case Dialer.MODE_SHARE:
			intent = new Intent(this, EditShareActivity.class);
			intent.putExtra(EditActivityBase.EXTRA_RECORD_ID, dialer.id);
			startActivity(intent);
			break;
		}

	}

	//キー押下を知る
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the group screen is enabled, Back opens it and closes this screen, and super is
			// skipped so the default Back handling does not also run.
			if (SettingsAccessor.selectedUseGroupScreen(this)) {
				startActivity(new Intent(this, GroupActivity.class));
				finish();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return false;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	//グループ削除ダイアログを表示
	private void showDeleteGroupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_delete);
		builder.setMessage(R.string.dialog_message_delete);
		final Context ctx = this;
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The group is looked up from the page shown when OK is pressed, not when
						// the dialog opened.
						long targetGroupId = DialerDBAccessor.convertPageNumberToGroupId(ctx, mCurrentPage);
						int groupCount = DialerDBAccessor.getGroupCount(ctx);
						GroupActivity.treatEventDeleteGroup(ctx, targetGroupId, groupCount);
						// The page set changed, so the screen is relaunched on the top group.
						restart();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	//再起動
	private void restart() {
		Intent intent = new Intent(this, MainFlickActivity.class);
		// The relaunch opens on the top group's page; finish removes this instance from the back
		// stack.
		long top = DialerDBAccessor.getGroupTop(this).id;
		intent.putExtra("EXTRA_GROUP_ID", top);
		startActivity(intent);
		finish();
	}

	//2秒後にActionbarを隠す
	private void hideActionbarSchedule() {
		// Clearing first keeps at most one hide pending, so each call pushes the deadline to 2
		// seconds from now.
		mHandler.removeMessages(WHAT_CLOSE_ACTION_BAR);
		mHandler.sendEmptyMessageDelayed(WHAT_CLOSE_ACTION_BAR, 2000);
	}

	/* 外部からの
	 * アクションバー表示、非表示メソッド
	 */

	//画面上からスワイプ時はアクションバーを表示
	public void handleFlickDown() {
		getActionBar().show();

		//アクションバーを隠すタイマー起動
		hideActionbarSchedule();

		// Clears a menu flag that would otherwise stop the new timer from hiding the bar.
		mMenuOpened = false;
	}

	//画面下からスワイプ時はアクションバーを非表示
	public void handleFlickUp() {
		// An upward flick hides the bar only when no timed hide is pending; otherwise the timer
		// hides it.
		if (!mHandler.hasMessages(WHAT_CLOSE_ACTION_BAR)) {
			getActionBar().hide();
		}
	}

	//アクションバーを閉じるタイマーを止める
	private void stopCloseTimer() {
		// Only the pending message is dropped, so the bar stays visible until something schedules
		// another hide.
		mHandler.removeMessages(WHAT_CLOSE_ACTION_BAR);
	}

}
