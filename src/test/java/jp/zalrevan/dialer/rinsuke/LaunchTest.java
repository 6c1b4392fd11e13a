/*
 * Checks where a launch goes. An empty database is seeded with one group, "Group 0", holding a
 * single panel with the footer flag on, and the flick dialer opens on that group's id. With the
 * group screen setting on, the group list opens instead. A default group id in settings picks the
 * group that opens, and an id with no matching group falls back to the top group.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zalrevan.dialer.rinsuke.main.GroupActivity;
import jp.zalrevan.dialer.rinsuke.main.flick.MainFlickActivity;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void emptyDatabaseIsSeededAndItsGroupOpens() {
        Activity screen = launch();

        assertTrue(screen instanceof MainFlickActivity);
        Group group = DialerDBAccessor.getGroupTop(app());
        assertEquals("Group 0", group.title);
        assertEquals(1, DialerDBAccessor.getGroupCount(app()));
        // The -1 default tells a missing extra apart from a real group id.
        assertEquals(group.id.longValue(), screen.getIntent().getLongExtra("EXTRA_GROUP_ID", -1));
        Cursor panels = DialerDBAccessor.queryDialer(app(), group.id, 0);
        assertEquals(1, panels.getCount());
        assertEquals(Dialer.FLG_ON, DialerDBAccessor.getDialerAtPosition(panels, 0).footerFlg.intValue());
        panels.close();
    }

    @Test
    public void groupScreenSettingOpensTheGroupList() {
        Screens.setting(R.string.pref_use_group_key, true);

        assertTrue(launch() instanceof GroupActivity);
    }

    @Test
    public void defaultGroupOpensAndAMissingOneFallsBackToTheTop() {
        long top = DialerDBAccessor.insertGroupAndDialer(app());
        long second = DialerDBAccessor.insertGroupAndDialer(app());

        SettingsAccessor.setDefaultGroupId(app(), second);
        assertEquals(second, launch().getIntent().getLongExtra("EXTRA_GROUP_ID", -1));

        // Only two groups exist, so 999 matches no row and the top group opens instead.
        SettingsAccessor.setDefaultGroupId(app(), 999);
        assertEquals(top, launch().getIntent().getLongExtra("EXTRA_GROUP_ID", -1));
    }
}
