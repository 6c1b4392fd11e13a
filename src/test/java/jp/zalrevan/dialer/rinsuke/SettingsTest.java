/*
 * Drives the settings screens as a person would, through the helpers in Screens. It checks both
 * the stored values that SettingsAccessor reads back and what newly launched dialer, history and
 * group screens show. Settings is always reached from the dialer's options menu; sub pages are
 * opened by tapping their row and taking the activity that row started. Chooser and colour screens
 * hand their result back with returnResult, and panels, groups and history rows are stored with
 * DialerDBAccessor first, so the lists have a row to check.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.clickMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.grid;
import static jp.zalrevan.dialer.rinsuke.Screens.idle;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.returnResult;
import static jp.zalrevan.dialer.rinsuke.Screens.tapRow;
import static jp.zalrevan.dialer.rinsuke.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.History;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings from the dialer's menu. */
    private static PreferenceActivity settings() {
        // launch returns the screen that EntranceActivity opened, whose menu holds the settings
        // item; next then starts the activity that item asked for.
        Activity dialer = launch();
        clickMenu(dialer, R.string.menu_setting);
        return (PreferenceActivity) next(dialer);
    }

    private static Preference preference(PreferenceActivity screen, int keyRes) {
        return screen.findPreference(screen.getString(keyRes));
    }

    /** Picks an entry of the list that the row opens. */
    private static void choose(PreferenceActivity screen, int keyRes, int entry) {
        tapRow(screen, keyRes);
        // The row opens a list dialog, and entry counts from 0 in that dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    /**
     * Each switch row is tapped once, and the assertions give each value after that tap. The last
     * one shows the boot-screen row is disabled once group use is on.
     */
    @Test
    public void sevenSwitchesChangeWhatTheScreensRead() {
        PreferenceActivity screen = settings();
        tapRow(screen, R.string.pref_use_group_key);
        tapRow(screen, R.string.pref_show_title_key);
        tapRow(screen, R.string.pref_one_tap_dial_key);
        tapRow(screen, R.string.pref_edit_before_call_key);
        tapRow(screen, R.string.pref_hide_add_button_key);
        tapRow(screen, R.string.pref_show_actionbar_key);
        tapRow(screen, R.string.pref_show_history_btn_key);

        assertTrue(SettingsAccessor.selectedUseGroupScreen(app()));
        assertFalse(SettingsAccessor.selectedShowGroupName(app()));
        assertTrue(SettingsAccessor.enableOneTapDial(app()));
        assertTrue(SettingsAccessor.enableUseEditCall(app()));
        assertTrue(SettingsAccessor.hideAddButton(app()));
        assertFalse(SettingsAccessor.showActionBar(app()));
        assertFalse(SettingsAccessor.showHistoryButton(app()));
        // The default group is not used while the group screen is on.
        assertFalse(preference(screen, R.string.pref_boot_screen_key).isEnabled());
    }

    @Test
    public void defaultGroupIsChosenAndShownAsTheSummary() {
        // Two groups are stored. Before any choice, the summary names the first; tapping position
        // 1 in the chooser picks the second, whose id must then be stored and whose name becomes
        // the summary.
        DialerDBAccessor.insertGroupAndDialer(app());
        long second = DialerDBAccessor.insertGroupAndDialer(app());
        PreferenceActivity screen = settings();
        assertEquals("Group 0", preference(screen, R.string.pref_boot_screen_key).getSummary());

        tapRow(screen, R.string.pref_boot_screen_key);
        Activity chooser = next(screen);
        tap((ListView) chooser.findViewById(R.id.listViewId), 1);
        // The chooser's result reaches the settings screen only when returnResult hands it over,
        // so the summary is read afterwards.
        returnResult(screen, chooser);

        assertEquals(second, SettingsAccessor.getDefaultGroupId(app()));
        assertEquals("Group 1", preference(screen, R.string.pref_boot_screen_key).getSummary());
    }

    /**
     * The about dialog's title joins the app name and the version on two lines.
     */
    @Test
    public void versionRowShowsTheAboutDialog() {
        PreferenceActivity screen = settings();
        tapRow(screen, R.string.pref_version_key);

        assertEquals("Rinsuke\n1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The background page enables only the row of the chosen type: colour at first, template after
     * type entry 3, then image after type entry 2. Each choice is checked on a fresh launch:
     * colour entry 2 puts the red drawable on the pager, the template puts its drawable on the
     * group list, and a gallery picture becomes the background image.
     */
    @Test
    public void backgroundTypeEnablesItsRowAndTheScreensShowIt() throws Exception {
        PreferenceActivity settings = settings();
        tapRow(settings, R.string.pref_background_page_key);
        PreferenceActivity screen = (PreferenceActivity) next(settings);
        assertTrue(preference(screen, R.string.pref_background_color_key).isEnabled());
        assertFalse(preference(screen, R.string.pref_background_image_key).isEnabled());

        choose(screen, R.string.pref_background_color_key, 2);
        assertEquals(R.drawable.background_red, shadowOf(launch().findViewById(R.id.viewPagerId).getBackground()).getCreatedFromResId());

        choose(screen, R.string.pref_background_type_key, 3);
        assertTrue(preference(screen, R.string.pref_background_template_key).isEnabled());
        assertFalse(preference(screen, R.string.pref_background_color_key).isEnabled());
        // The template is checked on the group list, so group use is switched on before the
        // launch.
        Screens.setting(R.string.pref_use_group_key, true);
        assertEquals(R.drawable.karakama_pink,
                shadowOf(launch().findViewById(R.id.listViewId).getBackground()).getCreatedFromResId());

        choose(screen, R.string.pref_background_type_key, 2);
        assertTrue(preference(screen, R.string.pref_background_image_key).isEnabled());
        File picked = new File(app().getCacheDir(), "wall.png");
        Uri photo = Rows.galleryPhoto(picked, 200, 300);
        // The permission is granted before the row is tapped, so the gallery is reached without a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(screen, R.string.pref_background_image_key);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // The gallery result carries the MediaStore URI that Rows answers with the file's path.
        // The stored path must therefore be that path, and the summary its file name.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(picked.getPath(), SettingsAccessor.getBackgroundImagePath(app()));
        assertEquals("wall.png", preference(screen, R.string.pref_background_image_key).getSummary());
        assertNotNull(((ImageView) launch().findViewById(R.id.backgroundImage)).getDrawable());
    }

    /**
     * A mode-1 panel and one history entry give the dialer grid and the history list a row each
     * whose text colour can be read.
     */
    @Test
    public void textColoursAreStoredUnderTheirKeysAndUsedByTheRows() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        panel(group, 1, "phone", "0123", 0);
        History called = new History();
        called.mode = 1;
        called.title = "phone";
        called.createdAt = 1L;
        DialerDBAccessor.insertHistory(app(), called);
        PreferenceActivity settings = settings();
        tapRow(settings, R.string.pref_textcolor_page_key);
        PreferenceActivity screen = (PreferenceActivity) next(settings);

        int[] keys = {R.string.pref_textcolor_title_key, R.string.pref_textcolor_sub_title_key,
                R.string.pref_textcolor_group_list_key, R.string.pref_textcolor_group_number_key};
        // Key i gets palette cell 4 + i: i = 0 touches cell 4, the first of the second row, for
        // the title, up to cell 7 for the group number. Each colour screen is confirmed with OK
        // and its result handed back.
        for (int i = 0; i < keys.length; i++) {
            tapRow(screen, keys[i]);
            Activity color = next(screen);
            // The palette's second row: red, amber, yellow, green.
            Screens.touchPalette(color, 4 + i);
            color.findViewById(R.id.editOk).performClick();
            returnResult(screen, color);
        }

        Activity dialer = launch();
        View panelRow = grid(dialer, 0).getChildAt(0);
        // The title colour shows on the panel's title and, below, on the history row's title; the
        // sub title colour shows on the panel's data text.
        assertEquals(0xFFFF0000, ((TextView) panelRow.findViewById(R.id.titleText)).getCurrentTextColor());
        assertEquals(0xFFFFCC00, ((TextView) panelRow.findViewById(R.id.dataText)).getCurrentTextColor());
        dialer.findViewById(R.id.historyBtn).performClick();
        Activity history = next(dialer);
        View historyRow = ((ListView) history.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals(0xFFFF0000, ((TextView) historyRow.findViewById(R.id.titleText)).getCurrentTextColor());
        // Group use is switched on so the next launch shows the group list, whose title takes the
        // group-list colour and whose count takes the group-number colour.
        Screens.setting(R.string.pref_use_group_key, true);
        View groupRow = ((ListView) launch().findViewById(R.id.listViewId)).getChildAt(0);
        assertEquals(0xFFFFFF00, ((TextView) groupRow.findViewById(R.id.titleText)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) groupRow.findViewById(R.id.countText)).getCurrentTextColor());
    }
}
