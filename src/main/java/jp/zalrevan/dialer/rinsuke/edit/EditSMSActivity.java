/*
 * Edits an SMS entry whose data sits in two records: the Dialer holds the title and shown number,
 * and the SMS row picked by the Dialer's detailId holds the recipient and body. onCreate loads
 * both and fills the fields; on OK the number field is written into both the Dialer and the SMS,
 * then each record is updated in turn.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.SMS;

public class EditSMSActivity extends EditActivityBase {
	EditText mEditTitle;
	EditText mEditTel;
	EditText mEditBody;
	private Dialer mDialer;
	private SMS mSMS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View manualView = inflater.inflate(R.layout.edit_sms_layout, null);
		setChildView(manualView);
		
		mDialer = getDialerEdited();
		// Needs getDialerEdited to return a Dialer, since its detailId selects which SMS row to
		// load.
		mSMS = DialerDBAccessor.getSMS(this, mDialer.detailId);
		

		mEditTitle = (EditText) manualView.findViewById(R.id.editTitle);
		mEditTitle.setText(mDialer.title);
		mEditTel = (EditText) manualView.findViewById(R.id.editTel);
		mEditTel.setText(mDialer.dispData);
		mEditBody = (EditText) findViewById(R.id.editBody);
		mEditBody.setText(mSMS.body);
		
	}

	@Override
	protected void onClickOkButton() {
		mDialer.title = mEditTitle.getText().toString();
		mDialer.dispData = mEditTel.getText().toString();
		DialerDBAccessor.updateDialer(this, mDialer);
		
		mSMS.sendTo = mEditTel.getText().toString();
		mSMS.body = mEditBody.getText().toString();
		
		DialerDBAccessor.updateSMS(this, mSMS);
	}
}
