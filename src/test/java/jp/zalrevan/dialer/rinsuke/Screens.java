package jp.zalrevan.dialer.rinsuke;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.zalrevan.dialer.rinsuke.main.EntranceActivity;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

/** What the tests do as a person on the phone: start screens, press menus, pass results back. */
final class Screens {

    private Screens() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setting(int keyRes, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(keyRes), value).commit();
    }

    /** Starts the app as the launcher does and returns the screen that EntranceActivity opens. */
    static Activity launch() {
        return next(Robolectric.buildActivity(EntranceActivity.class).setup().get());
    }

    /** Starts the activity of the intent and brings it to the front. */
    static Activity start(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the activity asked for last. */
    static Activity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the result that the child finished with back to the parent that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the row of a list or grid. */
    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the row of a preference, as a person does. */
    static void tapRow(PreferenceActivity screen, int keyRes) {
        ListView list = screen.getListView();
        Preference preference = screen.findPreference(screen.getString(keyRes));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                tap(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + screen.getString(keyRes));
    }

    /** Builds the activity's options menu and selects the item with the title. */
    static void clickMenu(Activity activity, int titleRes) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = find(menu, activity.getString(titleRes));
        assertNotNull("no menu item " + activity.getString(titleRes), item);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            SubMenu sub = item.getSubMenu();
            if (sub != null && find(sub, title) != null) {
                return find(sub, title);
            }
        }
        return null;
    }

    /** Long-presses the row and picks the context menu item with the title, as a person does. */
    static boolean contextMenu(AdapterView<?> list, int position, int titleRes) {
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        idle();
        return pick(titleRes);
    }

    /** Picks the item with the title from the menu that is showing. */
    static boolean pick(int titleRes) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        if (menu == null || !menu.isShowing()) {
            return false;
        }
        String title = app().getString(titleRes);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (title.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return true;
            }
        }
        menu.dismiss();
        return false;
    }

    /** The grid of a dialer page. */
    static GridView grid(Activity dialer, int page) {
        Fragment fragment = ((FragmentActivity) dialer).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPagerId + ":" + page);
        return (GridView) fragment.getView().findViewById(R.id.grid);
    }

    /** Moves a finger on the view from one height to another. */
    static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, toY, 0));
        idle();
    }

    /** Touches a cell, counted row by row, of EditColorActivity's palette of 4 columns. */
    static void touchPalette(Activity color, int cell) {
        View palette = ((ViewGroup) color.findViewById(R.id.childViewArea)).getChildAt(0);
        float size = palette.getMeasuredWidth() / 4f;
        long now = SystemClock.uptimeMillis();
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                size * (cell % 4 + 0.5f), size * (cell / 4 + 0.5f), 0));
    }

    /** Gives the stored panel the image file. */
    static void image(long panelId, String path) {
        Dialer dialer = DialerDBAccessor.getDialer(app(), panelId);
        dialer.imagePath = path;
        DialerDBAccessor.updateDialer(app(), dialer);
    }

    /** Stores a panel of the mode in the group and returns its id. */
    static long panel(long groupId, int mode, String title, String dispData, long detailId) {
        Dialer dialer = new Dialer();
        dialer.groupId = groupId;
        dialer.mode = mode;
        dialer.title = title;
        dialer.dispData = dispData;
        dialer.detailId = detailId;
        return ContentUris.parseId(DialerDBAccessor.insertDialer(app(), dialer));
    }
}
