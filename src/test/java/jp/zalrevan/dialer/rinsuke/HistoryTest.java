/*
 * Checks the history screen. One group gets a mail, an SMS and an app panel, and each is tapped on
 * a fresh dialer launch so that three history rows exist. The history screen opened from the
 * dialer must list them newest first, label and icon the app row, and restart each stored action
 * on a tap. Each re-run adds a new row to the history.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.grid;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zalrevan.dialer.rinsuke.main.history.HistoryActivity;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Email;
import jp.zalrevan.dialer.rinsuke.provider.SMS;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNewestFirstAndATapOpensTheActionAgain() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        Email email = new Email();
        email.sendTo = "hanako@example.com";
        email.subject = "hello";
        panel(group, 2, "mail", email.sendTo, ContentUris.parseId(DialerDBAccessor.insertEmail(app(), email)));
        SMS sms = new SMS();
        sms.sendTo = "090-2222";
        sms.body = "on my way";
        panel(group, 4, "sms", sms.sendTo, ContentUris.parseId(DialerDBAccessor.insertSMS(app(), sms)));
        App camera = new App();
        camera.packageName = "com.example.camera";
        camera.activityName = "com.example.camera.Main";
        panel(group, 5, "camera", "", ContentUris.parseId(DialerDBAccessor.insertApp(app(), camera)));
        // Grid positions 0, 1 and 2 are tapped in that order, mail then SMS then camera, each on a
        // new dialer launch. That makes camera the newest history entry.
        for (int i = 0; i < 3; i++) {
            tap(grid(launch(), 0), i);
        }

        Activity dialer = launch();
        dialer.findViewById(R.id.historyBtn).performClick();
        Activity history = next(dialer);
        assertTrue(history instanceof HistoryActivity);
        ListView list = (ListView) history.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals("camera", text(newest, R.id.titleText));
        // An app row's date text starts with "App" and two spaces before the time.
        assertTrue(text(newest, R.id.datetimeText).startsWith("App  "));
        assertEquals(R.drawable.ic_history_app,
                shadowOf(((ImageView) newest.findViewById(R.id.eventImage)).getDrawable()).getCreatedFromResId());
        assertEquals("sms", text(list.getChildAt(1), R.id.titleText));
        assertEquals("mail", text(list.getChildAt(2), R.id.titleText));

        // Each action comes back from what the history row stored, and goes on top of the list.
        tap(list, 1);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals("smsto:090-2222", again.getDataString());
        assertEquals("on my way", again.getStringExtra("sms_body"));
        // The SMS re-run went on top, so the list is now SMS, camera, SMS, mail, and index 3 is
        // the mail row.
        tap(list, 3);
        again = shadowOf(history).getNextStartedActivity();
        assertEquals("mailto:hanako@example.com", again.getDataString());
        assertEquals("hello", again.getStringExtra(Intent.EXTRA_SUBJECT));
        // After the mail re-run the list is mail, SMS, camera, SMS, mail, so index 2 is the camera
        // row.
        tap(list, 2);
        again = shadowOf(history).getNextStartedActivity();
        assertEquals("com.example.camera.Main", again.getComponent().getClassName());
        // Three original taps plus three re-runs leave six history rows.
        assertEquals(6, DialerDBAccessor.countHistory(app()));
    }
}
