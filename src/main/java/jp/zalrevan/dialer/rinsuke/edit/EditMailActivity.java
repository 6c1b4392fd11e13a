/*
 * Edit screen for a mail record. It adds title, To, Cc, Bcc, subject and body fields to the base
 * screen, filled from the Email row that the dialer's detailId points to. Each add button opens
 * the contacts picker with a request code that names the target field; on return the contact's
 * addresses are read and either appended directly or, when there are several, chosen in a dialog.
 * The Cc/Bcc area is shown at start when either stored value has text, or later through its
 * button. OK saves the dialer first and then every mail field.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;

/**
 * メールダイアラーの編集画面
 */
public class EditMailActivity extends EditActivityBase {
    // 連絡先選択要求ID
    private final static int REQ_ID_TO = 100;
    /**
     * Codes 100 to 102 lie outside the base class's 1 to 3, so each onActivityResult ignores the
     * other's codes.
     */
    private final static int REQ_ID_CC = 101;
    private final static int REQ_ID_BCC = 102;

    private Dialer mDialer;
    private Email  mEmail;

    private EditText mEditTitle;
    private EditText mEditMail;
    private EditText mEditMailCc;
    private EditText mEditMailBcc;
    private EditText mEditSubject;
    private EditText mEditBody;

    /*
     * Activityの生成時呼び出される
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_mail_layout, null);

        setChildView(view);

        initLayout();
    }

    /*
     * レイアウトされたパーツの読み込み
     */
    private void initLayout() {
        mDialer = getDialerEdited();
        // The dialer is dereferenced without a null check, so this screen depends on the base
        // having loaded a record.
        mEmail  = DialerDBAccessor.getEmail(this, mDialer.detailId);

        mEditTitle = (EditText)findViewById(R.id.editTitle);
        mEditTitle.setText(mDialer.title);

        mEditMail = (EditText)findViewById(R.id.editMailAddr);
        mEditMail.setText(mEmail.sendTo);

        View btn = findViewById(R.id.toAddBtn);
        btn.setOnClickListener(mAddBtnListener);

        mEditMailCc = (EditText)findViewById(R.id.editMailAddrCc);
        mEditMailCc.setText(mEmail.sendCc);

        btn = findViewById(R.id.ccAddBtn);
        btn.setOnClickListener(mAddBtnListener);

        mEditMailBcc = (EditText)findViewById(R.id.editMailAddrBcc);
        mEditMailBcc.setText(mEmail.sendBcc);

        btn = findViewById(R.id.bccAddBtn);
        btn.setOnClickListener(mAddBtnListener);

        mEditSubject = (EditText)findViewById(R.id.editSubject);
        mEditSubject.setText(mEmail.subject);
        mEditBody    = (EditText)findViewById(R.id.editBody);
        mEditBody.setText(mEmail.body);

        findViewById(R.id.ccBccAddBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.ccBccArea).setVisibility(View.VISIBLE);
                // The reveal button hides itself, so the area can be opened only once per screen.
                findViewById(R.id.ccBccAddBtn).setVisibility(View.GONE);
            }
        });

        // Cc、Bccが登録されている場合は表示する
        if (! TextUtils.isEmpty(mEmail.sendCc) ||
                ! TextUtils.isEmpty(mEmail.sendBcc)) {
            findViewById(R.id.ccBccArea).setVisibility(View.VISIBLE);
            findViewById(R.id.ccBccAddBtn).setVisibility(View.GONE);
        }
    }

    /**
     * OKボタン押下時の処理
     * <pre>
     *     Dialerとメール情報を更新する処理を実行
     * </pre>
     */
    protected void onClickOkButton()
    {
        // 編集内容を保持
        mDialer.title = mEditTitle.getText().toString();
        // The To text is also stored as the dialer's display data.
        mDialer.dispData = mEditMail.getText().toString();

        DialerDBAccessor.updateDialer(this, mDialer);

        mEmail.sendTo = mEditMail.getText().toString();
        mEmail.sendCc = mEditMailCc.getText().toString();
        mEmail.sendBcc = mEditMailBcc.getText().toString();
        mEmail.subject  = mEditSubject.getText().toString();
        mEmail.body     = mEditBody.getText().toString();

        // The dialer is updated before the Email row; both use the field text as it is when OK is
        // pressed.
        DialerDBAccessor.updateEmail(this, mEmail);
    }

    private View.OnClickListener mAddBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is set only on the three add buttons, so one of the cases always
            // replaces the initial 0.
            int requestId = 0;
            switch (v.getId()) {
                case R.id.toAddBtn:
                    requestId = REQ_ID_TO;
                    break;

                case R.id.ccAddBtn:
                    requestId = REQ_ID_CC;
                    break;

                case R.id.bccAddBtn:
                    requestId = REQ_ID_BCC;
                    break;
            }

            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);

            startActivityForResult(intent, requestId);
        }
    };

    /*
     * activity結果受け取り（スーパーのクラスでは画像処理）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base returns early for codes 100 to 102, so calling it first only affects its own
        // image requests.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_ID_TO:
            case REQ_ID_CC:
            case REQ_ID_BCC:
            {
                Uri uri = data.getData();
                // parseId reads the numeric last path segment of the picked contact URI as the
                // contact id.
                long contactId = ContentUris.parseId(uri);

                ArrayList<String> emailList = getResultEmailList(contactId);
                // A contact without any address adds nothing, and one with a single address skips
                // the dialog.
                if (emailList.size() == 1) {
                    addEmailText(emailList.get(0), requestCode);
                }
                else if (emailList.size() > 1) {
                    // 複数選択
                    showSelectEmailDialog(emailList, requestCode);
                }

                break;
            }
        }
    }

    /*
     * メールアドレスの取得
     */
    private ArrayList<String>      getResultEmailList(long contactId) {
        ArrayList<String> emailList = new ArrayList<String>();

        Cursor cursor = null;
        try {
            // Rows are filtered to the picked contact by CONTACT_ID. An exception is caught and
            // logged, and the list then holds whatever addresses were read before it.
            cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[] {Long.toString(contactId)}, null);

            if (cursor.moveToFirst()) {
                do {
                    emailList.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Rinsule", "Failed to access Email.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emailList;
    }

    private void addEmailText(String email, int reqId) {
        EditText editText;
        switch (reqId) {
            case REQ_ID_TO:
                editText = mEditMail;
                break;

            case REQ_ID_CC:
                editText = mEditMailCc;
                break;

            case REQ_ID_BCC:
                editText = mEditMailBcc;
                break;

            default:
                return;
        }

        // A comma separator is added only when the field already has text, so adding "a@x" and
        // then "b@y" gives "a@x, b@y".
        if (! TextUtils.isEmpty(editText.getText().toString())) {
            editText.append(", ");
        }

        editText.append(email);
    }

    private void showSelectEmailDialog(ArrayList<String> emailList, final int reqId) {
        // which in the dialog callback indexes this array, whose order matches the items shown.
        final String[] array = emailList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reqId is captured so the address chosen in the dialog goes to the same field
                // whose add button started the pick.
                addEmailText(array[which], reqId);
            }
        };

        builder.setItems(array, listener);
        builder.show();
    }
}
