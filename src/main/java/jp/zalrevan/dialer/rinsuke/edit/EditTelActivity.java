/*
 * Edits a phone entry's title and number: onCreate copies both from the Dialer being edited into
 * the fields, and OK copies them back and saves through updateDialer.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class EditTelActivity extends EditActivityBase {
	EditText mEditTitle;
	EditText mEditTel;
	private Dialer mDialer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View manualView = inflater.inflate(R.layout.edit_tel_layout, null);
		setChildView(manualView);

		// Unlike the share and manual screens there is no fallback here, so a Dialer to edit must
		// exist.
		mDialer = getDialerEdited();

		mEditTitle = (EditText) manualView.findViewById(R.id.editTitle);
		mEditTitle.setText(mDialer.title);
		mEditTel = (EditText) manualView.findViewById(R.id.editTel);
		mEditTel.setText(mDialer.dispData);
	}

	@Override
	protected void onClickOkButton() {
		mDialer.title = mEditTitle.getText().toString();
		mDialer.dispData = mEditTel.getText().toString();
		// The mode is not touched, so the saved entry keeps whatever mode it was loaded with.
		DialerDBAccessor.updateDialer(this, mDialer);
	}
}
