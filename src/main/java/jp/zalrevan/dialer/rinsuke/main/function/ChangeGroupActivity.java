/*
 * Reuses the exchange screen's panel grid to move one panel to another group. A tap on a
 * non-footer panel remembers its id and opens GroupSelectDialog for a result. When the dialog
 * returns RESULT_OK with a group id, the panel is reread from the store. It is saved with the new
 * group only if that differs from its current one. The tap handling, result handling and toast
 * text replace the parent's.
 */
package jp.zalrevan.dialer.rinsuke.main.function;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.GroupSelectDialog;

public class ChangeGroupActivity extends ExchangePositionActivity {

    private final static int REQ_CODE_GROUP_SELECT = 1;

    /**
     * Id of the tapped panel, kept between the tap and onActivityResult.
     */
    private long mSelectedId;

    @Override
    protected void showToastMessage() {
        Toast.makeText(this, R.string.toast_panel_change_group, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
    	Dialer _dialer = DialerDBAccessor.getDialer(ChangeGroupActivity.this, p_id);
    	// The footer add cell has no panel behind it to move.
    	if(_dialer.footerFlg == Dialer.FLG_ON) {
    		return;
    	}
    	mSelectedId = p_id;
		Intent _intent = new Intent(ChangeGroupActivity.this, GroupSelectDialog.class);
		_intent.putExtra(GroupSelectDialog.EXTRA_LIST_TITLE, getString(R.string.menu_move_panels_group));
		startActivityForResult(_intent, REQ_CODE_GROUP_SELECT);
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        // Any result other than RESULT_OK, including a cancelled dialog, leaves the panel
        // unchanged.
        switch (p_resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
            default:
                return;
        }

        switch (p_requestCode) {
            case REQ_CODE_GROUP_SELECT:
				// グループ番号を取得
				long _newGroupId = p_data.getLongExtra(GroupSelectDialog.EXTRA_GROUP_ID, -1L);
				// -1 is the default returned when the result carries no group id, so nothing is
				// written.
				if(_newGroupId == -1L) {
					return;
				}
				// 選択したパネルの更新
				// 選択したパネルを更新するためには
				// 1. 元パネルを取得
				// 2. 新しいグループ番号に更新
				Dialer _dialer= DialerDBAccessor.getDialer(this, mSelectedId);
				if(_dialer != null) {
					// The write is skipped when the chosen group is already the panel's group.
					if(_dialer.groupId != _newGroupId) {
						_dialer.groupId = _newGroupId;
						DialerDBAccessor.updateDialer(this, _dialer);
					}
				}
            	break;
            default:
            	break;
        }
    }
}
