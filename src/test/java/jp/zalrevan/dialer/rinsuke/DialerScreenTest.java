/*
 * Checks the main dialer screen: one pager page per group with an optional title strip, and an
 * action-bar list that filters every page by kind. It also checks that flicks show and hide a bar
 * that starts hidden, that the add-panel menu still works after the screen is recreated, that the
 * history button opens its screen, and whether the add tile appears. Settings are changed through
 * Screens.setting and checked on a new launch.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.clickMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.grid;
import static jp.zalrevan.dialer.rinsuke.Screens.idle;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.zalrevan.dialer.rinsuke.main.EntranceActivity;
import jp.zalrevan.dialer.rinsuke.main.ModeSelectDialog;
import jp.zalrevan.dialer.rinsuke.main.flick.ActionBarMagic;
import jp.zalrevan.dialer.rinsuke.main.flick.MainFlickActivity;
import jp.zalrevan.dialer.rinsuke.main.history.HistoryActivity;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

@RunWith(RobolectricTestRunner.class)
public class DialerScreenTest {

    @Test
    public void eachGroupIsAPageWithItsTitle() {
        // Two groups give two pages.
        DialerDBAccessor.insertGroupAndDialer(app());
        DialerDBAccessor.insertGroupAndDialer(app());

        Activity dialer = launch();
        ViewPager pager = (ViewPager) dialer.findViewById(R.id.viewPagerId);
        assertEquals(2, pager.getAdapter().getCount());
        // The second page is titled Group 1, and the title strip shows by default.
        assertEquals("Group 1", pager.getAdapter().getPageTitle(1));
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.pagerTilteStripId).getVisibility());

        Screens.setting(R.string.pref_show_title_key, false);
        // With the title setting off, a new launch removes the strip from layout (GONE rather than
        // INVISIBLE).
        assertEquals(View.GONE, launch().findViewById(R.id.pagerTilteStripId).getVisibility());
    }

    @Test
    public void actionBarListFiltersEveryPage() {
        long[] groups = new long[3];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = DialerDBAccessor.insertGroupAndDialer(app());
            // Each of the three groups gets one kind-1 panel and one kind-3 panel.
            panel(groups[i], 1, "phone" + i, "012" + i, 0);
            panel(groups[i], 3, "share" + i, "text", 0);
        }
        // The default group decides which page opens first, here the third.
        SettingsAccessor.setDefaultGroupId(app(), groups[2]);

        Activity dialer = launch();
        // Three tiles on page 2 are the two panels plus the add tile, as in the last test, where
        // one panel gives two tiles.
        assertEquals(3, grid(dialer, 2).getAdapter().getCount());

        // Positions are those of the list: All, Phone, Mail, SMS, Share, Apps. The screen opened on
        // page 3; a filtered page, and one first built after the choice, hold only that kind.
        dialer.getActionBar().setSelectedNavigationItem(1);
        // idle lets the filter change reach the pages before their counts are read.
        idle();
        GridView grid = grid(dialer, 2);
        // One tile, phone2, so the filtered grid also leaves out the add tile.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("phone2", DialerDBAccessor.getDialerAtPosition(
                ((CursorAdapter) grid.getAdapter()).getCursor(), 0).title);
        ((ViewPager) dialer.findViewById(R.id.viewPagerId)).setCurrentItem(0);
        idle();
        assertEquals(1, grid(dialer, 0).getAdapter().getCount());
    }

    @Test
    public void flicksShowAndHideTheActionBar() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        // Fourteen panels are inserted into the single group.
        for (int i = 0; i < 14; i++) {
            panel(group, 1, "p" + i, "0" + i, 0);
        }
        Screens.setting(R.string.pref_show_actionbar_key, false);
        Activity dialer = launch();
        // With the show-actionbar setting off, the bar starts hidden.
        assertFalse(dialer.getActionBar().isShowing());
        // The page is full of panels, so each flick starts on one.
        View page = dialer.findViewById(R.id.viewPagerId);

        // Dragging from 250 to 400 is a downward move, and it brings the bar up.
        Screens.drag(page, 250, 400);
        assertTrue(dialer.getActionBar().isShowing());
        // After three seconds of idle time the bar has hidden again on its own timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialer.getActionBar().isShowing());

        Screens.drag(page, 250, 400);
        // A touch on the bar stops its timer; an upward flick then hides it.
        List<ViewGroup> bars = ActionBarMagic.findViewsWithClassName(dialer.getWindow().getDecorView(),
                "com.android.internal.widget.ActionBarContainer");
        ViewGroup bar = bars.get(0);
        // A drag from 5 to 5 is a touch with no movement on the bar's last child, enough to stop
        // the timer.
        Screens.drag(bar.getChildAt(bar.getChildCount() - 1), 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dialer.getActionBar().isShowing());
        // The upward drag from 400 to 250 hides the bar at once, even though its timer was
        // stopped.
        Screens.drag(page, 400, 250);
        assertFalse(dialer.getActionBar().isShowing());
    }

    @Test
    public void recreatedScreenStillAddsAPanelFromTheMenu() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        // The intent EntranceActivity starts is reused, so MainFlickActivity gets the same extras
        // as on a real launch.
        Intent open = shadowOf(Robolectric.buildActivity(EntranceActivity.class).setup().get())
                .getNextStartedActivity();
        ActivityController<MainFlickActivity> screen =
                Robolectric.buildActivity(MainFlickActivity.class, open).setup();

        // The screen is recreated before the click, so the menu is exercised on the new instance.
        screen.recreate();
        idle();
        clickMenu(screen.get(), R.string.menu_add_panel);
        assertEquals(ModeSelectDialog.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The count stays at the 1 left by insertGroupAndDialer, so the menu item only opens the
        // chooser and adds no row itself.
        assertEquals(1, DialerDBAccessor.getDialerCount(app(), group, true));
    }

    @Test
    public void historyButtonOpensHistoryUnlessSwitchedOff() {
        Activity dialer = launch();
        dialer.findViewById(R.id.historyBtn).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

        Screens.setting(R.string.pref_show_history_btn_key, false);
        // With the history setting off, the button is removed from layout.
        assertEquals(View.GONE, launch().findViewById(R.id.historyBtn).getVisibility());
    }

    @Test
    public void hideAddButtonLeavesTheAddTileOut() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        panel(group, 1, "phone", "0123", 0);
        // One panel plus the add tile gives two tiles.
        assertEquals(2, grid(launch(), 0).getAdapter().getCount());

        Screens.setting(R.string.pref_hide_add_button_key, true);
        // With the add button hidden, only the panel remains.
        assertEquals(1, grid(launch(), 0).getAdapter().getCount());
    }
}
