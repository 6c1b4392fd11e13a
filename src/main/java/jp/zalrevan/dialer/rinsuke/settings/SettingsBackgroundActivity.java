/*
 * Drives the background settings screen, where the user picks one of three backgrounds: a colour,
 * an image or a template. Only the preference that matches the chosen type is enabled, and the
 * summaries show the chosen entries and the image's file name. Picking an image first checks the
 * storage read permission and then opens the system image picker. The picked file path is saved
 * through SettingsAccessor, and the display is redrawn. While the screen is visible, a
 * shared-preference listener redraws the display on every settings change.
 */
package jp.zalrevan.dialer.rinsuke.settings;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;

public class SettingsBackgroundActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

    /**
     * Request code for the image picker; it comes back through onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGES = 1;
    /**
     * Has the same value as REQUEST_PICK_IMAGES without clashing, because permission results come
     * back through onRequestPermissionsResult, a separate callback.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The preferences must be loaded from XML before any findPreference call, or the lookups
        // below return nothing.
        this.addPreferencesFromResource(R.xml.background_pref);

        PreferenceScreen prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_background_image_key));
        prefScreen.setOnPreferenceClickListener(this);

        // Sets the initial enabled states and summaries so the screen is right before any setting
        // changes.
        this.updateDisp();

    }
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = this.getPreferenceScreen().getSharedPreferences();
        // The listener is registered only while the activity is in the foreground and is removed
        // again in onPause, so changes made elsewhere do not touch a hidden screen.
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences pref = this.getPreferenceScreen().getSharedPreferences();
        pref.unregisterOnSharedPreferenceChangeListener(this);
    }

    /* (非 Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Any key change redraws the whole display, because the type choice decides which
        // preferences are enabled.
        this.updateDisp();
    }

    /**
     * Disables all three background preferences first, then enables only the one for the current
     * type, so exactly one is ever active. Any type other than image or template, including an
     * unknown or missing value, falls back to colour.
     */
    private void updateDisp() {
        Preference colorPref = this.findPreference(this.getString(R.string.pref_background_color_key));
        Preference imagePref = this.findPreference(this.getString(R.string.pref_background_image_key));
        Preference templatePref = this.findPreference(this.getString(R.string.pref_background_template_key));
        colorPref.setEnabled(false);
        imagePref.setEnabled(false);
        templatePref.setEnabled(false);
        String type = SettingsAccessor.getBackgroundType(this);
        if (SettingsAccessor.BACKGROUND_TYPE_IMAGE.equals(type)) {
            imagePref.setEnabled(true);
        } else if (SettingsAccessor.BACKGROUND_TYPE_TEMPLATE.equals(type)) {
            templatePref.setEnabled(true);
        } else {
            colorPref.setEnabled(true);
        }

        this.updateSummary();
    }

    /**
     * Shows each list's selected entry as its summary, and shows the image file name as the image
     * preference's summary.
     */
    private void updateSummary() {
        ListPreference listPref = (ListPreference)this.findPreference(this.getString(R.string.pref_background_type_key));
        CharSequence entry = listPref.getEntry();
        // The type list may have no selection yet, in which case its summary is left unchanged.
        if (null != entry) {
            listPref.setSummary(entry.toString());
        }

        listPref = (ListPreference)this.findPreference(this.getString(R.string.pref_background_color_key));
        listPref.setSummary(listPref.getEntry().toString());

        String path = SettingsAccessor.getBackgroundImagePath(this);
        // Keeps only the text after the last '/', so "/sdcard/Pictures/a.jpg" shows as "a.jpg". A
        // path with no '/' leaves the summary empty.
        int index = path.lastIndexOf("/");
        String name = "";
        if(index >=0) {
            name = path.substring(index+1);
        }
        final PreferenceScreen prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_background_image_key));
        prefScreen.setSummary(name);
    }

    /* (非 Javadoc)
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final String key = preference.getKey();

        if (this.getString(R.string.pref_background_image_key).equals(key)) {
            // Without the permission, the system request is started and nothing is picked now; the
            // user has to tap again after granting it.
            if (!checkStoragePermission()) {
                return false;
            }
            final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final Intent intent = new Intent(Intent.ACTION_PICK, images);
            this.startActivityForResult(intent, REQUEST_PICK_IMAGES);
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // A cancelled or failed result changes nothing and skips the redraw.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_IMAGES) {
            String path = this.getFilePath(data);
            // When the path cannot be resolved, the previously saved image path is kept.
            if (null != path) {
                SettingsAccessor.setBackgroundImagePath(this, path);
            }
        }

        // Redraws so the image summary shows the new file name.
        this.updateDisp();
    }

    /**
     * Resolves the picker's content URI to a file path by reading the MediaStore DATA column of
     * the first row. Any exception, such as a failed query or a missing column, gives null. The
     * cursor is closed in every case.
     */
    private String getFilePath(Intent intent) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(intent.getData(),
                    null, null, null, null);
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final String filePath = cursor.getString(columnIndex);
            return filePath;
        } catch (Exception e) {
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the storage read permission is already granted. Otherwise it starts the
     * runtime permission request and returns false at once, because the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_READ_EXTERNAL_STORAGE:
            // An empty grant array means the request was interrupted and counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, android.R.string.ok, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.toast_need_storage_permission, Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
    }
}
