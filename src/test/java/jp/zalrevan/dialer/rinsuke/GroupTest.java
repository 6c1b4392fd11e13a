/*
 * Robolectric tests for group handling on two screens: the flick dialer, and the group list that
 * opens when the group screen setting is on. Each test seeds group and panel rows through
 * DialerDBAccessor, drives the screens with the Screens helpers, and reads the database back.
 * Tests share the app database, the settings, and the static RinsukeApplication.mPaidVersion flag,
 * which two tests set to false to reach the free limits. A launch with no group rows seeds one
 * group, "Group 0", so counts in the first test start from one.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.clickMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.contextMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.idle;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.returnResult;
import static jp.zalrevan.dialer.rinsuke.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.zalrevan.dialer.rinsuke.application.RinsukeApplication;
import jp.zalrevan.dialer.rinsuke.main.GroupActivity;
import jp.zalrevan.dialer.rinsuke.main.GroupNameDialog;
import jp.zalrevan.dialer.rinsuke.main.flick.MainFlickActivity;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.SMS;
import jp.zalrevan.dialer.rinsuke.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Index of the page the dialer's ViewPager shows; a test reads it to learn which group's page
     * is open.
     */
    private static int page(Activity dialer) {
        return ((ViewPager) dialer.findViewById(R.id.viewPagerId)).getCurrentItem();
    }

    /**
     * Group titles in the order queryGroup returns them. Each slot is filled at its cursor
     * position, so the array shows the stored order and can check moves and renames. It is empty
     * when there are no groups, and the cursor is closed before returning.
     */
    private static String[] titles() {
        Cursor cursor = DialerDBAccessor.queryGroup(app());
        String[] titles = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            titles[cursor.getPosition()] = DialerDBAccessor.getGroup(cursor).title;
        }
        cursor.close();
        return titles;
    }

    @Test
    public void addGroupFromTheDialerOpensItsPageUpToTheFreeLimit() {
        Activity dialer = launch();

        // The launch seeded one group, so the add menu makes two: the pager gets a second page and
        // turns to it at index 1.
        clickMenu(dialer, R.string.menu_add_group);
        assertEquals(2, DialerDBAccessor.getGroupCount(app()));
        assertEquals(2, ((ViewPager) dialer.findViewById(R.id.viewPagerId)).getAdapter().getCount());
        assertEquals(1, page(dialer));

        // With the flag false, a third group is refused. The count stays at 2 and the over-limit
        // toast shows, so the free limit here is two groups.
        RinsukeApplication.mPaidVersion = false;
        clickMenu(dialer, R.string.menu_add_group);
        assertEquals(2, DialerDBAccessor.getGroupCount(app()));
        assertEquals(app().getString(R.string.toast_over_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteGroupTakesItsPanelsRowsAndImagesAfterTheConfirm() throws Exception {
        // keep is inserted first, and gone gets a mail panel (mode 2) and an SMS panel (mode 4),
        // each with its detail row. gone's mail panel also gets an image file.
        long keep = DialerDBAccessor.insertGroupAndDialer(app());
        long gone = DialerDBAccessor.insertGroupAndDialer(app());
        Email email = new Email();
        email.sendTo = "a@example.com";
        long emailId = ContentUris.parseId(DialerDBAccessor.insertEmail(app(), email));
        long mail = panel(gone, 2, "mail", "a@example.com", emailId);
        SMS sms = new SMS();
        sms.sendTo = "0123";
        long smsId = ContentUris.parseId(DialerDBAccessor.insertSMS(app(), sms));
        panel(gone, 4, "sms", "0123", smsId);
        File image = new File(app().getFilesDir(), "7");
        image.createNewFile();
        Screens.image(mail, image.getPath());
        Activity dialer = launch();
        ((ViewPager) dialer.findViewById(R.id.viewPagerId)).setCurrentItem(1);
        // Page 1 is gone, the second group inserted, so the delete menu acts on it and not on
        // keep.
        idle();

        clickMenu(dialer, R.string.menu_delete_group);
        // The delete only goes on from the confirm dialog, so its positive button is pressed here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After the delete the flick screen is started again, and gone's group row is already
        // absent.
        assertEquals(MainFlickActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        assertNull(DialerDBAccessor.getGroup(app(), gone));
        // The panels, their rows and files go on a thread of their own, panels last.
        for (int i = 0; i < 100 && DialerDBAccessor.getDialer(app(), mail) != null; i++) {
            Thread.sleep(50);
        }
        // The loop waits up to 100 × 50 ms, about five seconds, for the mail panel row to
        // disappear. Panels go last, so once it is gone the detail rows and the image checked
        // below should be gone too.
        assertNull(DialerDBAccessor.getDialer(app(), mail));
        assertEquals(0, DialerDBAccessor.queryDialer(app(), gone, 0).getCount());
        assertNull(DialerDBAccessor.getEmail(app(), emailId));
        assertNull(DialerDBAccessor.getSMS(app(), smsId));
        assertFalse(image.exists());
        // With gone removed, keep is the top group again.
        assertEquals(keep, DialerDBAccessor.getGroupTop(app()).id.longValue());

        // With one group left, the delete is refused after the confirm: the count stays 1 and the
        // minimum-group toast shows.
        clickMenu(launch(), R.string.menu_delete_group);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, DialerDBAccessor.getGroupCount(app()));
        assertEquals(app().getString(R.string.toast_minimum_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectGroupJumpsToItsPage() {
        DialerDBAccessor.insertGroupAndDialer(app());
        DialerDBAccessor.insertGroupAndDialer(app());
        Activity dialer = launch();

        clickMenu(dialer, R.string.menu_select_group);
        Activity chooser = next(dialer);
        tap((ListView) chooser.findViewById(R.id.listViewId), 1);
        // The chooser's row 1 is the second group, and handing its result back to the dialer turns
        // the pager to page 1.
        returnResult(dialer, chooser);

        assertEquals(1, page(dialer));
    }

    @Test
    public void groupListCountsPanelsAndOpensTheTappedGroup() {
        // This setting makes launch() open the group list instead of the dialer.
        Screens.setting(R.string.pref_use_group_key, true);
        DialerDBAccessor.insertGroupAndDialer(app());
        long second = DialerDBAccessor.insertGroupAndDialer(app());
        panel(second, 1, "phone", "0123", 0);
        panel(second, 0, "", null, 0);

        Activity groups = launch();
        ListView list = (ListView) groups.findViewById(R.id.listViewId);
        assertEquals("Group 1", ((TextView) list.getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        // Row 1 shows a count of "1" though the group holds a phone panel and a blank mode-0
        // panel, so the blank one is left out of the count.
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.countText)).getText().toString());

        tap(list, 1);
        Activity dialer = next(groups);
        assertEquals(second, dialer.getIntent().getLongExtra("EXTRA_GROUP_ID", 0));
        // A tap opens the dialer with the tapped group's id and finishes the list.
        assertTrue(groups.isFinishing());

        // With the group screen on, Back on the dialer returns to the list.
        dialer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the dialer starts the group list again and finishes the dialer.
        assertEquals(GroupActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialer.isFinishing());
    }

    @Test
    public void renameSavesOnOkOnly() {
        Screens.setting(R.string.pref_use_group_key, true);
        DialerDBAccessor.insertGroupAndDialer(app());
        Activity groups = launch();
        ListView list = (ListView) groups.findViewById(R.id.listViewId);

        assertTrue(contextMenu(list, 0, R.string.ctx_menu_edit));
        Activity rename = next(groups);
        assertTrue(rename instanceof GroupNameDialog);
        ((EditText) rename.findViewById(R.id.group_name_edit)).setText("Family");
        rename.findViewById(R.id.group_name_cancel).performClick();
        // Cancel leaves the stored title unchanged even though the field was edited.
        assertEquals("Group 0", titles()[0]);

        assertTrue(contextMenu(list, 0, R.string.ctx_menu_edit));
        rename = next(groups);
        ((EditText) rename.findViewById(R.id.group_name_edit)).setText("Family");
        // Only OK writes the edited name to the group row.
        rename.findViewById(R.id.group_name_ok).performClick();
        assertEquals("Family", titles()[0]);
    }

    @Test
    public void moveUpAndDownStopAtTheEnds() {
        Screens.setting(R.string.pref_use_group_key, true);
        for (int i = 0; i < 3; i++) {
            DialerDBAccessor.insertGroupAndDialer(app());
        }
        Activity groups = launch();
        ListView list = (ListView) groups.findViewById(R.id.listViewId);

        contextMenu(list, 0, R.string.ctx_menu_move_up);
        contextMenu(list, 2, R.string.ctx_menu_move_down);
        // Moving the top row up and the bottom row down change nothing.
        assertEquals("Group 0,Group 1,Group 2", String.join(",", titles()));

        contextMenu(list, 1, R.string.ctx_menu_move_up);
        // Row 1 moved up swaps with row 0. Then the new row 1, "Group 0", moved down swaps with
        // row 2, giving "Group 1,Group 2,Group 0".
        assertEquals("Group 1,Group 0,Group 2", String.join(",", titles()));
        contextMenu(list, 1, R.string.ctx_menu_move_down);
        assertEquals("Group 1,Group 2,Group 0", String.join(",", titles()));
    }

    @Test
    public void listMenusAddDeleteAndOpenSettings() {
        Screens.setting(R.string.pref_use_group_key, true);
        DialerDBAccessor.insertGroupAndDialer(app());
        Activity groups = launch();
        ListView list = (ListView) groups.findViewById(R.id.listViewId);

        clickMenu(groups, R.string.menu_add_group);
        // The new group's row is stored at once.
        assertEquals("Group 0,Group 1", String.join(",", titles()));
        // The list adapter only shows the new row after idle().
        idle();
        assertEquals(2, list.getAdapter().getCount());

        contextMenu(list, 0, R.string.ctx_menu_delete);
        // The delete from the list's context menu takes effect at once, with no confirm step.
        assertEquals("Group 1", String.join(",", titles()));

        clickMenu(groups, R.string.menu_setting);
        Intent settings = shadowOf(groups).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void flicksOnTheListShowAndHideTheActionBar() {
        Screens.setting(R.string.pref_use_group_key, true);
        // With the action bar setting off, the group list opens with the bar hidden.
        Screens.setting(R.string.pref_show_actionbar_key, false);
        Activity groups = launch();
        assertFalse(groups.getActionBar().isShowing());

        Screens.drag(groups.findViewById(R.id.listViewId), 100, 250);
        assertTrue(groups.getActionBar().isShowing());
        // A drag shows the bar, and after 3 s of main-looper time it hides again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(groups.getActionBar().isShowing());
    }
}
