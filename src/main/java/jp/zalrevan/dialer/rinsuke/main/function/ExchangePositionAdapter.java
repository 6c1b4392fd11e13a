/*
 * Draws the exchange screen's panel grid and shows a check mark on the one panel whose id matches
 * the selection the activity reports through checkedItem. The id is kept across rebinding, so
 * recycled cells show the mark on the right panel.
 */
package jp.zalrevan.dialer.rinsuke.main.function;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.custom.CheckableLinearLayout;
import jp.zalrevan.dialer.rinsuke.main.MainAdapter;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class ExchangePositionAdapter extends MainAdapter implements ICheckedItem {

	/**
	 * Selected panel id; set to -1 when that panel is deselected.
	 */
	private long mCheckedId;

	public ExchangePositionAdapter(final Context p_context, final Cursor p_cursor) {
		super(p_context, p_cursor);
	}

	@Override
	public void bindView(final View p_view, final Context context, final Cursor cursor) {
		super.bindView(p_view, context, cursor);
        Dialer _dialer = DialerDBAccessor.getDialer(cursor);
        CheckableLinearLayout _checkable = (CheckableLinearLayout)p_view.findViewById(R.id.panelLayout);
        // Every bound cell is set explicitly, because a recycled view may still carry an earlier
        // check state.
        if(_dialer.id == mCheckedId) {
        	_checkable.setChecked(true);
        } else {
        	_checkable.setChecked(false);
    	}
	}

	@Override
	public void checkedItem(final long p_id, final boolean p_checked) {
		// A deselect for some other id leaves the stored selection as it was.
		if(mCheckedId == p_id && p_checked == false) {
			// 選択中の項目の選択を解除した場合にリセット
			mCheckedId = -1;
		} else if(p_checked) {
			// 選択したアイテムIDを保持
			mCheckedId = p_id;
		}
	}
}
