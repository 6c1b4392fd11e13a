/*
 * Edits an entry as either a phone number or a mail message, chosen by a radio group that swaps
 * which input block is visible. onCreate takes the Dialer being edited, or builds a blank one
 * keyed by the record id from the intent, then wires the views. On OK the checked button picks the
 * branch: mail first stores an Email row and links its id into the Dialer, telephone only sets
 * mode and number, and both end by writing the Dialer through updateDialer.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;

public class EditManualActivity extends EditActivityBase {
	EditText mEditTitle;
	EditText mEditTel;
	EditText mEditMail;
	EditText mEditSubject;
	EditText mEditBody;
	RadioGroup mRadioGroup;
	private Dialer mDialer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View manualView = inflater.inflate(R.layout.edit_manual_layout, null);
		setChildView(manualView);

		mDialer = getDialerEdited();
		// With no Dialer to edit, a blank one is made; a missing EXTRA_RECORD_ID gives id 0.
		if (mDialer == null) {
			mDialer = new Dialer();
			mDialer.id = getIntent().getLongExtra(EXTRA_RECORD_ID, 0);
		}
		initLayout();
	}

	private void initLayout() {
		final LinearLayout telLayout = (LinearLayout) findViewById(R.id.telLayout);
		final LinearLayout mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
		// The check call below runs before the listener is attached, so it fires no callback;
		// hiding the mail block here gives the start state that matches the checked telephone
		// button.
		mailLayout.setVisibility(View.GONE);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.check(R.id.radioTel);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioMail) {
							telLayout.setVisibility(View.GONE);
							mailLayout.setVisibility(View.VISIBLE);
						} else {
							telLayout.setVisibility(View.VISIBLE);
							mailLayout.setVisibility(View.GONE);
						}
					}
				}
				);

		mEditTitle = (EditText) findViewById(R.id.editTitle);
		mEditTel = (EditText) findViewById(R.id.editTel);
		mEditMail = (EditText) findViewById(R.id.editMailAddr);
		mEditSubject = (EditText) findViewById(R.id.editSubject);
		mEditBody = (EditText) findViewById(R.id.editBody);
	}

	@Override
	protected void onClickOkButton() {
		final int id = mRadioGroup.getCheckedRadioButtonId();

		if (id == R.id.radioMail) {
			Email email = new Email();
			email.sendTo = mEditMail.getText().toString();
			email.subject = mEditSubject.getText().toString();
			email.body = mEditBody.getText().toString();
			Uri uri = DialerDBAccessor.insertEmail(this, email);
			// parseId reads the last path segment of the returned Uri as a long, so a Uri ending
			// in /7 gives 7; each OK press in mail mode calls insertEmail again and links the
			// newest id.
			long detailId = ContentUris.parseId(uri);

			mDialer.mode = Dialer.MODE_MAIL;
			mDialer.detailId = detailId;
			mDialer.title = mEditTitle.getText().toString();
			mDialer.dispData = mEditMail.getText().toString();
		} else {
			// The telephone branch leaves detailId as it was.
			mDialer.mode = Dialer.MODE_TELEPHONE;
			mDialer.title = mEditTitle.getText().toString();
			mDialer.dispData = mEditTel.getText().toString();
		}

		DialerDBAccessor.updateDialer(this, mDialer);
	}
}
