/*
 * Tests panel operations on the flick dialer. The add tile and the add menu store a blank panel
 * and ask for its kind, the free version stops at six panels a group, and the palette sets a panel
 * color. Delete removes a panel with its detail row and image. The exchange screen marks a panel
 * and swaps it with the next one tapped, and the change-group screen moves a panel only when a
 * group is chosen. Each test seeds rows with DialerDBAccessor and checks them after driving the
 * screens.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.clickMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.contextMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.grid;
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
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.zalrevan.dialer.rinsuke.application.RinsukeApplication;
import jp.zalrevan.dialer.rinsuke.custom.CheckableLinearLayout;
import jp.zalrevan.dialer.rinsuke.main.ModeSelectDialog;
import jp.zalrevan.dialer.rinsuke.main.function.ChangeGroupActivity;
import jp.zalrevan.dialer.rinsuke.main.function.ExchangePositionActivity;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.SMS;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @Test
    public void addTileAndMenuStoreABlankPanelAndAskForItsKind() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        Activity dialer = launch();

        // With no panels yet, position 0 of page 0 is the add tile.
        tap(grid(dialer, 0), 0);
        Intent ask = shadowOf(dialer).getNextStartedActivity();
        assertEquals(ModeSelectDialog.class.getName(), ask.getComponent().getClassName());
        // The blank panel is stored before the dialog opens, in the shown group with mode 0, and
        // its id travels in the intent.
        Dialer blank = DialerDBAccessor.getDialer(app(), ask.getLongExtra("EXTRA_RECORD_ID", 0));
        assertEquals(group, blank.groupId.longValue());
        assertEquals(0, blank.mode.intValue());

        clickMenu(dialer, R.string.menu_add_panel);
        assertEquals(ModeSelectDialog.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        // The add menu does the same, so the group now has two blank panels.
        assertEquals(2, DialerDBAccessor.getDialerCount(app(), group, true));
    }

    @Test
    public void freeVersionStopsAtSixPanelsAGroup() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        for (int i = 0; i < 6; i++) {
            panel(group, 1, "p" + i, "0" + i, 0);
        }
        Activity dialer = launch();
        // The free limit is switched on only after launch.
        RinsukeApplication.mPaidVersion = false;

        clickMenu(dialer, R.string.menu_add_panel);
        assertEquals(6, DialerDBAccessor.getDialerCount(app(), group, true));
        assertEquals(app().getString(R.string.toast_over_unit), ShadowToast.getTextOfLatestToast());
        // At six panels the add is refused with a toast, and no dialog is started.
        assertNull(shadowOf(dialer).getNextStartedActivity());
    }

    @Test
    public void colorFromThePaletteIsStoredOnThePanel() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        long id = panel(group, 1, "phone", "0123", 0);
        Activity dialer = launch();

        // Position 0 is the only panel, the phone panel.
        assertTrue(contextMenu(grid(dialer, 0), 0, R.string.ctx_menu_color));
        Activity color = next(dialer);
        // The second cell of the palette's first row is grey 0xFF808080.
        Screens.touchPalette(color, 1);
        color.findViewById(R.id.editOk).performClick();
        returnResult(dialer, color);

        assertEquals(0xFF808080, DialerDBAccessor.getDialer(app(), id).color.intValue());
    }

    @Test
    public void deleteRemovesThePanelWithItsDetailRowAndImage() throws Exception {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        Email email = new Email();
        email.sendTo = "a@example.com";
        long mailId = panel(group, 2, "mail", "a@example.com",
                ContentUris.parseId(DialerDBAccessor.insertEmail(app(), email)));
        SMS sms = new SMS();
        sms.sendTo = "0123";
        long smsId = panel(group, 4, "sms", "0123", ContentUris.parseId(DialerDBAccessor.insertSMS(app(), sms)));
        App target = new App();
        target.packageName = "com.example";
        long appId = panel(group, 5, "app", "", ContentUris.parseId(DialerDBAccessor.insertApp(app(), target)));
        File image = new File(app().getFilesDir(), "image");
        image.createNewFile();
        Screens.image(mailId, image.getPath());
        Activity dialer = launch();

        // Each delete takes position 0, and the next panel moves up into it, so the ids are
        // deleted in insertion order. The row is read first so its mode and detailId are known
        // after it is gone.
        for (long id : new long[] {mailId, smsId, appId}) {
            Dialer gone = DialerDBAccessor.getDialer(app(), id);
            assertTrue(contextMenu(grid(dialer, 0), 0, R.string.ctx_menu_delete));
            assertNull(DialerDBAccessor.getDialer(app(), id));
            // Mode 2 points to an Email row, 4 to an SMS row and 5 to an App row, and that detail
            // row must be removed too.
            assertNull(gone.mode == 2 ? DialerDBAccessor.getEmail(app(), gone.detailId)
                    : gone.mode == 4 ? DialerDBAccessor.getSMS(app(), gone.detailId)
                    : DialerDBAccessor.getApp(app(), gone.detailId));
        }
        // The image belonged to the mail panel and is removed with it.
        assertFalse(image.exists());
    }

    @Test
    public void exchangeMarksAPanelAndSwapsItWithTheNextOne() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        long first = panel(group, 1, "first", "01", 0);
        long second = panel(group, 3, "second", "text", 0);
        Activity dialer = launch();
        clickMenu(dialer, R.string.menu_move_panels_exchange);
        Activity exchange = next(dialer);
        assertTrue(exchange instanceof ExchangePositionActivity);
        GridView grid = (GridView) exchange.findViewById(R.id.gridview);

        // The mark shows on the panel that is tapped, also when its row is drawn again, and a
        // second tap on it clears it.
        tap(grid, 0);
        // getView is called with no view to reuse, so the mark shown comes from the screen's own
        // state and not from an old row.
        assertTrue(((CheckableLinearLayout) grid.getAdapter().getView(0, null, grid)).isChecked());
        tap(grid, 0);
        assertFalse(((CheckableLinearLayout) grid.getAdapter().getView(0, null, grid)).isChecked());
        // The add tile cannot be picked.
        tap(grid, 2);
        assertFalse(((CheckableLinearLayout) grid.getAdapter().getView(2, null, grid)).isChecked());

        tap(grid, 0);
        tap(grid, 1);
        // The swap moves contents between the rows and keeps their ids: first's row now holds
        // second's title and mode 3.
        assertEquals("second", DialerDBAccessor.getDialer(app(), first).title);
        assertEquals(3, DialerDBAccessor.getDialer(app(), first).mode.intValue());
        assertEquals("first", DialerDBAccessor.getDialer(app(), second).title);
        // After a swap the mark is cleared.
        assertFalse(((CheckableLinearLayout) grid.getAdapter().getView(0, null, grid)).isChecked());
    }

    @Test
    public void panelMovesToTheGroupChosenAndNothingElseMoves() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        long other = DialerDBAccessor.insertGroupAndDialer(app());
        long id = panel(group, 1, "phone", "0123", 0);
        Activity dialer = launch();
        clickMenu(dialer, R.string.menu_move_panels_group);
        Activity change = next(dialer);
        assertTrue(change instanceof ChangeGroupActivity);
        GridView grid = (GridView) change.findViewById(R.id.gridview);

        tap(grid, 1);
        // Position 1 is the add tile, so tapping it starts no chooser.
        assertNull("the add tile is not moved", shadowOf(change).peekNextStartedActivity());

        tap(grid, 0);
        Activity chooser = next(change);
        // Finishing the chooser without a pick returns no group, so the panel stays where it was.
        chooser.finish();
        returnResult(change, chooser);
        assertEquals(group, DialerDBAccessor.getDialer(app(), id).groupId.longValue());

        tap(grid, 0);
        chooser = next(change);
        ((AdapterView<?>) chooser.findViewById(R.id.listViewId)).performItemClick(null, 1, 0);
        returnResult(change, chooser);
        assertEquals(other, DialerDBAccessor.getDialer(app(), id).groupId.longValue());
    }
}
