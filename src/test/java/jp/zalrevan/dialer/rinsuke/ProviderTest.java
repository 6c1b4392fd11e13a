/*
 * Exercises the app's content provider through the application's ContentResolver, and its database
 * helper directly. One test runs insert, query, update and delete on each of the six table URIs,
 * both on the collection and on a single row. Another checks that unknown URIs and inserts on a
 * row URI throw IllegalArgumentException. A third builds databases of schema versions 1 to 3 by
 * hand and checks that opening them with DialerDBOpenHelper adds the tables they lack; the last
 * checks which panels and App rows go when a package is removed.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.DialerContentProvider;
import jp.zalrevan.dialer.rinsuke.provider.DialerDB;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /** Each table with a text column to write. */
    private static final Object[][] TABLES = {
            {DialerDB.DialerColumns.CONTENT_URI, "title"},
            {DialerDB.EmailColumns.CONTENT_URI, "send_to"},
            {DialerDB.GroupColumns.CONTENT_URI, "title"},
            {DialerDB.SMSColumns.CONTENT_URI, "send_to"},
            {DialerDB.AppColumns.CONTENT_URI, "app_name"},
            {DialerDB.HistoryColumns.CONTENT_URI, "disp_data"},
    };

    /**
     * Reads the column from the first row the URI answers, or returns null when there is none; on
     * a row URI that is the row itself. The cursor is closed before returning.
     */
    private static String read(ContentResolver resolver, Uri uri, String column) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * Counts every row the URI answers, with no selection, and closes the cursor.
     */
    private static int count(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Two rows per table let the collection-wide calls tell one row from two: the count after
     * inserting is 2, an update by row URI changes 1, an update on the collection with no
     * selection changes 2, and two single deletes leave 0, which also shows the table started
     * empty.
     */
    @Test
    public void eachTableTakesInsertQueryUpdateAndDeleteByCollectionAndById() {
        ContentResolver resolver = app().getContentResolver();
        for (Object[] table : TABLES) {
            Uri collection = (Uri) table[0];
            String column = (String) table[1];
            ContentValues values = new ContentValues();
            values.put(column, "first");
            Uri row = resolver.insert(collection, values);
            values.put(column, "second");
            // The same ContentValues is reused; putting the column again replaces "first", so the
            // second row holds "second".
            long other = ContentUris.parseId(resolver.insert(collection, values));

            // The URI that insert returns must be the collection URI with the new id appended,
            // e.g. ending in /7 for id 7.
            assertEquals(collection + "/" + ContentUris.parseId(row), row.toString());
            assertEquals("first", read(resolver, row, column));
            assertEquals(2, count(resolver, collection));

            values.put(column, "changed");
            assertEquals(1, resolver.update(row, values, null, null));
            assertEquals("changed", read(resolver, row, column));
            values.put(column, "both");
            assertEquals(2, resolver.update(collection, values, null, null));
            // The other row is read here so the collection update is seen to reach a row that the
            // row update did not touch.
            assertEquals("both", read(resolver, ContentUris.withAppendedId(collection, other), column));

            assertEquals(1, resolver.delete(row, null, null));
            // The second delete goes through the collection URI with the id passed as a selection
            // argument rather than in the path.
            assertEquals(1, resolver.delete(collection, "_id = ?", new String[] {Long.toString(other)}));
            assertEquals(0, count(resolver, collection));
        }
    }

    /**
     * The third call shows that a row URI which query accepts is still refused for insert.
     */
    @Test
    public void unknownUrisAndInsertsOnARowAreRefused() {
        ContentResolver resolver = app().getContentResolver();
        Uri unknown = Uri.parse("content://" + DialerContentProvider.AUTHORITY + "/unknown");
        ContentValues values = new ContentValues();
        values.put("title", "x");
        // Each call is wrapped in a lambda so that it runs inside the try below and its exception
        // is caught one call at a time.
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, values),
                () -> resolver.insert(ContentUris.withAppendedId(DialerDB.DialerColumns.CONTENT_URI, 1), values),
                () -> resolver.update(unknown, values, null, null),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.getType(unknown),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the catch for IllegalArgumentException does
                // not take, so a call that returns or throws anything else fails the test.
                fail("refused nothing");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    /**
     * For each version 1 to 3, a database is built as that version would have left it: t_dialer,
     * t_email and t_group always, t_sms from 2, t_app from 3, t_history never. Opening it through
     * the helper must end with all three later tables present.
     */
    @Test
    public void olderDatabasesGetTheTablesTheyLack() {
        String[] tables = {"t_sms", "t_app", "t_history"};
        for (int version = 1; version <= 3; version++) {
            // Deleting first makes each round start from an empty file; otherwise the tables that
            // the previous round's upgrade added would already be there.
            app().deleteDatabase(DialerDBOpenHelper.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                    app().getDatabasePath(DialerDBOpenHelper.DATABASE_NAME), null);
            old.execSQL("CREATE TABLE t_dialer (_id INTEGER PRIMARY KEY, mode TEXT, detail_id INTEGER, title TEXT,"
                    + " disp_data TEXT, image_path TEXT, color INTEGER, group_id INTEGER, footer_flg INTEGER DEFAULT 0)");
            old.execSQL("CREATE TABLE t_email (_id INTEGER PRIMARY KEY, send_to TEXT, send_cc TEXT, send_bcc TEXT,"
                    + " subject TEXT, body TEXT, option TEXT)");
            old.execSQL("CREATE TABLE t_group (_id INTEGER PRIMARY KEY, title TEXT, sort_rank INTEGER, color INTEGER)");
            if (version >= 2) {
                old.execSQL("CREATE TABLE t_sms (_id INTEGER PRIMARY KEY, send_to TEXT, body TEXT, option TEXT)");
            }
            if (version >= 3) {
                old.execSQL("CREATE TABLE t_app (_id INTEGER PRIMARY KEY, package_name TEXT, activity_name TEXT,"
                        + " app_name TEXT)");
            }
            // SQLiteOpenHelper compares this stored user version with its own version to decide
            // that an upgrade is due.
            old.setVersion(version);
            old.close();

            SQLiteDatabase upgraded = new DialerDBOpenHelper(app()).getWritableDatabase();
            for (String table : tables) {
                Cursor cursor = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] {table});
                // Exactly one match is required per name; the message names the version and table
                // that failed.
                assertEquals("version " + version + " " + table, 1, cursor.getCount());
                cursor.close();
            }
            upgraded.close();
        }
    }

    /**
     * Two App rows share the removed package, but only one is the detail of a mode-5 panel. A
     * mode-5 panel of another package, and a mode-2 panel whose detail id equals the linked App
     * id, are rows that must survive. The return of 2 matches the two rows shown to go: the linked
     * panel and its App row.
     */
    @Test
    public void uninstalledPackageLosesItsPanelsAndLinkedAppRows() {
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        App linked = new App();
        linked.packageName = "com.example.gone";
        long linkedId = ContentUris.parseId(DialerDBAccessor.insertApp(app(), linked));
        long panelId = panel(group, 5, "gone", "", linkedId);
        long unlinkedId = ContentUris.parseId(DialerDBAccessor.insertApp(app(), linked));
        App kept = new App();
        kept.packageName = "com.example.kept";
        long keptId = ContentUris.parseId(DialerDBAccessor.insertApp(app(), kept));
        long keptPanel = panel(group, 5, "kept", "", keptId);
        // A mail panel whose mail row has the same number as the App row.
        long mailPanel = panel(group, 2, "mail", "a@example.com", linkedId);

        assertEquals(2, DialerDBAccessor.deleteAppIfPackageExist(app(), "com.example.gone"));

        assertNull(DialerDBAccessor.getDialer(app(), panelId));
        assertNull(DialerDBAccessor.getApp(app(), linkedId));
        // An App row that no panel points at stays.
        assertNotNull(DialerDBAccessor.getApp(app(), unlinkedId));
        assertNotNull(DialerDBAccessor.getDialer(app(), keptPanel));
        assertNotNull(DialerDBAccessor.getDialer(app(), mailPanel));
        // A package with no App rows removes nothing and returns 0.
        assertEquals(0, DialerDBAccessor.deleteAppIfPackageExist(app(), "com.example.none"));
    }
}
