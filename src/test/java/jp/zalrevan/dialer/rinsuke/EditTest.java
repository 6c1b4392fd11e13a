/*
 * Exercises the panel editors opened from the dialer grid's context menu. It checks that phone,
 * SMS, share, app and mail panels save their rows, and that contact picks fill the To and Cc
 * fields. It also checks the image buttons with the gallery, template and delete choices, and an
 * editor opened for an id no test created. Each test starts from one new group. Helpers type into
 * fields, answer contact picks and read back the first panel's image path. Results of started
 * screens are delivered with receiveResult or returnResult before OK is pressed, since the cancel
 * case shows only OK writes the database.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.contextMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.grid;
import static jp.zalrevan.dialer.rinsuke.Screens.idle;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.pick;
import static jp.zalrevan.dialer.rinsuke.Screens.returnResult;
import static jp.zalrevan.dialer.rinsuke.Screens.start;
import static jp.zalrevan.dialer.rinsuke.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.zalrevan.dialer.rinsuke.edit.EditManualActivity;
import jp.zalrevan.dialer.rinsuke.edit.EditTelActivity;
import jp.zalrevan.dialer.rinsuke.icon.TemplateIconActivity;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.SMS;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {

    private long mGroup;

    @Before
    public void seed() {
        // All of a test's panels go into this group, the only page of the launched screen.
        mGroup = DialerDBAccessor.insertGroupAndDialer(app());
    }

    /** Opens the editor of a panel from its context menu. */
    private static Activity edit(Activity dialer, int position) {
        // Fails at once if the edit item is missing from the menu.
        assertTrue(contextMenu(grid(dialer, 0), position, R.string.ctx_menu_edit));
        return next(dialer);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneEditorSavesOnOkAndChangesNothingOnCancel() {
        long id = panel(mGroup, 1, "Hanako", "090-1111", 0);
        Activity dialer = launch();

        Activity editor = edit(dialer, 0);
        // A kind-1 panel opens EditTelActivity.
        assertTrue(editor instanceof EditTelActivity);
        type(editor, R.id.editTitle, "Taro");
        editor.findViewById(R.id.editCancel).performClick();
        // Cancel leaves the stored title alone even though the field was changed.
        assertEquals("Hanako", DialerDBAccessor.getDialer(app(), id).title);

        editor = edit(dialer, 0);
        type(editor, R.id.editTitle, "Taro");
        type(editor, R.id.editTel, "090-3333");
        editor.findViewById(R.id.editOk).performClick();
        Dialer saved = DialerDBAccessor.getDialer(app(), id);
        assertEquals("Taro", saved.title);
        // The number is kept as the panel's dispData.
        assertEquals("090-3333", saved.dispData);
    }

    @Test
    public void smsShareAndAppEditorsSaveTheirRows() {
        SMS sms = new SMS();
        sms.sendTo = "090-1111";
        // The SMS panel points at its SMS row through its detail id, the id parsed from the
        // inserted row's URI.
        long smsPanel = panel(mGroup, 4, "sms", sms.sendTo, ContentUris.parseId(DialerDBAccessor.insertSMS(app(), sms)));
        long sharePanel = panel(mGroup, 3, "share", "old text", 0);
        App target = new App();
        target.packageName = "com.example.camera";
        // The app panel has empty display data; its detail is an App row holding the package name.
        long appPanel = panel(mGroup, 5, "camera", "", ContentUris.parseId(DialerDBAccessor.insertApp(app(), target)));
        Activity dialer = launch();

        // Positions 0, 1 and 2 are the sms, share and app panels, in insert order.
        Activity editor = edit(dialer, 0);
        type(editor, R.id.editTel, "090-2222");
        type(editor, R.id.editBody, "on my way");
        editor.findViewById(R.id.editOk).performClick();
        // The SMS row is reached through the panel's detailId, so both the link and the row's
        // fields are checked.
        SMS savedSms = DialerDBAccessor.getSMS(app(), DialerDBAccessor.getDialer(app(), smsPanel).detailId);
        assertEquals("090-2222", savedSms.sendTo);
        assertEquals("on my way", savedSms.body);

        editor = edit(dialer, 1);
        type(editor, R.id.editShare, "new text");
        editor.findViewById(R.id.editOk).performClick();
        // Share text is kept in the panel's dispData, since this panel has no detail row.
        assertEquals("new text", DialerDBAccessor.getDialer(app(), sharePanel).dispData);

        editor = edit(dialer, 2);
        type(editor, R.id.editTitle, "photos");
        editor.findViewById(R.id.editOk).performClick();
        Dialer savedApp = DialerDBAccessor.getDialer(app(), appPanel);
        assertEquals("photos", savedApp.title);
        // The new title is written both to the panel and to the App row's appName.
        assertEquals("photos", DialerDBAccessor.getApp(app(), savedApp.detailId).appName);
    }

    /** Answers a contact pick with contact 7, whose mail addresses are given. */
    private static void pickContact(Activity editor, int button, String... mails) {
        // Each address becomes a one-column row under Email.DATA1.
        Object[][] rows = new Object[mails.length][];
        for (int i = 0; i < mails.length; i++) {
            rows[i] = new Object[] {mails[i]};
        }
        // The rows are put under the Email content URI of the contacts authority before the pick
        // is answered.
        Rows.at(ContactsContract.AUTHORITY).put(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.DATA1}, rows);
        editor.findViewById(button).performClick();
        // The picker intent the editor started is answered with the URI of contact 7.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        idle();
    }

    @Test
    public void mailEditorAddsPickedContactsToToAndCc() {
        Email email = new Email();
        email.sendTo = "a@example.com";
        long id = panel(mGroup, 2, "mail", email.sendTo, ContentUris.parseId(DialerDBAccessor.insertEmail(app(), email)));
        Activity editor = edit(launch(), 0);

        pickContact(editor, R.id.toAddBtn, "hanako@example.com");
        // A single address is added after the existing one, joined by a comma and a space.
        assertEquals("a@example.com, hanako@example.com", text(editor, R.id.editMailAddr));

        editor.findViewById(R.id.ccBccAddBtn).performClick();
        // The Cc/Bcc button makes that area visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ccBccArea).getVisibility());
        pickContact(editor, R.id.ccAddBtn, "home@example.com", "work@example.com");
        // With two addresses for the contact the editor asks which to use; item 1 picks the work
        // address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(editor, R.id.editSubject, "hello");
        editor.findViewById(R.id.editOk).performClick();

        Dialer dialer = DialerDBAccessor.getDialer(app(), id);
        // The To list is also stored as the panel's display data.
        assertEquals("a@example.com, hanako@example.com", dialer.dispData);
        Email saved = DialerDBAccessor.getEmail(app(), dialer.detailId);
        assertEquals("a@example.com, hanako@example.com", saved.sendTo);
        assertEquals("work@example.com", saved.sendCc);
        assertEquals("hello", saved.subject);
    }

    /** A panel whose image is a 20 by 20 thumbnail file. */
    private void panelWithImage() {
        Bitmap old = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A 20 by 20 bitmap is saved to a file, and that path becomes the first panel's image.
        Screens.image(panel(mGroup, 1, "Hanako", "090-1111", 0), ImageFileUtil.saveBitmapToFile(app(), old));
    }

    private static String imageOfFirstPanel() {
        Dialer dialer = DialerDBAccessor.getDialerAtPosition(DialerDBAccessor.queryDialer(app(), DialerDBAccessor.getGroupTop(app()).id, 0), 0);
        // The path is empty once the image has been deleted.
        return dialer.imagePath;
    }

    @Test
    public void galleryImageAsksForStorageFirstThenReplacesTheOldFile() throws Exception {
        panelWithImage();
        File old = new File(imageOfFirstPanel());
        // galleryPhoto gives a URI for a 300 by 200 image file in the cache directory.
        Uri photo = Rows.galleryPhoto(new File(app().getCacheDir(), "photo.png"), 300, 200);
        Activity editor = edit(launch(), 0);

        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_memory));
        // Choosing the gallery without storage permission first requests READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        editor.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denied request shows the storage-permission toast.
        assertEquals(app().getString(R.string.toast_need_storage_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pops any earlier started intent, so the next call returns the gallery pick.
        shadowOf(editor).getNextStartedActivity();
        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_memory));
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries the photo's URI.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        editor.findViewById(R.id.editOk).performClick();

        // The new thumbnail is the picked photo made smaller, and the old file is gone.
        assertFalse(old.exists());
        Bitmap saved = BitmapFactory.decodeFile(imageOfFirstPanel());
        assertEquals(100, saved.getWidth());
        // Width 300 became 100, a factor of one third; height 200 became 66, which is 66.67 at
        // that factor with the fraction dropped.
        assertEquals(66, saved.getHeight());
    }

    @Test
    public void templateIconReplacesTheImageAndDeleteRemovesIt() {
        panelWithImage();
        Activity dialer = launch();
        Activity editor = edit(dialer, 0);

        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_template));
        Activity template = next(editor);
        assertTrue(template instanceof TemplateIconActivity);
        // The third template tile is chosen; after saving, its image decodes 64 pixels wide.
        tap((AdapterView<?>) template.findViewById(R.id.gridview), 2);
        // returnResult hands the template screen's result to the editor before its OK.
        returnResult(editor, template);
        editor.findViewById(R.id.editOk).performClick();
        File saved = new File(imageOfFirstPanel());
        assertEquals(64, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        editor = edit(dialer, 0);
        // Delete followed by OK clears the stored path to empty and removes the file saved from
        // the template.
        editor.findViewById(R.id.imageDeleteBtn).performClick();
        editor.findViewById(R.id.editOk).performClick();
        assertEquals("", imageOfFirstPanel());
        assertFalse(saved.exists());
    }

    @Test
    public void galleryPickWithoutAFilePathKeepsTheOldImage() {
        panelWithImage();
        String old = imageOfFirstPanel();
        // Permission is granted up front, so the gallery pick starts without the request step.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity editor = edit(launch(), 0);

        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_memory));
        // No provider answers this photo, so its file path cannot be found.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6")));
        // OK after the unresolved pick keeps both the stored path and its file.
        editor.findViewById(R.id.editOk).performClick();

        assertEquals(old, imageOfFirstPanel());
        assertTrue(new File(old).exists());
    }

    @Test
    public void editorOfAMissingPanelTakesTheImageButtonsWithoutStopping() {
        // Id 99 is not a panel this test created.
        Activity editor = start(new Intent(app(), EditManualActivity.class).putExtra("EXTRA_RECORD_ID", 99L));

        editor.findViewById(R.id.imageDeleteBtn).performClick();
        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_template));
        // The template result is sent directly, as a drawable resource id in
        // EXTRA_IMAGE_RESOURCE_ID, without opening the template screen.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_IMAGE_RESOURCE_ID", R.drawable.dummy));
        editor.findViewById(R.id.editOk).performClick();

        // The editor finishes after OK, so none of the image actions before it stopped the screen.
        assertTrue(editor.isFinishing());
    }
}
