/*
 * Drives the text colour settings screen for four colours: title, sub title, group list and group
 * number. Tapping one of them opens EditColorActivity with the currently stored colour as its
 * starting value, using a request code unique to that colour. When the editor returns,
 * onActivityResult maps the request code back to the matching preference key and stores the chosen
 * colour through SettingsAccessor. A shared-preference listener is attached only between onResume
 * and onPause.
 */
package jp.zalrevan.dialer.rinsuke.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.edit.EditActivityBase;
import jp.zalrevan.dialer.rinsuke.edit.EditColorActivity;

public class SettingsTextcolorActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

    /**
     * Each request code pairs with one text colour key; onPreferenceClick and onActivityResult
     * have to use the same pairing, or a chosen colour is saved under the wrong key.
     */
    private static final int REQUEST_PICK_COLOR_MAIN = 1;
    private static final int REQUEST_PICK_COLOR_SUB = 2;
    private static final int REQUEST_PICK_COLOR_GROUP_LIST = 3;
    private static final int REQUEST_PICK_COLOR_GROUP_NUMBER = 4;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The XML must be loaded before the four PreferenceScreen lookups below, which attach this
        // activity as the click listener.
        this.addPreferencesFromResource(R.xml.textcolor_pref);

        PreferenceScreen prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_textcolor_title_key));
        prefScreen.setOnPreferenceClickListener(this);
        prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_textcolor_sub_title_key));
        prefScreen.setOnPreferenceClickListener(this);
        prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_textcolor_group_list_key));
        prefScreen.setOnPreferenceClickListener(this);
        prefScreen = (PreferenceScreen)this.findPreference(this.getString(R.string.pref_textcolor_group_number_key));
        prefScreen.setOnPreferenceClickListener(this);

        this.updateDisp();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = this.getPreferenceScreen().getSharedPreferences();
        // The registration is paired with the unregister call in onPause, so changes are heard
        // only while the screen is in front.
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
        this.updateDisp();

    }

    private void updateDisp() {

    }

    /* (非 Javadoc)
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each branch reads the stored colour for its key and passes it as EXTRA_INIT_COLOR, so
        // the editor opens on the current value. The request code then tells the result handler
        // which key to update.
        final String key = preference.getKey();

        if (this.getString(R.string.pref_textcolor_title_key).equals(key)) {
            final int color = SettingsAccessor.getTextColor(this, this.getString(R.string.pref_textcolor_title_key));
            Intent intent = new Intent(SettingsTextcolorActivity.this, EditColorActivity.class);
            intent.putExtra(EditColorActivity.EXTRA_INIT_COLOR, color);
            this.startActivityForResult(intent, REQUEST_PICK_COLOR_MAIN);

        } else if (this.getString(R.string.pref_textcolor_sub_title_key).equals(key)) {
            final int color = SettingsAccessor.getTextColor(this, this.getString(R.string.pref_textcolor_sub_title_key));
            Intent intent = new Intent(SettingsTextcolorActivity.this, EditColorActivity.class);
            intent.putExtra(EditColorActivity.EXTRA_INIT_COLOR, color);
            this.startActivityForResult(intent, REQUEST_PICK_COLOR_SUB);

        } else if (this.getString(R.string.pref_textcolor_group_list_key).equals(key)) {
            final int color = SettingsAccessor.getTextColor(this, this.getString(R.string.pref_textcolor_group_list_key));
            Intent intent = new Intent(SettingsTextcolorActivity.this, EditColorActivity.class);
            intent.putExtra(EditColorActivity.EXTRA_INIT_COLOR, color);
            this.startActivityForResult(intent, REQUEST_PICK_COLOR_GROUP_LIST);

        } else if (this.getString(R.string.pref_textcolor_group_number_key).equals(key)) {
            final int color = SettingsAccessor.getTextColor(this, this.getString(R.string.pref_textcolor_group_number_key));
            Intent intent = new Intent(SettingsTextcolorActivity.this, EditColorActivity.class);
            intent.putExtra(EditColorActivity.EXTRA_INIT_COLOR, color);
            this.startActivityForResult(intent, REQUEST_PICK_COLOR_GROUP_NUMBER);
        }

        // Returns false so the framework still handles the click in its usual way.
        return false;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves every stored colour as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_COLOR_MAIN) {
            // A result without EXTRA_COLOR, or with the not-selected value, is never saved.
            int color = data.getIntExtra(EditActivityBase.EXTRA_COLOR, SettingsAccessor.TEXT_COLOR_NOT_SELECTED);
            if (color == SettingsAccessor.TEXT_COLOR_NOT_SELECTED) return;
            SettingsAccessor.setTextColor(this, this.getString(R.string.pref_textcolor_title_key), color);

        } else if (requestCode == REQUEST_PICK_COLOR_SUB) {
            int color = data.getIntExtra(EditActivityBase.EXTRA_COLOR, SettingsAccessor.TEXT_COLOR_NOT_SELECTED);
            if (color == SettingsAccessor.TEXT_COLOR_NOT_SELECTED) return;
            SettingsAccessor.setTextColor(this, this.getString(R.string.pref_textcolor_sub_title_key), color);

        } else if (requestCode == REQUEST_PICK_COLOR_GROUP_LIST) {
            int color = data.getIntExtra(EditActivityBase.EXTRA_COLOR, SettingsAccessor.TEXT_COLOR_NOT_SELECTED);
            if (color == SettingsAccessor.TEXT_COLOR_NOT_SELECTED) return;
            SettingsAccessor.setTextColor(this, this.getString(R.string.pref_textcolor_group_list_key), color);

        } else if (requestCode == REQUEST_PICK_COLOR_GROUP_NUMBER) {
            int color = data.getIntExtra(EditActivityBase.EXTRA_COLOR, SettingsAccessor.TEXT_COLOR_NOT_SELECTED);
            if (color == SettingsAccessor.TEXT_COLOR_NOT_SELECTED) return;
            SettingsAccessor.setTextColor(this, this.getString(R.string.pref_textcolor_group_number_key), color);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
