/*
 * Covers the backup and restore screens reached from the settings rows. One test creates a backup
 * file under external storage, changes the data, and restores it. The other covers unmounted
 * storage, a missing backup and an empty backup, each with its message. AsyncTask work runs in
 * place, so each press of OK has finished before the assertions. A successful restore kills the
 * process, and the test follows that by building a new content provider, the way a fresh start
 * would.
 */
package jp.zalrevan.dialer.rinsuke;

import static jp.zalrevan.dialer.rinsuke.Screens.app;
import static jp.zalrevan.dialer.rinsuke.Screens.clickMenu;
import static jp.zalrevan.dialer.rinsuke.Screens.launch;
import static jp.zalrevan.dialer.rinsuke.Screens.next;
import static jp.zalrevan.dialer.rinsuke.Screens.panel;
import static jp.zalrevan.dialer.rinsuke.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import jp.zalrevan.dialer.rinsuke.provider.DialerContentProvider;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private File mBackupDir;

    @Before
    public void runTasksInPlace() {
        // AsyncTask work runs synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The rinsuke folder under external storage holds rinsuke.backup and the other entries
        // checked below.
        mBackupDir = new File(Environment.getExternalStorageDirectory(), "rinsuke");
    }

    /** Opens the backup screen from the settings row, presses OK and returns the screen. */
    private static Activity backupScreen(int keyRes) {
        // keyRes picks the settings row, create or recover; both rows open a screen with the same
        // OK button, which is pressed at once.
        Activity dialer = launch();
        clickMenu(dialer, R.string.menu_setting);
        PreferenceActivity settings = (PreferenceActivity) next(dialer);
        tapRow(settings, keyRes);
        Activity backup = next(settings);
        backup.findViewById(R.id.setting_buckup_ok).performClick();
        Screens.idle();
        return backup;
    }

    @Test
    public void backupThenRestoreGivesBackThePanelsGroupsAndImages() throws Exception {
        // Storage starts unmounted under Robolectric, which the second test relies on for its
        // first message, so this test mounts it first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        long id = panel(group, 1, "written just before", "0123", 0);
        // An 8 by 8 bitmap saved as the panel's image gives the backup a file to carry.
        File image = new File(ImageFileUtil.saveBitmapToFile(app(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Screens.image(id, image.getPath());

        Activity backup = backupScreen(R.string.pref_backup_file_create_key);
        File file = new File(mBackupDir, "rinsuke.backup");
        // The explain text ends with the path of the file that was written, and the toast repeats
        // that path after a newline.
        assertTrue(((TextView) backup.findViewById(R.id.setting_backup_explain)).getText().toString()
                .endsWith(file.getPath()));
        assertEquals(app().getString(R.string.toast_msg_create_file_success) + "\n" + file.getPath(),
                ShadowToast.getTextOfLatestToast());
        // The file does not begin with the SQLite header, so the backup is not a raw copy of a
        // database file.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));
        // An entry named 0 is also written next to the backup file.
        assertTrue(new File(mBackupDir, "0").exists());

        // The panel is deleted, a second group is added and the image file is removed, so each
        // check after the restore shows something that the restore put back.
        DialerDBAccessor.deleteDialer(app(), id);
        DialerDBAccessor.insertGroupAndDialer(app());
        image.delete();
        backupScreen(R.string.pref_backup_file_recover_key);
        // The restore ends by killing the process, which ShadowProcess records instead of stopping
        // the run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The process ends after a restore; the provider of the next start opens the restored file.
        Robolectric.setupContentProvider(DialerContentProvider.class, DialerContentProvider.AUTHORITY);
        // One group rather than two shows that the restore replaced the stored rows instead of
        // merging into them.
        assertEquals(1, DialerDBAccessor.getGroupCount(app()));
        assertEquals("written just before", DialerDBAccessor.getDialer(app(), id).title);
        // The image file is back at its old path.
        assertTrue(image.exists());
    }

    @Test
    public void unmountedStorageOrAMissingOrEmptyBackupGiveTheirMessages() throws Exception {
        // No mount state has been set yet, so creating a backup gives the not-mounted message.
        backupScreen(R.string.pref_backup_file_create_key);
        assertEquals(app().getString(R.string.toast_msg_sdcard_not_mounted), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backupScreen(R.string.pref_backup_file_recover_key);
        // The not-found message is matched by its start only, and the process stays alive, so
        // nothing was restored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                app().getString(R.string.toast_msg_backup_file_not_found)));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A backup that failed before its first byte leaves an empty file.
        long group = DialerDBAccessor.insertGroupAndDialer(app());
        long id = panel(group, 1, "kept", "0123", 0);
        mBackupDir.mkdirs();
        // createNewFile leaves a zero-length rinsuke.backup.
        new File(mBackupDir, "rinsuke.backup").createNewFile();
        backupScreen(R.string.pref_backup_file_recover_key);
        // Restoring from the empty file gives the I/O error message; the process lives and the
        // panel keeps its title.
        assertEquals(app().getString(R.string.toast_msg_file_io_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("kept", DialerDBAccessor.getDialer(app(), id).title);

        // importAllThumbnail returns -1 for a folder that does not exist.
        assertEquals(-1, ImageFileUtil.importAllThumbnail(app(), new File(mBackupDir, "missing")));
    }
}
