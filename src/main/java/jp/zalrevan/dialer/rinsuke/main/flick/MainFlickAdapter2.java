/*
 * Supplies a view pager with one grid fragment per panel group. The page count comes from the
 * group count in the dialer store when the adapter is built, and callers can reset it through
 * updateCount. When a page's fragment is built, its page number is turned into a group id. The
 * first request for a tab title turns the page number into a group title, which is then cached.
 * Instantiated fragments are kept by page number, so dialer lookups, footer clicks and query-mode
 * filters from the hosting screen reach the right page.
 */
package jp.zalrevan.dialer.rinsuke.main.flick;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class MainFlickAdapter2 extends FragmentPagerAdapter {
    
	/**
	 * Page count reported to the pager; nothing here reloads it from the store, so callers change
	 * it through updateCount.
	 */
	private int mGroupCount;
	private SparseArray<MainGridFragment> mPageMap;
	/**
	 * Tab titles by page number, filled on first request by getPageTitle and not cleared by any
	 * method here.
	 */
	private SparseArray<String> mTitleMap;
	private Context mContext;
	/**
	 * Query mode written into the arguments of each newly built fragment; filterShownPanel sets it
	 * before refreshing existing pages.
	 */
	private int mQueryMode;
	
	public MainFlickAdapter2(FragmentManager p_manager, Context p_context) {
		super(p_manager);
		mContext = p_context;
		mGroupCount = DialerDBAccessor.getGroupCount(p_context);
		mPageMap = new SparseArray<>();
		mTitleMap = new SparseArray<>();
	}

	/**
	 * ページ数（グループ数）を更新します
	 * 
	 * @param p_groupCount
	 */
	public void updateCount(int p_groupCount) {
		mGroupCount = p_groupCount;
	}
	
	@Override
	public int getCount() {
		return mGroupCount;
	}

	@Override
	public Fragment getItem(int p_pageNum) {

		MainGridFragment _fragment = MainGridFragment.newInstance();
		Bundle _arg = new Bundle();
		// Pages are positions, not ids, so the store maps each position to its group's id.
		_arg.putLong(MainGridFragment.EXTRA_GROUP_ID, DialerDBAccessor.convertPageNumberToGroupId(mContext, p_pageNum));
		_arg.putInt(MainGridFragment.EXTRA_QUERY_MODE, mQueryMode);
		_fragment.setArguments(_arg);
		
		return _fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup p_container, int p_pageNum) {
		// Each fragment, built or restored, is kept by page number so that clicks and filters can
		// reach it later.
		MainGridFragment _fragment = (MainGridFragment) super.instantiateItem(p_container, p_pageNum);
		mPageMap.put(p_pageNum, _fragment);
		return _fragment;
	}

	@Override
	public CharSequence getPageTitle(int p_pageNum) {

        String _title = mTitleMap.get(p_pageNum);
        if (_title == null) {
        	_title = DialerDBAccessor.convertPageNumberToGroupTitle(mContext, p_pageNum);
        	mTitleMap.put(p_pageNum, _title);
        }

        return _title;
	}
	
	/**
	 * The page must already have been instantiated by the pager, otherwise no fragment is stored
	 * for it.
	 */
	public Dialer getSelectedDialer(int p_pageNum, int p_position) {
		Dialer _dialer = mPageMap.get(p_pageNum).getDialerAtPosition(p_position);
		return _dialer;
	}
	
	/**
	 * 追加フッタークリック時処理の呼び出し
	 * 
	 * @param p_pageNum
	 */
	public void itemClickFooterWrap(int p_pageNum){
		mPageMap.get(p_pageNum).itemClickFooter();
	}
	
	/**
	 * 表示対象のフィルタ処理
	 * @param p_queryMode 検索モード
	 */
	public void filterShownPanel(int p_queryMode) {
		MainGridFragment _fragment;
		// Stored first so that pages built after this call start with the same mode.
		mQueryMode = p_queryMode;
		for (int i = 0; i < mPageMap.size(); i++) {
			_fragment = mPageMap.valueAt(i);
			if (_fragment != null) {
				// Passing true makes the fragment swap the new cursor into its grid adapter at
				// once.
				_fragment.initCursorData(p_queryMode, true);
			}
		}
	}
}
