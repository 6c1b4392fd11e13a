/*
 * Checks when the app's rate dialog appears on start, and what its three buttons do, by counting
 * launches and moving the stored first-launch time back. In the first test the dialog shows on the
 * tenth start once the first launch is 8 days back. Later brings it back on the next start, and
 * Rate opens the store page and stops it. In the second test, ten starts inside a week show
 * nothing and No thanks stops the asking.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /** The rate dialog that the last start showed, or null. */
    private static AlertDialog rateDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The title check keeps other dialogs that a start may show from counting as the rate
        // dialog.
        if (latest instanceof AlertDialog && latest.isShowing()
                && Screens.app().getString(R.string.rate_dialog_title).equals(
                        String.valueOf(shadowOf(latest).getTitle()))) {
            return (AlertDialog) latest;
        }
        return null;
    }

    /** Moves the first launch that the app keeps back by the days. */
    private static void firstLaunchDaysAgo(int days) {
        SharedPreferences prefs = Screens.app().getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next start reads the moved time.
        prefs.edit().putLong("first_launch", System.currentTimeMillis() - Duration.ofDays(days).toMillis()).commit();
    }

    private static Activity start() {
        // Clearing the latest dialog first means rateDialog sees only what this start shows.
        ShadowDialog.reset();
        return launch();
    }

    @Test
    public void askedOnceTenStartsAndSevenDaysAreReachedUntilRated() {
        for (int i = 0; i < 8; i++) {
            start();
        }
        firstLaunchDaysAgo(8);
        // Ninth start: the days are reached but the starts are not, so no dialog appears.
        start();
        assertNull(rateDialog());
        start();
        rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();

        // Later asks again on the next start; rate opens the store page and ends the asking.
        Activity dialer = start();
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent store = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=jp.zalrevan.dialer.rinsuke",
                store.getDataString());
        start();
        assertNull(rateDialog());
    }

    @Test
    public void tenStartsWithinAWeekAskNothingAndNoThanksEndsTheAsking() {
        for (int i = 0; i < 10; i++) {
            start();
            assertNull(rateDialog());
        }
        firstLaunchDaysAgo(7);
        start();
        rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        start();
        assertNull(rateDialog());
    }
}
