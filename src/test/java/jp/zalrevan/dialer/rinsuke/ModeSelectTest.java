/*
 * Tests ModeSelectDialog, which turns a blank mode-0 panel into a phone, mail, SMS, share or app
 * panel. Before each test, a group and one blank panel are inserted and the dialog is started for
 * that panel's id; mPanel and mDialog hold them for the test. Contact sources go through a
 * contacts permission check and a contact picker, and the other sources go through their editor or
 * chooser screens. Each test then reads the panel row back: mode 1 is phone, 2 mail, 3 share, 4
 * SMS and 5 app, with mail, SMS and app data kept in a detail row named by detailId.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.idle;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.returnResult;
import static jp.zalrevan.dialer.rinsuke.Screens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.zalrevan.dialer.rinsuke.edit.EditManualActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditShareActivity;
import jp.zalrevan.dialer.rinsuke.edit.SelectAppActivity;
import jp.zalrevan.dialer.rinsuke.edit.SelectAppAdapter;
import jp.zalrevan.dialer.rinsuke.main.ModeSelectDialog;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;

@RunWith(RobolectricTestRunner.class)
public class ModeSelectTest {

    /**
     * Id of the blank panel each test fills in.
     */
    private long mPanel;
    /**
     * The running ModeSelectDialog, started for mPanel.
     */
    private Activity mDialog;

    @Before
    public void openForABlankPanel() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        mPanel = panel(group, 0, "", null, 0);
        mDialog = start(new Intent(app(), ModeSelectDialog.class).putExtra("EXTRA_RECORD_ID", mPanel));
    }

    /** A contact, id 7, with the phone numbers and mail addresses given. */
    private static void contact(String[] numbers, String[] mails) {
        // The contact row sits at id 7 because pick() hands back that id as the picker's result.
        // Each phone or mail row has a single column, and empty arrays leave that kind with no
        // rows.
        Rows rows = Rows.at(ContactsContract.AUTHORITY);
        rows.put(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7),
                new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID},
                new Object[] {"Hanako", 0});
        Object[][] phoneRows = new Object[numbers.length][];
        for (int i = 0; i < numbers.length; i++) {
            phoneRows[i] = new Object[] {numbers[i]};
        }
        rows.put(CommonDataKinds.Phone.CONTENT_URI, new String[] {CommonDataKinds.Phone.NUMBER}, phoneRows);
        Object[][] mailRows = new Object[mails.length][];
        for (int i = 0; i < mails.length; i++) {
            mailRows[i] = new Object[] {mails[i]};
        }
        rows.put(CommonDataKinds.Email.CONTENT_URI, new String[] {CommonDataKinds.Email.DATA}, mailRows);
    }

    private void pick(int button) {
        // The permission is granted first so the button goes straight to the picker and does not
        // ask for it.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        mDialog.findViewById(button).performClick();
        Intent picker = shadowOf(mDialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker's answer is contact 7, and idle() lets the dialog's follow-up work finish
        // before the test reads the panel.
        shadowOf(mDialog).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        idle();
    }

    @Test
    public void phoneFromAContactWithOneNumberIsTakenAtOnce() {
        contact(new String[] {"090-1111"}, new String[0]);

        pick(R.id.telephoneBtn);

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(1, dialer.mode.intValue());
        assertEquals("Hanako", dialer.title);
        assertEquals("090-1111", dialer.dispData);
        // With just one number no chooser is needed: the panel is written and the dialog closes.
        assertTrue(mDialog.isFinishing());
    }

    @Test
    public void severalNumbersOpenAChooserAndTheChosenOneGoesToTheSms() {
        contact(new String[] {"090-1111", "090-2222"}, new String[0]);

        pick(R.id.smsBtn);
        // Two numbers keep the dialog open behind a chooser.
        assertFalse(mDialog.isFinishing());
        // Item 1 is the second number, which ends up in the SMS detail row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(4, dialer.mode.intValue());
        assertEquals("090-2222", DialerDBAccessor.getSMS(app(), dialer.detailId).sendTo);
        assertTrue(mDialog.isFinishing());
    }

    @Test
    public void mailFromAContactStoresItsAddress() {
        contact(new String[0], new String[] {"hanako@example.com"});

        pick(R.id.mailBtn);

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(2, dialer.mode.intValue());
        assertEquals("hanako@example.com", DialerDBAccessor.getEmail(app(), dialer.detailId).sendTo);
    }

    @Test
    public void refusedContactsPermissionStopsWithItsToast() {
        // No grant here, so the click asks for the contacts permission instead of opening the
        // picker.
        mDialog.findViewById(R.id.telephoneBtn).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(mDialog).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with DENIED is fed back, as the system would after a refusal.
        mDialog.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(app().getString(R.string.toast_need_contact_permission), ShadowToast.getTextOfLatestToast());
        // The request for the permission is all that was started; no picker follows.
        shadowOf(mDialog).getNextStartedActivity();
        assertNull(shadowOf(mDialog).getNextStartedActivity());
        // The panel keeps mode 0, so a refusal changes nothing.
        assertEquals(0, DialerDBAccessor.getDialer(app(), mPanel).mode.intValue());
    }

    @Test
    public void shareTextIsEnteredInTheShareEditor() {
        mDialog.findViewById(R.id.shareBtn).performClick();
        Activity editor = next(mDialog);
        assertTrue(editor instanceof EditShareActivity);
        ((EditText) editor.findViewById(R.id.editTitle)).setText("news");
        ((EditText) editor.findViewById(R.id.editShare)).setText("see you at 7");
        editor.findViewById(R.id.editOk).performClick();

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(3, dialer.mode.intValue());
        // The share text itself, not the title, becomes the panel's display data.
        assertEquals("see you at 7", dialer.dispData);
    }

    @Test
    public void manualEntryStoresAPhoneOrAMail() {
        mDialog.findViewById(R.id.manualBtn).performClick();
        Activity editor = next(mDialog);
        assertTrue(editor instanceof EditManualActivity);
        ((EditText) editor.findViewById(R.id.editTitle)).setText("office");
        ((EditText) editor.findViewById(R.id.editTel)).setText("03-1234");
        editor.findViewById(R.id.editOk).performClick();
        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(1, dialer.mode.intValue());
        assertEquals("03-1234", dialer.dispData);

        // The manual editor is opened again straight on the same panel, which now holds the phone
        // entry, to check the mail form.
        editor = start(new Intent(app(), EditManualActivity.class).putExtra("EXTRA_RECORD_ID", mPanel));
        editor.findViewById(R.id.radioMail).performClick();
        ((EditText) editor.findViewById(R.id.editMailAddr)).setText("office@example.com");
        ((EditText) editor.findViewById(R.id.editSubject)).setText("hello");
        editor.findViewById(R.id.editOk).performClick();
        dialer = DialerDBAccessor.getDialer(app(), mPanel);
        // Saving with the mail radio turns the panel to mode 2 with a new Email detail row.
        assertEquals(2, dialer.mode.intValue());
        Email email = DialerDBAccessor.getEmail(app(), dialer.detailId);
        assertEquals("office@example.com", email.sendTo);
        assertEquals("hello", email.subject);
    }

    /**
     * Registers a fake launcher app whose activity name is the package name plus ".Main". The
     * label is a CharSequence so a styled label can be passed.
     */
    private static void launcherApp(String packageName, CharSequence label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void applicationIsChosenFromTheLauncherAppsByLabel() {
        // Background tasks run at once on the calling thread, so the app list is filled before it
        // is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcherApp("com.example.zoo", "Zoo");
        launcherApp("com.example.camera", "Camera");

        mDialog.findViewById(R.id.applicationBtn).performClick();
        Activity select = next(mDialog);
        ListView list = (ListView) select.findViewById(android.R.id.list);
        // This app's own launcher entry is listed too.
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((SelectAppAdapter.AppListPack) list.getAdapter().getItem(i)).appName;
        }
        // Labels come back sorted by name, and this app's own launcher entry sits between the two
        // fakes.
        assertArrayEquals(new String[] {"Camera", "Rinsuke", "Zoo"}, labels);
        // Position 0 is "Camera".
        list.performItemClick(null, 0, 0);
        returnResult(mDialog, select);

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals(5, dialer.mode.intValue());
        assertEquals("Camera", dialer.title);
        // The chosen app's icon is saved as a file, and the panel stores its path.
        assertTrue(new File(dialer.imagePath).exists());
        App chosen = DialerDBAccessor.getApp(app(), dialer.detailId);
        assertEquals("com.example.camera", chosen.packageName);
        assertEquals("com.example.camera.Main", chosen.activityName);
    }

    @Test
    public void appWithAStyledLabelAndADrawnIconIsChosenToo() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A SpannableString label must still be stored as plain text.
        launcherApp("com.example.notes", new SpannableString("Notes"));
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(48, 48);
        // A GradientDrawable is not a bitmap, so the icon must be drawn to be saved; setSize gives
        // it 48 × 48 pixels to draw.
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon("com.example.notes", icon);

        mDialog.findViewById(R.id.applicationBtn).performClick();
        Activity select = next(mDialog);
        ((ListView) select.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        returnResult(mDialog, select);

        Dialer dialer = DialerDBAccessor.getDialer(app(), mPanel);
        assertEquals("Notes", dialer.title);
        assertTrue(new File(dialer.imagePath).exists());
    }

    @Test
    public void appListClosedWhileItLoadsTakesItsDialogAlong() {
        // Background tasks are dropped, so the list never finishes loading and its loading dialog
        // stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        mDialog.findViewById(R.id.applicationBtn).performClick();
        ActivityController<SelectAppActivity> select = Robolectric.buildActivity(SelectAppActivity.class,
                shadowOf(mDialog).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Destroying the chooser while it loads must dismiss the loading dialog with it.
        select.destroy();
        assertFalse(loading.isShowing());
    }
}
