/*
 * Static getters and setters over the app's default SharedPreferences. Each one switches to the
 * application context and takes its key from a string resource, except the text color pair, which
 * uses keys from the caller. The boolean getters read their fallback from a string resource
 * through Boolean.parseBoolean, so any resource text other than "true" (in any case) gives false.
 * Setters write with commit, which stores the value before returning.
 */
package jp.zalrevan.dialer.rinsuke.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import jp.zalrevan.dialer.rinsuke.R;

public class SettingsAccessor {
    /**
     * Sentinel that getTextColor returns when no color is stored under the key, so callers compare
     * against it to detect "not chosen".
     */
    public static final int TEXT_COLOR_NOT_SELECTED = 0xdeadbeef;

    public static final String BACKGROUND_TYPE_TRANSPARENT = "Transparent";
    public static final String BACKGROUND_TYPE_COLOR = "Color";
    public static final String BACKGROUND_TYPE_IMAGE = "Image";
    public static final String BACKGROUND_TYPE_TEMPLATE = "Template";

	/**
	 * Returns -1 when no default group has been saved; SettingsActivity then falls back to the top
	 * group for its summary.
	 */
	public static long getDefaultGroupId(Context context) {
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long groupId = prefs.getLong(context.getString(R.string.pref_boot_screen_key), -1L);
		return groupId;
	}
	
	public static void setDefaultGroupId(Context context,long groupId) {
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(context.getString(R.string.pref_boot_screen_key), groupId);
		// commit writes synchronously on the calling thread; its boolean result is not used here.
		edit.commit();
	}
	
	/**
	 * Reads the use-group flag; SettingsActivity disables the boot-group entry while this returns
	 * true.
	 */
	public static boolean selectedUseGroupScreen(Context context) {
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean selected = prefs.getBoolean(context.getString(R.string.pref_use_group_key), 
				Boolean.parseBoolean(context.getString(R.string.pref_use_group_default_value)));
		return selected;
	}
	
	public static boolean selectedShowGroupName(Context context) {
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean selected = prefs.getBoolean(context.getString(R.string.pref_show_title_key), 
				Boolean.parseBoolean(context.getString(R.string.pref_show_title_default_value)));
		return selected;
	}
	
	/**
	 * Maps the stored color name to a drawable resource, using the resource default when nothing
	 * is stored. For example, "red" gives background_red, while a value outside the seven names
	 * such as "orange" gives background_black.
	 */
	public static Drawable getBackgroundDrawable( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String color = prefs.getString(context.getString(R.string.pref_background_color_key), 
        		context.getString(R.string.pref_background_color_default_value));
        Resources rc = context.getResources();
        
        Drawable background = null;
        
        // The constant-first equals form never throws, even if color is null.
        if("gray".equals(color)){
            background = rc.getDrawable(R.drawable.background_gray);
        }
        else if("red".equals(color)){
            background = rc.getDrawable(R.drawable.background_red);
        }
        else if("green".equals(color)){
            background = rc.getDrawable(R.drawable.background_green);
        }
        else if("yellow".equals(color)){
            background = rc.getDrawable(R.drawable.background_yellow);
        }
        else if("purple".equals(color)){
            background = rc.getDrawable(R.drawable.background_purple);
        }
        else if("blue".equals(color)){
            background = rc.getDrawable(R.drawable.background_blue);
        }
        else if("pink".equals(color)){
            background = rc.getDrawable(R.drawable.background_pink);
        }
        else{
            background = rc.getDrawable(R.drawable.background_black);
        }
        
        return background;
    }
	
	/**
	 * Returns the stored type string as is, or the resource default when none is stored; no
	 * checking against known types is done here.
	 */
	public static String getBackgroundType( Context context ){
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String type = prefs.getString(context.getString(R.string.pref_background_type_key), 
				context.getString(R.string.pref_background_type_default));
		return type;
	}
	
    public static boolean enableOneTapDial( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        boolean oneTap = prefs.getBoolean(
                context.getString(R.string.pref_one_tap_dial_key), 
                Boolean.parseBoolean(context.getString(R.string.pref_one_tap_dial_default_value)));  
        return oneTap;
    }
    public static boolean enableUseEditCall( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useEditCall = prefs.getBoolean(
                context.getString(R.string.pref_edit_before_call_key), 
                Boolean.parseBoolean(context.getString(R.string.pref_edit_before_call_default_value)));
        return useEditCall;
    }
    
    /**
     * Whether the add icon button is hidden.
     */
    public static boolean hideAddButton( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        boolean hide = prefs.getBoolean(
                context.getString(R.string.pref_hide_add_button_key), 
                Boolean.parseBoolean(context.getString(R.string.pref_hide_add_button_default_value)));  
        return hide;
    }

    /**
     * Returns the stored flag unchanged: true means the action bar should be shown, whatever the
     * local variable is called.
     */
    public static boolean showActionBar( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        boolean hide = prefs.getBoolean(
                context.getString(R.string.pref_show_actionbar_key), 
                Boolean.parseBoolean(context.getString(R.string.pref_show_actionbar_default_value)));  
        return hide;
    }
    
    /**
     * Same pattern as showActionBar: true means the history button should be shown.
     */
    public static boolean showHistoryButton( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        boolean hide = prefs.getBoolean(
                context.getString(R.string.pref_show_history_btn_key), 
                Boolean.parseBoolean(context.getString(R.string.pref_show_history_btn_default_value)));  
        return hide;
    }
    
    public static void setBackgroundImagePath( Context context,String path ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getString(R.string.pref_background_image_path_key), path);
        edit.commit();
    }
    
    /**
     * Falls back to an empty string when no path has been saved, so callers test for "" rather
     * than null.
     */
    public static String getBackgroundImagePath( Context context ){
        context = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString(context.getString(R.string.pref_background_image_path_key), "");
        return path;
    }
    
    
	/**
	 * The key is used directly rather than from resources, so it must match the key given to
	 * setTextColor for the same color.
	 */
	public static int getTextColor(Context context,String key){
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int color = prefs.getInt(key, TEXT_COLOR_NOT_SELECTED);
		return color;
	}
	
	public static void setTextColor(Context context, String key, int color){
		context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, color);
		edit.commit();
	}
}
