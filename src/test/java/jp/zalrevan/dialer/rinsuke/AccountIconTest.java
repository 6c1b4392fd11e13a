/*
 * Drives the account-icon screen under Robolectric. Before each test a local HTTP server starts
 * and becomes the HTTP proxy, AsyncTask work is set to run at once, and one panel is seeded in a
 * new group. Tests reach the icon screen through the grid's edit menu and then the editor's image
 * menu. They check that a fetched icon becomes the saved panel image, that an empty account or no
 * network fetches nothing, and that a screen recreated during a download still gets its own icon.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.zalrevan.dialer.rinsuke.icon.TwitterIconActivity;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import stubs.IconServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountIconTest {

    private HttpServer mService;
    private long mPanel;

    @Before
    public void startTheIconService() throws Exception {
        // The proxy properties below send the app's plain HTTP requests to this server whatever
        // host they name; the port is read back from the server's bound address.
        mService = IconServiceStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(mService.getAddress().getPort()));
        // With AsyncTask work run on the calling thread, a click on the get button has finished
        // its download by the time performClick returns; the third test swaps this for an executor
        // that only queues.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The panel is kind 1, titled Hanako with number 090-1111, and is the first tile of page
        // 0, which openAccountIcon edits.
        mPanel = panel(DialerDBAccessor.insertGroupAndDialer(app()), 1, "Hanako", "090-1111", 0);
    }

    @After
    public void stopTheIconService() {
        // The proxy properties are cleared before the server stops, so later tests in the same JVM
        // do not send HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mService.stop(0);
    }

    /** Opens the account-icon screen from the image menu of the panel's editor. */
    private static Activity[] openAccountIcon() {
        Activity dialer = launch();
        // Each menu step asserts that its item was found, so a missing entry fails here rather
        // than as a later null view.
        assertTrue(contextMenu(grid(dialer, 0), 0, R.string.ctx_menu_edit));
        Activity editor = next(dialer);
        editor.findViewById(R.id.imageChangeBtn).performClick();
        assertTrue(pick(R.string.image_from_twitter));
        Activity icon = next(editor);
        assertTrue(icon instanceof TwitterIconActivity);
        // The editor is returned as well, because the icon screen's result has to reach it before
        // its OK can save the image.
        return new Activity[] {editor, icon};
    }

    private static void get(Activity icon, String account) {
        ((EditText) icon.findViewById(R.id.editTwitter)).setText(account);
        icon.findViewById(R.id.iconGetBtn).performClick();
        idle();
    }

    @Test
    public void fetchedIconBecomesThePanelImage() {
        Activity[] screens = openAccountIcon();
        Activity icon = screens[1];

        get(icon, "hanako");
        ImageView shown = (ImageView) icon.findViewById(R.id.twitterIconId);
        // A width of 73 marks the image served for this account; the same width is checked again
        // after saving, which shows the stored file holds that image at its served size.
        assertEquals(73, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        icon.findViewById(R.id.twitterOk).performClick();
        // The editor only sees the new image once this result is handed back; its OK then writes
        // the panel row.
        returnResult(screens[0], icon);
        screens[0].findViewById(R.id.editOk).performClick();

        // The saved panel's imagePath names a file that decodes to the fetched image.
        String saved = DialerDBAccessor.getDialer(app(), mPanel).imagePath;
        assertEquals(73, BitmapFactory.decodeFile(saved).getWidth());
    }

    @Test
    public void emptyAccountOrNoNetworkFetchesNothing() {
        Activity icon = openAccountIcon()[1];
        // This is the file a fetch leaves behind, so its absence shows no download was stored.
        File fetched = new File(app().getDir("tmp", Context.MODE_PRIVATE), "twitter_icon.png");

        get(icon, "");
        assertFalse(fetched.exists());

        ConnectivityManager connectivity =
                (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, a request for a valid account must also store nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        get(icon, "hanako");
        assertFalse(fetched.exists());

        icon.findViewById(R.id.twitterOk).performClick();
        // Pressing OK with nothing fetched ends the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(icon).getResultCode());
    }

    @Test
    public void screenRecreatedDuringADownloadFetchesForItself() {
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are only added to this list instead of running, so the first request is still
        // pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<TwitterIconActivity> controller =
                Robolectric.buildActivity(TwitterIconActivity.class).setup();
        get(controller.get(), "hanako");

        // recreate destroys the shown instance and builds a new one, so the first request now
        // belongs to an instance that is gone.
        controller.recreate();
        Activity icon = controller.get();
        get(icon, "hanako");
        // Both queued downloads run in the order they were queued, the old instance's first; the
        // new instance must still end up with its own icon.
        for (Runnable download : downloads) {
            download.run();
        }
        idle();
        icon.findViewById(R.id.twitterOk).performClick();

        // RESULT_OK shows the new instance held an image when its OK was pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());
    }
}
