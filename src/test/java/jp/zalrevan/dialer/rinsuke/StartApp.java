/*
 * Robolectric test that launches the entrance activity, follows the intent it starts into
 * whichever activity that names, and lets the main looper run pending work. It then walks that
 * screen's decor view depth first, printing pager titles, list rows and grid panels, and draws the
 * same view into a PNG.
 */
package jp.zalrevan.dialer.rinsuke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.zalrevan.dialer.rinsuke.main.EntranceActivity;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

/**
 * Starts the app as the launcher does: EntranceActivity, then the screen it opens. Prints what
 * that screen shows and writes it to target/start.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // The shadow records the intent the entrance started; if none was started this is null and
        // the next line throws.
        Intent next = shadowOf(entrance).getNextStartedActivity();
        // The target class is resolved by reflection so the test follows whatever screen the
        // entrance chooses; asSubclass throws if it is not an Activity.
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent gives the screen the extras the entrance set.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // Runs tasks posted during setup so adapters and layout are filled before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen, root);

        // Width and height come from layout; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    /** Prints the group pages, the group rows and the panels found under the view. */
    private static void print(Activity screen, View view) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("group: " + pager.getAdapter().getPageTitle(i));
            }
        }
        // Only rows currently present as children are printed, and each must contain both text
        // views or findViewById returns null.
        if (view.getId() == R.id.listViewId) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.titleText);
                TextView count = (TextView) list.getChildAt(i).findViewById(R.id.countText);
                System.out.println("group: " + title.getText() + " (" + count.getText() + " panels)");
            }
        }
        if (view instanceof GridView) {
            ListAdapter adapter = ((GridView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // The cast relies on the grid's adapter returning a Cursor for each position.
                Dialer dialer = DialerDBAccessor.getDialer((Cursor) adapter.getItem(i));
                // A footerFlg of 1 marks the add tile, shown in place of a title.
                System.out.println("panel: " + (dialer.footerFlg == 1 ? "[add tile]" : dialer.title));
            }
        }
        // The checks above are independent, so a matched view is still descended into.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(screen, group.getChildAt(i));
            }
        }
    }
}
