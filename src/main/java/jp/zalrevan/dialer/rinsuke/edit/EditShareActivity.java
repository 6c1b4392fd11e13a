/*
 * Edits a share entry's title and text, starting from the Dialer being edited or from a blank one
 * keyed by the intent's record id, and on OK saves both fields with the mode set to MODE_SHARE.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class EditShareActivity extends EditActivityBase {
	EditText mEditTitle;
	EditText mEditShare;
	private Dialer mDialer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View manualView = inflater.inflate(R.layout.edit_share_layout, null);
		setChildView(manualView);

		mDialer = getDialerEdited();
		if (mDialer == null) {
			mDialer = new Dialer();
			mDialer.id = getIntent().getLongExtra(EXTRA_RECORD_ID, 0);
		}

		mEditTitle = (EditText) manualView.findViewById(R.id.editTitle);
		mEditTitle.setText(mDialer.title);
		mEditShare = (EditText) manualView.findViewById(R.id.editShare);
		mEditShare.setText(mDialer.dispData);
	}

	@Override
	protected void onClickOkButton() {
		mDialer.title = mEditTitle.getText().toString();
		mDialer.dispData = mEditShare.getText().toString();
		// Setting the mode here makes a blank Dialer, whose mode this screen never set before,
		// save as a share entry.
		mDialer.mode = Dialer.MODE_SHARE;
		DialerDBAccessor.updateDialer(this, mDialer);
	}
}
