/*
 * Lets the user swap two panels by tapping them in turn in the grid set up by MainActivityBase.
 * The first tap marks a panel as checked, a second tap on the same panel unmarks it, and a tap on
 * another panel swaps the two rows and clears the mark. The swap writes each panel's data under
 * the other's id, so ids stay in place while contents change places. The activity finishes in
 * onStop, so a selection never outlives leaving the screen.
 */
package jp.zalrevan.dialer.rinsuke.main.function;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.custom.CheckableLinearLayout;
import jp.zalrevan.dialer.rinsuke.main.MainActivityBase;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class ExchangePositionActivity extends MainActivityBase {

    /**
     * Value meaning no panel is chosen; p_id is compared against it.
     */
    private final long NO_ITEM_CHECKED = -1;
	private ExchangePositionAdapter mAdapter;
	private long mCheckedId = NO_ITEM_CHECKED;
	/**
	 * Layout of the first chosen panel, kept so its check mark can be cleared when the second
	 * panel is tapped.
	 */
	private CheckableLinearLayout mCheckedLayout;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter is built on the cursor that MainActivityBase provides through getCursor.
        mAdapter = new ExchangePositionAdapter(this, getCursor());
        ((GridView) findViewById(R.id.gridview)).setAdapter(mAdapter);
        // ChangeGroupActivity overrides this to show its own instruction.
        showToastMessage();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.findViewById(R.id.filterView).setBackgroundResource(R.drawable.color_filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing here ends the screen whenever it stops being visible, dropping any half-made
		// selection.
		finish();
	}

	protected void showToastMessage() {
        Toast.makeText(this, R.string.toast_panel_exchange, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(final AdapterView<?> p_adapter, final View p_view, final int p_position, final long p_id) {
		// アイテム選択ロジック
		//
		// 開始状態
		// 選択項目なし：mCheckedId = -1
		// 
		// 1. 選択項目なしの場合：選択状態にする
		//   ・選択項目のアイテムIDをp_idに更新
		//   ・選択項目のCheckableLinearLayoutを保存
		//   ・選択項目をchecked=true
		// 2. 選択項目とは別の項目を選択した場合：パネルを入れ替える
		//   ・保存したCheckableLinearLayoutをchecked=false
		//   ・replacePanelsを実施して選択項目IDをリセット
		// 3. 選択項目をまた選択した場合：選択を解除
		//   ・選択項目をchecked=false
		//   ・選択項目IDをリセット
		//---------------------------------------------------------------------------------------
    	Dialer dialer = DialerDBAccessor.getDialer(ExchangePositionActivity.this, p_id);
    	// Footer add cells cannot be chosen or swapped.
    	if(dialer.footerFlg == Dialer.FLG_ON) {
    		return;
    	}
    	final CheckableLinearLayout _checkable = (CheckableLinearLayout) p_view.findViewById(R.id.panelLayout);
		boolean _checkedFlag;
		if(mCheckedId == NO_ITEM_CHECKED) {
			// 選択項目なし＝未選択状態
			mCheckedId = p_id;
			_checkedFlag = true;
			mCheckedLayout = _checkable;
		} else {
			if(mCheckedId == p_id) {
				// 選択項目を再度選択した場合
				_checkedFlag = false;
				mCheckedId = NO_ITEM_CHECKED;
			} else {
				// 別の項目を選択した場合
				mCheckedLayout.setChecked(false);
				mAdapter.checkedItem(mCheckedId, false);
		        // For example, tapping id 3 and then id 7 writes panel 7's data into row 3 and
		        // panel 3's into row 7.
		        replacePanels(mCheckedId, p_id);
		        mCheckedId = NO_ITEM_CHECKED;
				return;
			}
		}
		// Reached only when selecting or deselecting; the adapter is told too, so rebinding keeps
		// the mark on the right panel.
		_checkable.setChecked(_checkedFlag);
		mAdapter.checkedItem(p_id, _checkedFlag);
	}

    private void replacePanels(long p_selectedId, long p_selectedId2) {

        Dialer _dialer1 = DialerDBAccessor.getDialer(this, p_selectedId);
        Dialer _dialer2 = DialerDBAccessor.getDialer(this, p_selectedId2);
        
        // Both rows are read before either is written, so the second update still carries the
        // first panel's old data; if either read fails, nothing is written.
        if (_dialer1 != null && _dialer2 != null) {

            Dialer _copy1 = Dialer.getCopy(_dialer2);
            // This carries the second panel's data with the first panel's id, so updateDialer
            // rewrites the first row with it.
            _copy1.id = p_selectedId;
            DialerDBAccessor.updateDialer(this, _copy1);

            Dialer _copy2 = Dialer.getCopy(_dialer1);
            _copy2.id = p_selectedId2;
            DialerDBAccessor.updateDialer(this, _copy2);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up arrow closes the screen; the call still goes on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
