/*
 * Serves six SQLite tables (dialer, email, group, sms, app, history) through content URIs under
 * AUTHORITY. Each table has a collection URI and a single-row "/#" URI. onCreate builds the
 * UriMatcher that maps these to integer codes, and every operation switches on that code to pick
 * the table. For single-row codes it also adds an _id condition taken from the second path
 * segment. Query, update and delete accept both forms, while insert accepts only collection URIs.
 * Writes call notifyChange on the affected URI, and query registers its URI on the returned cursor
 * so open cursors learn of later writes. onCreate must run before the other methods because it
 * creates both the helper and the matcher.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * ダイアラーコンテントプロバイダ.
 *
 */
public class DialerContentProvider extends ContentProvider {

    /** データーベースヘルパー. */
    private DialerDBOpenHelper mOpenHelper;
    
  	/** UriMatcher. */
  	private UriMatcher mUriMatcher;

    /** オーソリティ. */
    public static String AUTHORITY = "jp.zalrevan.dialer.rinsuke.provider";
  	
  	/**
  	 * The codes come in pairs per table, a collection code and a single-row code. They only need
  	 * to be distinct, since they serve solely as return values of mUriMatcher.match.
  	 */
  	private static final int DIALERS = 1;
  	private static final int DIALER_ID = 2;
  	private static final int EMAILS = 3;
  	private static final int EMAIL_ID = 4;
  	private static final int GROUPS = 5;
  	private static final int GROUP_ID = 6;
  	private static final int SMSES = 7;
  	private static final int SMS_ID = 8;
  	private static final int APPS = 9;
  	private static final int APP_ID = 10;
  	private static final int HISTORIES = 11;
  	private static final int HISTORY_ID = 12;
  	
    /**
     * ContentProviderの準備をする.
     */
    private void createUriMatcher() {
    	
    	// NO_MATCH as the root code makes match return it for any unregistered URI. That value
    	// hits the default branch of every switch, which throws IllegalArgumentException.
    	mUriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
		
		mUriMatcher.addURI(AUTHORITY, "dialer", DIALERS);
		// "#" matches only a numeric segment, so for example dialer/12 maps to DIALER_ID while
		// dialer/abc matches nothing. The id segment that the other methods put into SQL is
		// therefore always digits.
		mUriMatcher.addURI(AUTHORITY, "dialer/#", DIALER_ID); 
		
		mUriMatcher.addURI(AUTHORITY, "email", EMAILS);
		mUriMatcher.addURI(AUTHORITY, "email/#", EMAIL_ID); 
		
		mUriMatcher.addURI(AUTHORITY, "group", GROUPS);
		mUriMatcher.addURI(AUTHORITY, "group/#", GROUP_ID); 

		mUriMatcher.addURI(AUTHORITY, "sms", SMSES);
		mUriMatcher.addURI(AUTHORITY, "sms/#", SMS_ID); 

		mUriMatcher.addURI(AUTHORITY, "app", APPS);
		mUriMatcher.addURI(AUTHORITY, "app/#", APP_ID); 
		
		mUriMatcher.addURI(AUTHORITY, "history", HISTORIES);
		mUriMatcher.addURI(AUTHORITY, "history/#", HISTORY_ID); 
    }
    
	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
        // Creating the helper does not open the database. It is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DialerDBOpenHelper(getContext());
        createUriMatcher();
		// Returning true reports that the provider loaded.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
	      // Collection codes return the CURSOR_DIR_BASE_TYPE-based type and single-row codes
	      // return the CURSOR_ITEM_BASE_TYPE-based type of the same table.
	      switch (mUriMatcher.match(uri)) {
	        case DIALERS:
	            return DialerDB.DialerColumns.CONTENT_TYPE;
	        case DIALER_ID:
	            return DialerDB.DialerColumns.CONTENT_ITEM_TYPE;
	        case EMAILS:
	            return DialerDB.EmailColumns.CONTENT_TYPE;
	        case EMAIL_ID:
	            return DialerDB.EmailColumns.CONTENT_ITEM_TYPE;
	        case GROUPS:
	            return DialerDB.GroupColumns.CONTENT_TYPE;
	        case GROUP_ID:
	            return DialerDB.GroupColumns.CONTENT_ITEM_TYPE;
	        case SMSES:
	            return DialerDB.SMSColumns.CONTENT_TYPE;
	        case SMS_ID:
	            return DialerDB.SMSColumns.CONTENT_ITEM_TYPE;
	        case APPS:
	            return DialerDB.AppColumns.CONTENT_TYPE;
	        case APP_ID:
	            return DialerDB.AppColumns.CONTENT_ITEM_TYPE;
	        case HISTORIES:
	            return DialerDB.HistoryColumns.CONTENT_TYPE;
	        case HISTORY_ID:
	            return DialerDB.HistoryColumns.CONTENT_ITEM_TYPE;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	      }
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    // The builder collects the table and any fixed _id condition, and qb.query later ANDs
	    // these with the caller's selection.
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
	    // Generate the body of the query
	    switch (mUriMatcher.match(uri)) {
	    	case DIALERS:
	    		qb.setTables(DialerDB.DialerColumns.TABLE_NAME);
	    	break;
	    	
	    	case DIALER_ID:
	    		qb.setTables(DialerDB.DialerColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	    	break;
	    	
	        case EMAILS:
	          	qb.setTables(DialerDB.EmailColumns.TABLE_NAME);
	        break;
	    	
	        case EMAIL_ID:
	          	qb.setTables(DialerDB.EmailColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	        break;
	    	
	        case GROUPS:
	          	qb.setTables(DialerDB.GroupColumns.TABLE_NAME);
	        break;
	    	
	        case GROUP_ID:
	          	qb.setTables(DialerDB.GroupColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	        break;

	        case SMSES:
	          	qb.setTables(DialerDB.SMSColumns.TABLE_NAME);
	        break;
	    	
	        case SMS_ID:
	          	qb.setTables(DialerDB.SMSColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	        break;
	        	
	        case APPS:
	          	qb.setTables(DialerDB.AppColumns.TABLE_NAME);
	        break;
	    	
	        case APP_ID:
	          	qb.setTables(DialerDB.AppColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	        break;
	        	
	        case HISTORIES:
	          	qb.setTables(DialerDB.HistoryColumns.TABLE_NAME);
	        break;
	    	
	        case HISTORY_ID:
	          	qb.setTables(DialerDB.HistoryColumns.TABLE_NAME);
	    		qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
	        break;

	        default:
	          throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
		// A readable database is enough here because the method only runs a select.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
	    // Make the query.
	    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    // The cursor watches this URI and its descendants. Because of that, a cursor over /dialer
	    // also hears the notifyChange that insert sends for /dialer/7.
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    // Validate the requested uri
	    if ((mUriMatcher.match(uri) != DIALERS) && (mUriMatcher.match(uri) != EMAILS) && (mUriMatcher.match(uri) != GROUPS)
	    		 && (mUriMatcher.match(uri) != SMSES) && (mUriMatcher.match(uri) != APPS) && (mUriMatcher.match(uri) != HISTORIES)) {
	      // Single-row URIs such as dialer/3 are rejected here, because a new row gets its id from
	      // SQLite rather than from the URI.
	      throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
	    // The chain below picks two things per table: the base URI that the new row's id is
	    // appended to, and the table to insert into.
	    Uri useUri = null;
	    String tableName = "";
	    
	    if (mUriMatcher.match(uri) == DIALERS){
	    	useUri = DialerDB.DialerColumns.CONTENT_URI;
	        tableName  = DialerDB.DialerColumns.TABLE_NAME;
	    } else if (mUriMatcher.match(uri) == EMAILS) {
	    	useUri = DialerDB.EmailColumns.CONTENT_URI;
	        tableName  = DialerDB.EmailColumns.TABLE_NAME;
	    } else if (mUriMatcher.match(uri) == GROUPS) {
	    	useUri = DialerDB.GroupColumns.CONTENT_URI;
	        tableName  = DialerDB.GroupColumns.TABLE_NAME;
	    } else if (mUriMatcher.match(uri) == SMSES) {
	    	useUri = DialerDB.SMSColumns.CONTENT_URI;
	        tableName  = DialerDB.SMSColumns.TABLE_NAME;
	    } else if (mUriMatcher.match(uri) == APPS) {
	    	useUri = DialerDB.AppColumns.CONTENT_URI;
	        tableName  = DialerDB.AppColumns.TABLE_NAME;
	    } else if (mUriMatcher.match(uri) == HISTORIES) {
	    	useUri = DialerDB.HistoryColumns.CONTENT_URI;
	        tableName  = DialerDB.HistoryColumns.TABLE_NAME;
	    }
	    
	    // The values are copied into a new object, so the caller's ContentValues is never changed.
	    // Null values become an empty set.
	    ContentValues initialValues = (values != null) ? new ContentValues(values) : new ContentValues();

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    // SQLiteDatabase.insert returns the new row id, or -1 on error.
	    long rowId = db.insert(tableName, null, initialValues);
	    if (rowId > 0) {
	      Uri dialerUri = ContentUris.withAppendedId(useUri, rowId);
	      getContext().getContentResolver().notifyChange(dialerUri, null);
	      return dialerUri;
	    }
	    // Any insert that did not yield a positive row id ends in this exception instead of a null
	    // return.
	    throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
	    // Each case only sets tableName and, for single-row URIs, narrows where. The single update
	    // call after the switch does the actual write.
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    int count;
		String tableName = "";
	    
	    switch (mUriMatcher.match(uri)) {
	    	case DIALERS:
	    		tableName  = DialerDB.DialerColumns.TABLE_NAME;
	    	break;
	    	
	    	case DIALER_ID:
	    		tableName  = DialerDB.DialerColumns.TABLE_NAME;
	    		// The id is prepended to the caller's clause. For example, id 5 with where
	    		// "title=?" becomes "_id=5 AND (title=?)", and an empty or null where gives just
	    		// "_id=5". The parentheses keep an OR inside the caller's clause from escaping the
	    		// id condition.
	    		String dialerId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + dialerId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case EMAILS:
	    		tableName  = DialerDB.EmailColumns.TABLE_NAME;
	    	break;
	    	
	    	case EMAIL_ID:
	    		tableName  = DialerDB.EmailColumns.TABLE_NAME;
	    		String emailId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + emailId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case GROUPS:
	    		tableName  = DialerDB.GroupColumns.TABLE_NAME;
	    	break;
	    	
	    	case GROUP_ID:
	    		tableName  = DialerDB.GroupColumns.TABLE_NAME;
	    		String groupId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + groupId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case SMSES:
	    		tableName  = DialerDB.SMSColumns.TABLE_NAME;
	    	break;
	    	
	    	case SMS_ID:
	    		tableName  = DialerDB.SMSColumns.TABLE_NAME;
	    		String smsId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + smsId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;

	    	case APPS:
	    		tableName  = DialerDB.AppColumns.TABLE_NAME;
	    	break;
	    	
	    	case APP_ID:
	    		tableName  = DialerDB.AppColumns.TABLE_NAME;
	    		String appId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + appId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case HISTORIES:
	    		tableName  = DialerDB.HistoryColumns.TABLE_NAME;
	    	break;
	    	
	    	case HISTORY_ID:
	    		tableName  = DialerDB.HistoryColumns.TABLE_NAME;
	    		String historyId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + historyId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;

	    	default:
	          throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
	    // whereArgs passes through unchanged. The id is written into the clause as a literal
	    // rather than as a "?", so the caller's placeholders still line up with their arguments.
	    count = db.update(tableName, values, where, whereArgs);
	    // Observers of the request URI are notified even when no row changed.
	    getContext().getContentResolver().notifyChange(uri, null);
	    // The count is the number of rows SQLite reports as updated.
	    return count;
	}

	/**
	 * {@inheritDoc}
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
	    // The switch below mirrors the one in update: it picks the table and, for single-row URIs,
	    // prepends the _id condition to where.
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String tableName = "";
	    int count;

	    switch (mUriMatcher.match(uri)) {
	    	// With a collection URI and a null where, SQLiteDatabase.delete removes every row of
	    	// the table.
	    	case DIALERS:
	    		tableName  = DialerDB.DialerColumns.TABLE_NAME;
	    	break;
	    	
	    	case DIALER_ID:
	    		tableName  = DialerDB.DialerColumns.TABLE_NAME;
	    		// As in update, "history/4" with where "mode=?" yields "_id=4 AND (mode=?)", so a
	    		// single-row delete can never reach other rows.
	    		String dialerId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + dialerId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case EMAILS:
	    		tableName  = DialerDB.EmailColumns.TABLE_NAME;
	    	break;
	    	
	    	case EMAIL_ID:
	    		tableName  = DialerDB.EmailColumns.TABLE_NAME;
	    		String emailId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + emailId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case GROUPS:
	    		tableName  = DialerDB.GroupColumns.TABLE_NAME;
	    	break;
	    	
	    	case GROUP_ID:
	    		tableName  = DialerDB.GroupColumns.TABLE_NAME;
	    		String groupId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + groupId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case SMSES:
	    		tableName  = DialerDB.SMSColumns.TABLE_NAME;
	    	break;
	    	
	    	case SMS_ID:
	    		tableName  = DialerDB.SMSColumns.TABLE_NAME;
	    		String smsId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + smsId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;

	    	case APPS:
	    		tableName  = DialerDB.AppColumns.TABLE_NAME;
	    	break;
	    	
	    	case APP_ID:
	    		tableName  = DialerDB.AppColumns.TABLE_NAME;
	    		String appId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + appId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;
	    	
	    	case HISTORIES:
	    		tableName  = DialerDB.HistoryColumns.TABLE_NAME;
	    	break;
	    	
	    	case HISTORY_ID:
	    		tableName  = DialerDB.HistoryColumns.TABLE_NAME;
	    		String historyId = uri.getPathSegments().get(1);
	    		where = BaseColumns._ID + "=" + historyId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
	    	break;

	    	default:
	          throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    
	    // db.delete returns the number of rows removed, which is returned to the caller after
	    // observers are notified.
	    count = db.delete(tableName, where, whereArgs);
	    // The notification goes to the request URI. For a single-row delete, cursors registered on
	    // the collection URI also hear it, because they watch descendants.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}

}
