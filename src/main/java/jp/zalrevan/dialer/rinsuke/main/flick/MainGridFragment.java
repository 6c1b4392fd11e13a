/*
 * Shows the panels of one group as a three-column grid and acts on taps. The group id and starting
 * query mode come from the fragment arguments. The cursor is opened in onCreateView before the
 * adapter is built, closed in onDestroyView, and can be replaced through initCursorData. A tap on
 * a normal panel opens it through ApplicationOpener, and the footer cell adds an empty panel to
 * the group and opens it. Vertical flicks on the view are forwarded to the hosting
 * MainFlickActivity, and telephone panels check the call permission first.
 */
package jp.zalrevan.dialer.rinsuke.main.flick;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.application.RinsukeApplication;
import jp.zalrevan.dialer.rinsuke.main.MainAdapter;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;
import jp.zalrevan.dialer.rinsuke.util.ApplicationOpener;

public class MainGridFragment extends Fragment implements AdapterView.OnItemClickListener, FlickTouchListener.onFlickListener {

	/**
	 * Panel limit per group, checked before adding only when RinsukeApplication.mPaidVersion is
	 * false.
	 */
	private static final int LIMIT_DIALER_COUNT = 6;
	public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
	public static final String EXTRA_QUERY_MODE = "EXTRA_QUERY_MODE";
	/**
	 * Lets onRequestPermissionsResult recognise the answer to the CALL_PHONE request made in
	 * checkCallPermission.
	 */
	private static final int REQUEST_CODE_CALL_PHONE = 1;

	private Activity mActivity;
	private MainAdapter mAdapter;
	private Cursor mCursor;
	private long mGroupId;
	private FlickTouchListener mFlickTouch;
	/**
	 * Stays 0 until onCreate reads EXTRA_QUERY_MODE from the arguments.
	 */
	private int mQueryMode = 0;

	public static MainGridFragment newInstance() {
		return new MainGridFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFlickTouch = new FlickTouchListener(this);
		// Arguments must be set by the creator, as MainFlickAdapter2.getItem does; without them
		// this line throws.
		mQueryMode = this.getArguments().getInt(EXTRA_QUERY_MODE);
	}
	
	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {

        // Must be read before initCursorData below, because the query is limited to this group.
        mGroupId = this.getArguments().getLong(EXTRA_GROUP_ID);

        View _view = p_inflater.inflate(R.layout.main_grid_fragment, null);
        GridView _grid = (GridView) _view.findViewById(R.id.grid);
        _grid.setNumColumns(3);
        _grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        _grid.setSelector(R.drawable.list_selector_empty);
        mActivity = this.getActivity();
       	// Passing false closes any earlier cursor and skips changeCursor, since the adapter is
       	// only created on the next line.
       	initCursorData(mQueryMode, false);
        _grid.setAdapter(mAdapter = new MainAdapter(mActivity, mCursor));
        _grid.setOnItemClickListener(this);
        registerForContextMenu(_grid);
        
        // フリック操作の検出
        _view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mFlickTouch.onTouch(v, event);
			}
		});

        return _view;
	}
	
	@Override
	public void onDestroyView() {
		// After this close, the fragment has no usable cursor until onCreateView runs
		// initCursorData again.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same cursor the grid adapter shows, so the row matches the
		// tapped cell.
		Dialer _dialer = DialerDBAccessor.getDialerAtPosition(mCursor, position);
		// FLG_OFF marks a stored panel; the other case is the trailing add-panel cell.
		if(_dialer.footerFlg == Dialer.FLG_OFF) {
			itemClickData(_dialer);
			int _mode = _dialer.mode.intValue();
			if(_mode == Dialer.MODE_MAIL || 
					_mode == Dialer.MODE_SHARE || 
					_mode == Dialer.MODE_SMS || 
					_mode == Dialer.MODE_APPLICATION) {
				// Mail, share, SMS and application panels close the launcher screen after opening;
				// telephone and other modes leave it open.
				mActivity.finish();
			}
		} else {
			itemClickFooter();
		}
	}
	
    /**
     * 登録済みアプリケーションをクリックした場合の処理．登録済みアプリケーションを呼び出す．
     * 
     * @param p_dialer
     */
    private void itemClickData(Dialer p_dialer) {
    	// 電話をかけるのに必要なパーミッションが与えられているかを確認
    	if(p_dialer.mode == Dialer.MODE_TELEPHONE) {
    		// パーミッションが与えられていない場合は、後続の処理をキャンセル
    		if(!checkCallPermission()) {
    			return;
    		}
    	}
    	// For telephone panels this is reached only once CALL_PHONE is granted; after the user
    	// grants it, the tap has to be repeated, because the permission result only shows a toast.
    	ApplicationOpener _appOpener = new ApplicationOpener(mActivity);
    	_appOpener.open(p_dialer, null);
    }

    /**
     * 追加フッタークリック時の処理．新しいパネルを追加して開く．
     */
    public void itemClickFooter() {
		// パネル総数の規定数超過を確認
		if (!RinsukeApplication.mPaidVersion) {
			// パネル数の上限チェックをする
			int _dialercount = DialerDBAccessor.getDialerCount(mActivity, mGroupId, true);
			// For example, with 6 panels already in the group the toast appears and nothing is
			// inserted; with 5, a sixth is added.
			if (_dialercount >= LIMIT_DIALER_COUNT) {
				String _message = this.getResources().getString(R.string.toast_over_unit);
				Toast.makeText(mActivity, _message, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The new panel starts in MODE_NON with an empty title, in this fragment's group.
		Dialer _dialer = new Dialer();
		_dialer.mode = Dialer.MODE_NON;
		_dialer.title = "";
		_dialer.groupId = mGroupId;
		Uri _uri = DialerDBAccessor.insertDialer(mActivity, _dialer);
		if (_uri != null) {
			// The row is read back by the id in the insert URI, so the opener gets the stored
			// values.
			long _id = ContentUris.parseId(_uri);
			_dialer = DialerDBAccessor.getDialer(mActivity, _id);
			itemClickData(_dialer);
		}
    }
	
	public Dialer getDialerAtPosition(int p_pos) {
		// Reads row p_pos of the current cursor; MainFlickAdapter2.getSelectedDialer reaches
		// panels through this.
		Dialer _dialer = DialerDBAccessor.getDialerAtPosition(mCursor, p_pos);
		return _dialer;
	}
	
	/**
	 * 
	 * @param p_queryMode 検索モード
	 * @param p_reload 即時再検索を行う場合はtrue
	 */
	public void initCursorData(int p_queryMode, boolean p_reload) {
		// Kept so that a later onCreateView queries with the mode given by the last filter.
		mQueryMode = p_queryMode;
		// A cursor that a filter opened while the view was gone is closed before it is replaced.
		if (!p_reload && mCursor != null) {
			mCursor.close();
		}
		// With the add button hidden, the query leaves out the footer row, so no footer cell can
		// be tapped.
		if (SettingsAccessor.hideAddButton(mActivity)) {
			mCursor = DialerDBAccessor.queryDialerNoFooter(mActivity, mGroupId, p_queryMode);
		} else {
			mCursor = DialerDBAccessor.queryDialer(mActivity, mGroupId, p_queryMode);
		}

		// A reload needs mAdapter, so it is only valid after onCreateView has built the grid.
		if (p_reload) {
			mAdapter.changeCursor(mCursor);
		}
	}
	
	/**
	 * Both flick callbacks cast the host to MainFlickActivity, so the fragment works only inside
	 * that activity.
	 */
	@Override
	public void onFlickDown() {
		((MainFlickActivity)mActivity).handleFlickDown();
	}

	@Override
	public void onFlickUp() {
		((MainFlickActivity)mActivity).handleFlickUp();
	}

    /**
     * 電話をかけるための権限があるかを確認し、権限があれば何もせずにtrueを返す
     * 権限がなければユーザーにリクエストするためのダイアログを出し、falseを返す
     */
    private boolean checkCallPermission() {
        // If CALL_PHONE is missing, the system dialog is requested and false tells the caller to
        // stop.
        if( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
        	return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	if(requestCode == REQUEST_CODE_CALL_PHONE) {
            // An empty grantResults, as when the request is interrupted, is treated the same as a
            // denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	// 権限を与えられた場合
            	Toast.makeText(getContext(), android.R.string.ok, Toast.LENGTH_LONG).show();
            } else {
            	// 権限を与えられなかった場合は、通知を出します
            	Toast.makeText(getContext(), R.string.toast_need_call_permission, Toast.LENGTH_LONG).show();
            }
    	}
    }
}
