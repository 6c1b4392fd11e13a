/*
 * Top-level settings screen built from the pref XML. It opens sub-screens for group selection,
 * background, text color and backup, and keeps the boot-group entry's enabled state and summary in
 * step with the stored preferences. onCreate wires click handling for six preference screens and
 * calls updateDisp once. While the activity is resumed it also listens for preference changes, so
 * any change reruns updateDisp. In onActivityResult only the group selection result is saved; then
 * the display is refreshed.
 */
package jp.zalrevan.dialer.rinsuke.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.backup.SettingsBackupActivity;
import jp.zalrevan.dialer.rinsuke.main.SmallDialogs;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;

public class SettingsActivity
        extends      PreferenceActivity
        implements   SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener{
    //select default group
    private static final int REQ_CODE_GROUP_SELECT = 1;
    //select background
    private static final int REQ_CODE_BACKGROUND = 2;
    //text color
    private static final int REQ_CODE_TEXTCOLOR  = 3;
    //create backup
    private static final int REQ_CODE_BACKUP_CREATE = 4;
    //recover backup
    private static final int REQ_CODE_BACKUP_RECOVER = 5;

    
    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        // Shows the up arrow in the action bar; a tap on it is handled in onOptionsItemSelected by
        // finishing.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.pref);

        // Each lookup is cast to PreferenceScreen, so the XML must declare each key as one; a
        // missing key gives null and throws on the next call.
        PreferenceScreen boot = (PreferenceScreen) findPreference(getString(R.string.pref_boot_screen_key));
        boot.setOnPreferenceClickListener(this);
        
        PreferenceScreen version= (PreferenceScreen) findPreference(getString(R.string.pref_version_key));
        version.setOnPreferenceClickListener(this);
        
        PreferenceScreen background = (PreferenceScreen) findPreference(getString(R.string.pref_background_page_key));
        background.setOnPreferenceClickListener(this);
        
        PreferenceScreen textcolor = (PreferenceScreen) findPreference(getString(R.string.pref_textcolor_page_key));
        textcolor.setOnPreferenceClickListener(this);
        
        PreferenceScreen createBackup = (PreferenceScreen) findPreference(getString(R.string.pref_backup_file_create_key));
        createBackup.setOnPreferenceClickListener(this);
        
        PreferenceScreen recoverBackup = (PreferenceScreen) findPreference(getString(R.string.pref_backup_file_recover_key));
        recoverBackup.setOnPreferenceClickListener(this);
        
        updateDisp();
    }


    @Override
    protected void onResume(){
        super.onResume();
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        // Registered only while resumed and removed in onPause, so changes made in child
        // activities are caught by the refresh in onActivityResult instead.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    protected void onPause(){
        super.onPause();
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences,
                                           String key ){
        // Refreshes for every key, not only the ones this screen displays.
        updateDisp();
    }

    private void updateDisp(){
        Preference useGroup = findPreference(getString(R.string.pref_boot_screen_key));
        // In group-screen mode the boot-group entry is disabled; otherwise it can be clicked to
        // pick a default group.
        if(SettingsAccessor.selectedUseGroupScreen(this)){
            useGroup.setEnabled(false);
        }
        else{
            useGroup.setEnabled(true);
        }

        updateSummary();
    }

    /**
     * The summary is picked in three steps: the group with the stored id, then the top group if
     * that lookup gives null, then an empty title if no group is found at all. For example, with
     * no id saved the lookup uses -1 and the summary shows whichever group getGroupTop returns.
     */
    private void updateSummary(){
        long groupId = SettingsAccessor.getDefaultGroupId(this);

        Group group = DialerDBAccessor.getGroup(this, groupId);

        if(group == null){
            group = DialerDBAccessor.getGroupTop(this);

            if(group == null){
                group = new Group();
                group.title = "";
            }

        }

        PreferenceScreen select = (PreferenceScreen) findPreference(getString(R.string.pref_boot_screen_key));
        select.setSummary(group.title);
    }


    @Override
	public boolean onPreferenceClick(Preference preference){
        // Keys are compared against string resources, and each branch starts a different child
        // activity with its own request code.
        String key = preference.getKey();
        
        if(getString(R.string.pref_boot_screen_key).equals(key)){
            Intent intent = new Intent(this, GroupSelectDialog.class);
            intent.putExtra(GroupSelectDialog.EXTRA_LIST_TITLE, getString(R.string.pref_boot_screen_title));
            startActivityForResult(intent, REQ_CODE_GROUP_SELECT);
        }
        else if(getString(R.string.pref_version_key).equals(key)){
            SmallDialogs dialogs = new SmallDialogs();
            dialogs.ShowAboutDialog( this );
        }
        else if(getString(R.string.pref_background_page_key).equals(key)){
        	Intent intent = new Intent(this, SettingsBackgroundActivity.class);
        	startActivityForResult(intent, REQ_CODE_BACKGROUND);
        }
        else if(getString(R.string.pref_textcolor_page_key).equals(key)){
    		Intent intent = new Intent(this, SettingsTextcolorActivity.class);
    		startActivityForResult(intent, REQ_CODE_TEXTCOLOR);
    	}
        else if(getString(R.string.pref_backup_file_create_key).equals(key)){
        	Intent intent = new Intent(this, SettingsBackupActivity.class);
        	// The same backup activity serves both create and recover; the extra tells it which
        	// mode to run.
        	intent.putExtra(SettingsBackupActivity.EXTRA_BACKUP_TYPE, SettingsBackupActivity.EXTRA_BACKUP_CREATING);
        	startActivityForResult(intent, REQ_CODE_BACKUP_CREATE);
        }
        else if(getString(R.string.pref_backup_file_recover_key).equals(key)){
        	Intent intent = new Intent(this, SettingsBackupActivity.class);
        	intent.putExtra(SettingsBackupActivity.EXTRA_BACKUP_TYPE, SettingsBackupActivity.EXTRA_BACKUP_RECOVERY);
        	startActivityForResult(intent, REQ_CODE_BACKUP_RECOVER);
        }
        
        // Returning false reports the click to the Preference framework as not handled.
        return false;
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode,
                                     Intent data ){
    	// Cancelled results from any child screen return here, before the save and the refresh.
    	if (resultCode != RESULT_OK){
    		return;
    	}

    	
    	switch(requestCode){
	    	case REQ_CODE_GROUP_SELECT :
	            // A missing extra reads as -1, the same value the guard below rejects, so no
	            // invalid id is saved.
	            long groupId = data.getLongExtra(GroupSelectDialog.EXTRA_GROUP_ID, -1);
	
	            if(groupId == -1){
	                // This return also skips updateDisp, so the summary stays as it was.
	                return;
	            }
	
	            SettingsAccessor.setDefaultGroupId(this, groupId);
				break;
				
			default :
				break;
    	}

        // Runs after every OK result, including background, text color and backup, so the group
        // summary reflects any restored data.
        updateDisp();
    }
    
    @Override
	public boolean onOptionsItemSelected( MenuItem item ){
        int itemId = item.getItemId();
        // The up arrow closes the screen; the item is still passed to the superclass afterwards.
        if(itemId == android.R.id.home){
            finish();
        }
        
        return super.onOptionsItemSelected(item);
    }
}
