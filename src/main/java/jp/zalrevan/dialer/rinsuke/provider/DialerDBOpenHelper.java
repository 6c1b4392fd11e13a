/*
 * Defines the SQLite schema for the dialer's single database file and creates or extends it
 * through Android's SQLiteOpenHelper. On a fresh install onCreate runs all six CREATE TABLE
 * statements. An existing database whose stored version is lower than DATABASE_VERSION goes to
 * onUpgrade instead, which runs only the statements for the tables that older version lacked.
 * Every table uses an INTEGER PRIMARY KEY named _id, so SQLite assigns row ids on insert.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DialerDBOpenHelper extends SQLiteOpenHelper{
    public final static String DATABASE_NAME = "main.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. Any new
     * table must be added to onCreate and also to each onUpgrade branch whose version predates it.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * footer_flg defaults to 0, so rows inserted without that column read back as 0.
     */
    private static final String CREATE_CORE_TABLE = "CREATE TABLE t_dialer ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "mode TEXT,"
                                + "detail_id INTEGER,"
                                + "title TEXT,"
                                + "disp_data TEXT,"
                                + "image_path TEXT,"
                                + "color INTEGER,"
                                + "group_id INTEGER,"
                                + "footer_flg INTEGER DEFAULT 0"
                              + ");";

    private static final String CREATE_EMAIL_TABLE = "CREATE TABLE t_email ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "send_to TEXT,"
                                + "send_cc TEXT,"
                                + "send_bcc TEXT,"
                                + "subject TEXT,"
                                + "body TEXT,"
                                + "option TEXT"
                              + ");";

    private static final String CREATE_GROUP_TABLE = "CREATE TABLE t_group ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "title TEXT,"
                                + "sort_rank INTEGER,"
                                + "color INTEGER"
                              + ");";
    
    private static final String CREATE_SMS_TABLE = "CREATE TABLE t_sms ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "send_to TEXT,"
                                + "body TEXT,"
                                + "option TEXT"
                              + ");";
    
    private static final String CREATE_APP_TABLE = "CREATE TABLE t_app ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "package_name TEXT,"
                                + "activity_name TEXT,"
                                + "app_name TEXT"
                              + ");";
    
    private static final String CREATE_HISTORY_TABLE = "CREATE TABLE t_history ("
                                + "_id INTEGER PRIMARY KEY,"
                                + "mode INTEGER,"
                                + "title INTEGER,"
                                + "disp_data TEXT,"
                                + "image_path TEXT,"
                                + "color INTEGER,"
                                + "json_data TEXT,"
                                + "created_at INTEGER"
                             + ");";
                                
    
    /**
     * Passes a null CursorFactory so default cursors are used; the superclass opens or creates the
     * file only when a database is first requested.
     */
    public DialerDBOpenHelper( Context context ){
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }
    
    
    /**
     * Called only when the database file does not yet exist. No table references another, so the
     * creation order has no effect.
     */
    @Override
    public void onCreate( SQLiteDatabase db ){
        db.execSQL( CREATE_CORE_TABLE );
        db.execSQL( CREATE_EMAIL_TABLE );
        db.execSQL( CREATE_GROUP_TABLE );
        db.execSQL( CREATE_SMS_TABLE );
        db.execSQL( CREATE_APP_TABLE );
        db.execSQL( CREATE_HISTORY_TABLE );
    }
    
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
    	// The branch is chosen by oldVersion alone, and each branch creates every table added
    	// after that version. For example, a version 2 database gets t_app and t_history, ending
    	// with the same six tables onCreate makes. An oldVersion of 4 or more matches no branch,
    	// so nothing runs.
    	if( oldVersion == 1 ){
        	//upgrade from version 1
    		db.execSQL( CREATE_SMS_TABLE );
    		db.execSQL( CREATE_APP_TABLE );
    		db.execSQL( CREATE_HISTORY_TABLE );
        }
    	else if( oldVersion == 2 ){
        	//upgrade from version 2
    		db.execSQL( CREATE_APP_TABLE );
    		db.execSQL( CREATE_HISTORY_TABLE );
        }
    	else if( oldVersion == 3 ){
        	//upgrade from version 3
    		db.execSQL( CREATE_HISTORY_TABLE );
        }
    }
}
