/*
 * Dialog-styled activity that fills in the dialer record whose id arrives in EXTRA_RECORD_ID by
 * letting the user choose what kind of entry it is. The telephone, mail and SMS buttons first
 * check contacts permission and then open the system contact picker. onActivityResult reads the
 * picked contact's name, photo and phone numbers or e-mail addresses. When there are several, a
 * list dialog asks for one and re-enters the same save method with prefilled ContactData. Mail and
 * SMS choices insert an Email or SMS detail row and store its id in the dialer. The app button
 * saves the chosen app's icon to a file and inserts an App row. Share and manual hand the record
 * id to edit screens and close.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.edit.EditManualActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditShareActivity;
import jp.zalrevan.dialer.rinsuke.edit.SelectAppActivity;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.SMS;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

/**
 * 電話・メールリスト選択ダイアログ画面Activityクラス。
 */
public class ModeSelectDialog extends Activity implements View.OnClickListener {

    /** Tag for debug message. */
    private static final String TAG = "ModeSelectDialog";
    
    // INTENT PARAMETER
    /** Dialer ID(long)  */
    public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";

    /** 電話アドレス選択のためのリクエストコード：電話受発信 */
    private static final int REQUEST_PICK_PHONES = 1;
    /** 電話アドレス選択のためのリクエストコード：メール送受信 */
    private static final int REQUEST_PICK_MAILS = 2;
    /** 電話アドレス選択のためのリクエストコード：SMS送信 */
    private static final int REQUEST_PICK_SMS = 3;
    /** アプリ選択 */
    private static final int REQUEST_PICK_APP = 4;

    /** Dialer ID */
    private long mRecordId;

    /**
     * Shares the value 1 with REQUEST_PICK_PHONES without clashing: permission results arrive in
     * onRequestPermissionsResult, while picker results arrive in onActivityResult.
     */
    private static final int REQUEST_CODE_READ_CONTACTS = 1;

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // TitleBarなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mode_select_dialog);

        // Dialer IDを取得する。
        Intent intent = getIntent();
        mRecordId = intent.getLongExtra(EXTRA_RECORD_ID, 0);
        // An id of 0 is treated as no record. The dialog closes at once, and the return keeps the
        // button listeners from being registered.
        if (mRecordId == 0) {
            // Error
            finish();
            return;
        }

        // 電話ボタン・メールボタンにリスナを登録
        findViewById(R.id.telephoneBtn).setOnClickListener(this);
        findViewById(R.id.mailBtn).setOnClickListener(this);
        findViewById(R.id.smsBtn).setOnClickListener(this);
        findViewById(R.id.shareBtn).setOnClickListener(this);
        findViewById(R.id.manualBtn).setOnClickListener(this);
        findViewById(R.id.applicationBtn).setOnClickListener(this);
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {

        // Check permission
        if (v.getId() == R.id.telephoneBtn || v.getId() == R.id.mailBtn || v.getId() == R.id.smsBtn) {
            // When permission is missing, this starts the system request and drops the tap. The
            // picker opens only on a later tap, after the user has granted access.
            if (!checkContactPermission()) {
                return;
            }
        }

        if (v.getId() == R.id.telephoneBtn) {
            // Picking from Contacts.CONTENT_URI returns a contact URI whose last segment is the
            // contact id; getContactTelData and getContactMailData later extract it with parseId.
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            startActivityForResult(intent, REQUEST_PICK_PHONES);
        }
        else if (v.getId() == R.id.mailBtn) {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            startActivityForResult(intent, REQUEST_PICK_MAILS);
        }
        else if (v.getId() == R.id.smsBtn) {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            startActivityForResult(intent, REQUEST_PICK_SMS);
        }
        else if (v.getId() == R.id.shareBtn) {
            // EditShare画面を起動
            Intent intent = new Intent(this, EditShareActivity.class);
            // The record id is forwarded under the same extra key. The dialog then finishes
            // without waiting for the edit screen.
            intent.putExtra(EXTRA_RECORD_ID, mRecordId);
            startActivity(intent);

            finish();
        }
        else if (v.getId() == R.id.manualBtn) {
            // 手動入力画面を起動
            Intent intent = new Intent(this, EditManualActivity.class);
            intent.putExtra(EXTRA_RECORD_ID, mRecordId);
            startActivity(intent);

            finish();
        }
        else if (v.getId() == R.id.applicationBtn) {
            // 新規アプリの登録もしくは既存アプリの編集画面を起動
            Intent intent = new Intent(this, SelectAppActivity.class);
            // Started for a result so pickAppResult can read the chosen app's extras; the dialog
            // stays open until that result arrives.
            startActivityForResult(intent, REQUEST_PICK_APP);
        }
    }

    /*
     * 
     * (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return a code other than RESULT_OK and fall to default, leaving the
        // dialog open for another choice.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_PICK_PHONES) {
                    // finish runs only on true. False means a choice dialog is now showing, so the
                    // activity must stay alive for it to call back.
                    if (pickPhonesResult(data, null, false)) {
                        finish();
                    }
                }
                else if (requestCode == REQUEST_PICK_SMS) {
                    // Same phone lookup as above; true makes the save produce an SMS dialer
                    // instead of a telephone one.
                    if (pickPhonesResult(data, null, true)) {
                        finish();
                    }
                }
                else if (requestCode == REQUEST_PICK_MAILS) {
                    if (pickMailsResult(data, null)) {
                        finish();
                    }
                }
                else if (requestCode == REQUEST_PICK_APP) {
                    // pickAppResult returns false when an extra or the icon file is missing, which
                    // keeps the dialog open.
                    if (pickAppResult(data)) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 電話アドレス選択時の処理
     *
     * @param intent インテント
     * @param tmpData 電話アドレスが複数の場合の選択済データ
     * @param isSms True:SMS, False:電話
     */
    private boolean pickPhonesResult(Intent intent, ContactData tmpData, boolean isSms) {

        // tmpData is null on the first pass from onActivityResult. It is non-null when the choice
        // dialog calls back; then the lookup and the several-numbers check are skipped, and the
        // chosen number is already in telNumber.
        ContactData contactData = tmpData;
        if (contactData == null) {
            // 電話アドレスの選択
            contactData = getContactTelData(intent);

            // 複数の電話アドレスが存在する場合は、選択ダイアログを表示
            if (contactData.dataArray != null) {
                // The request code passed on tells the dialog's callback whether to save an SMS or
                // a telephone dialer.
                if (isSms) {
                    showSelectableDialog(contactData, REQUEST_PICK_SMS);
                } else {
                    showSelectableDialog(contactData, REQUEST_PICK_PHONES);
                }
                // Saving is deferred to the dialog callback, which also finishes the activity.
                return false;
            }
        }

        // 必須情報が取得できた場合のみ、設定
        if (contactData.name != null 
                && contactData.telNumber != null) {

            // ダイアラー情報を登録
            Dialer newData = new Dialer();
            // Both name and number were present. The dialer keeps mRecordId, the record this
            // dialog was opened for, and takes the contact name as its title.
            newData.id = mRecordId;
            newData.title = contactData.name;

            if (isSms) {
                // SMS
                newData.mode = Dialer.MODE_SMS;
                // SMSにデータを登録
                SMS sms = new SMS();
                sms.sendTo = contactData.telNumber;
                // The SMS row is inserted first because its new id, parsed from the returned URI,
                // becomes the dialer's detailId. The telephone branch sets no detailId.
                Uri rtnUri = DialerDBAccessor.insertSMS(this, sms);
                newData.detailId = ContentUris.parseId(rtnUri);
            } else {
                // 電話
                newData.mode = Dialer.MODE_TELEPHONE;
            }

            newData.dispData = contactData.telNumber;
            // imageUri holds the contact's own URI when the contact has a photo, and null
            // otherwise.
            newData.imagePath = contactData.imageUri;

            DialerDBAccessor.updateDialer(this, newData);
        }

        // True is returned whether or not a dialer was written, so the caller closes the dialog in
        // both cases.
        return true;
    }

    /**
     * メールアドレス選択時の処理
     *
     * @param intent インテント
     * @param tmpData メールアドレスが複数の場合の選択済データ
     */
    private boolean pickMailsResult(Intent intent, ContactData tmpData) {

        // Same two-pass flow as pickPhonesResult. The first call looks addresses up, and finding
        // several defers saving to the choice dialog.
        ContactData contactData = tmpData;
        if (contactData == null) {
            // メールアドレスの選択
            contactData = getContactMailData(intent);
            // 複数のメールアドレスが存在する場合は、選択ダイアログを表示
            if (contactData.dataArray != null) {
                showSelectableDialog(contactData, REQUEST_PICK_MAILS);
                return false;
            }
        }

        // 必須情報が取得できた場合のみ、設定
        if (contactData.name != null 
                && contactData.mailAddr != null) {

            // Emailにデータを登録
            Email email = new Email();
            email.sendTo = contactData.mailAddr;

            // The Email row goes in first so its parsed id can link the dialer to it through
            // detailId.
            Uri rtnUri = DialerDBAccessor.insertEmail(this, email);
            long emailId = ContentUris.parseId(rtnUri);

            // ダイアラー情報を登録
            Dialer newData = new Dialer();
            newData.id = mRecordId;
            newData.title = contactData.name;
            newData.mode = Dialer.MODE_MAIL;
            newData.detailId = emailId;
            newData.dispData = contactData.mailAddr;
            newData.imagePath = contactData.imageUri;

            DialerDBAccessor.updateDialer(this, newData);
        }

        return true;
    }

    /**
     * アプリ選択
     *
     * @param intent インテント
     */
    private boolean pickAppResult(Intent intent) {

        String pkgName = intent.getStringExtra(SelectAppActivity.EXTRA_PACKAGE_NAME);
        String actName = intent.getStringExtra(SelectAppActivity.EXTRA_ACTIVITY_NAME);
        String appName = intent.getStringExtra(SelectAppActivity.EXTRA_APP_NAME);
        Bitmap icon = intent.getParcelableExtra(SelectAppActivity.EXTRA_ICON_BITMAP);

        // All four extras must be present. A missing one, like a failed icon save below, returns
        // false so the dialog stays open.
        if (pkgName != null && actName != null && appName != null && icon != null) {

            // 画像ファイルを保存
            String filePath = ImageFileUtil.saveBitmapToFile(getApplicationContext(), icon);
            if (filePath == null) {
                return false;
            }

            // App情報をを登録
            App app = new App();
            app.packageName = pkgName;
            app.activityName = actName;
            app.appName = appName;

            Uri rtnUri = DialerDBAccessor.insertApp(this, app);
            long applicationId = ContentUris.parseId(rtnUri);

            // ダイアラー情報を登録
            Dialer newData = new Dialer();
            newData.id = mRecordId;
            newData.title = appName;
            newData.mode = Dialer.MODE_APPLICATION;
            newData.detailId = applicationId;
            // Application dialers carry no display text, so an empty string is stored.
            newData.dispData = "";
            newData.imagePath = filePath;

            DialerDBAccessor.updateDialer(this, newData);
            return true;
        }

        return false;
    }

    /**
     * Working state for one contact pick. dataArray is non-null only while several addresses wait
     * for a choice. telNumber or mailAddr holds the single or chosen address, and name stays null
     * if the Contacts lookup failed.
     */
    private class ContactData {

        /** 取得済みのアドレス */
        public String[] dataArray;

        /** 対象名 */
        public String name;

        /** 選択された電話アドレス */
        public String telNumber;

        /** 選択されたメールアドレス */
        public String mailAddr;

        /** イメージURI */
        public String imageUri;
    }

    private ContactData getContactTelData(Intent data) {

        // The picked URI ends in the contact id. That one id is used both to read the Contacts row
        // and to filter Phone rows by CONTACT_ID.
        long id = ContentUris.parseId(data.getData());
        ContactData contactData = new ContactData();
        contactData = getDataFromContacts(contactData, id);
        contactData = getDataFromPhone(contactData, id);

        return contactData;
    }

    private ContactData getContactMailData(Intent data) {

        long id = ContentUris.parseId(data.getData());
        ContactData contactData = new ContactData();
        contactData = getDataFromContacts(contactData, id);
        contactData = getDataFromEmail(contactData, id);

        return contactData;
    }

    private ContactData getDataFromContacts(ContactData contactData, long id) {

        Cursor c = null;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            c = getContentResolver().query(uri, null, null, null, null);
            // An empty result makes the getString below throw. The catch logs it and leaves name
            // null, so both save methods then write nothing.
            c.moveToFirst();

            contactData.name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Thumbnailを取得
            int haveImg = c.getInt(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            // A nonzero PHOTO_ID means the contact has a photo. The stored value is the contact
            // URI rebuilt from the same id, not a photo URI.
            if (haveImg != 0) {
                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                contactData.imageUri = uri.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to access Contacts.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contactData;
    }

    private ContactData getDataFromPhone(ContactData contactData, long id) {

        Cursor c = null;
        try {
            // 電話機から情報を検索
            c = getContentResolver().query(
                    Phone.CONTENT_URI, null, 
                    Phone.CONTACT_ID + " = ?", new String[] {Long.toString(id)}, null);

            c.moveToFirst();
            int count = c.getCount();
            // Zero or one row takes this branch. With zero rows, getString throws and the catch
            // logs it, leaving telNumber null and dataArray null.
            if(count <= 1 ){

                // データが１つの場合はダイアログ表示させずに取得
                contactData.dataArray = null;
                contactData.telNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
            }
            else {
                // データが複数ある場合は、あとからダイアログを使い選択しなおす
                contactData.dataArray = new String[count];
                // Example with three numbers: count is 3, and moveToFirst above places the first
                // read, then each pass reads a row and advances. The array fills rows 0 to 2 in
                // cursor order.
                for(int i=0; i<count; i++){
                    contactData.dataArray[i] = c.getString(c.getColumnIndex(Phone.NUMBER));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to access Phone.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contactData;
    }

    private ContactData getDataFromEmail(ContactData contactData, long id) {

        Cursor c = null;
        try {
            // メールから情報を検索
            c = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, 
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] {Long.toString(id)}, null);

            c.moveToFirst();
            int count = c.getCount();
            // Same rule as the phone lookup, but the address comes from the Email DATA column and
            // is kept in mailAddr.
            if (count <= 1) {
                // データが１つの場合はダイアログ表示させずに取得
                contactData.dataArray = null;
                contactData.mailAddr = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
            else {
                // データが複数ある場合は、後からダイアログを使い選択しなおす
                contactData.dataArray = new String[count];
                for (int i=0; i<count; i++){
                    contactData.dataArray[i] = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to access Email.");
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return contactData;
    }

    /**
     * 電話番号やメールアドレスが複数ある場合に選択用ダイアログを表示させる。
     * @param contactData 取得済みの情報が入ったデータ（必須）
     * @param requestType リクエストコードと選択するべきアドレスの種別 
     */
    private void showSelectableDialog(final ContactData contactData, final int requestType) {
        // 選択アイテムが存在しない場合はダイアログ表示しない
        if (contactData.dataArray == null || contactData.dataArray.length == 0) {
            return;
        }
        String title = null;

        // The request code picks the dialog title; any other code leaves the title null.
        if (requestType == REQUEST_PICK_PHONES) {
            title = getString(R.string.tel_button);
        } else if (requestType == REQUEST_PICK_MAILS) {
            title = getString(R.string.mail_button);
        } else if (requestType == REQUEST_PICK_SMS) {
            title = getString(R.string.sms_button);
        }

        // 選択用にダイアログを表示したあとの処理を追加して表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(contactData.dataArray,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog2, int which) {
                    // which is the index of the tapped item, so it maps straight back into
                    // dataArray. The chosen address is stored before the save method is re-entered
                    // with tmpData set, which skips the lookup.
                    String address = contactData.dataArray[which];
                    if (requestType == REQUEST_PICK_PHONES) {
                        contactData.telNumber = address;
                        pickPhonesResult(null, contactData, false);
                    } else if (requestType == REQUEST_PICK_MAILS) {
                        contactData.mailAddr = address;
                        pickMailsResult(null, contactData);
                    } else if (requestType == REQUEST_PICK_SMS) {
                        contactData.telNumber = address;
                        pickPhonesResult(null, contactData, true);
                    }
                    // The save methods do not finish the activity themselves and their results are
                    // ignored here, so the dialog's choice always closes this activity.
                    finish();
                }
            }
        );
        builder.show();
    }

    private boolean checkContactPermission() {
        int contactPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS);

        // The request result comes back in onRequestPermissionsResult, and false stops onClick
        // before any picker starts.
        if (contactPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS },
                    REQUEST_CODE_READ_CONTACTS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("MainActivity", "API Level = " + Build.VERSION.SDK_INT + ": requestCode = " + requestCode);

        // Either outcome only shows a toast. No picker is started, so the user has to tap the
        // button again.
        switch (requestCode) {
            case REQUEST_CODE_READ_CONTACTS:
                // An empty grantResults array, as on an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Toast.makeText(this, android.R.string.ok, Toast.LENGTH_LONG).show();
                }
                else {
                    // Permission Denied
                    Toast.makeText(this, R.string.toast_need_contact_permission, Toast.LENGTH_LONG).show();
                }
                break;
            default:
        }
    }
}
