/*
 * Wraps the app's content provider tables for shortcuts, email details, SMS details, groups,
 * launched apps and history in static helpers. Writers turn a model into ContentValues that hold
 * only its non-null fields, then insert, or update by _id. Readers query the provider and map the
 * current cursor row back into a model by column name. Groups are ordered by sort_rank, and that
 * order defines the page numbers that the conversion methods translate to and from group ids.
 * Shortcuts reach their email, SMS or App rows through detail_id; new groups start with one footer
 * shortcut.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

/**
 * ダイアラーデータアクセス
 */
public class DialerDBAccessor {

    /** 検索項目：全て */
    public final static int QUERY_MODE_ALL = 0;
    /** 検索項目：電話 */
    public final static int QUERY_MODE_PHONE = 1;
    /** 検索項目：Email */
    public final static int QUERY_MODE_MAIL = 2;
    /** 検索項目：SMS */
    public final static int QUERY_MODE_SMS = 3;
    /** 検索項目：共有 */
    public final static int QUERY_MODE_SHARE = 4;
    /** 検索項目：アプリケーション */
    public final static int QUERY_MODE_APPLICATION = 5;

    /** コンストラクタ */
    private DialerDBAccessor() {}

    /**
     * ContentValues生成
     * @param item データオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(Dialer item) {
        // Only non-null fields are put, so an update leaves the columns of null fields unchanged
        // and an insert leaves them out entirely; a null item yields empty values. _id is included
        // when set, which in an update rewrites the row with its own id.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.mode != null) {
            values.put("mode", item.mode);
        }
        if (item.detailId != null) {
            values.put("detail_id", item.detailId);
        }
        if (item.title != null) {
            values.put("title", item.title);
        }
        if (item.dispData != null) {
            values.put("disp_data", item.dispData);
        }
        if (item.imagePath != null) {
            values.put("image_path", item.imagePath);
        }
        if (item.color != null) {
            values.put("color", item.color);
        }
        if (item.groupId != null) {
            values.put("group_id", item.groupId);
        }
        if (item.footerFlg != null) {
            values.put("footer_flg", item.footerFlg);
        }
        return values;
    }

    /**
     * ContentValues生成
     * @param item EMailオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(Email item) {
        // Follows the shortcut version: each non-null email field becomes one column, null fields
        // are skipped, and a null item gives empty values.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.sendTo != null) {
            values.put("send_to", item.sendTo);
        }
        if (item.sendCc != null) {
            values.put("send_cc", item.sendCc);
        }
        if (item.sendBcc != null) {
            values.put("send_bcc", item.sendBcc);
        }
        if (item.subject != null) {
            values.put("subject", item.subject);
        }
        if (item.body != null) {
            values.put("body", item.body);
        }
        if (item.option != null) {
            values.put("option", item.option);
        }
        return values;
    }

    /**
     * ContentValues生成
     * @param item Groupオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(Group item) {
        // sort_rank is included only when set; insertGroup fills it before calling here, and
        // updateGroup keeps the stored rank when the caller leaves it null.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.title != null) {
            values.put("title", item.title);
        }
        if (item.sortRank != null) {
            values.put("sort_rank", item.sortRank);
        }
        if (item.color != null) {
            values.put("color", item.color);
        }
        return values;
    }

    /**
     * ContentValues生成
     * @param item SMSオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(SMS item) {
        // SMS fields map to send_to, body and option; null ones are skipped, so a partial object
        // updates only the columns it carries.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.sendTo != null) {
            values.put("send_to", item.sendTo);
        }
        if (item.body != null) {
            values.put("body", item.body);
        }
        if (item.option != null) {
            values.put("option", item.option);
        }
        return values;
    }

    /**
     * ContentValues生成
     * @param item 利用APPオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(App item) {
        // package_name is the column getApps filters on, so it is the lookup key that
        // deleteAppIfPackageExist uses.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.packageName != null) {
            values.put("package_name", item.packageName);
        }
        if (item.activityName != null) {
            values.put("activity_name", item.activityName);
        }
        if (item.appName != null) {
            values.put("app_name", item.appName);
        }
        return values;
    }

    /**
     * ContentValues生成
     * @param item Historyオブジェクト
     * @return 生成したContentValuesを返す
     */
    private static ContentValues getContentValues(History item) {
        // created_at is the column that queryHistory sorts on and that deleteHistoryOld compares
        // against when trimming.
        final ContentValues values = new ContentValues();

        if (item == null) {
            return values;
        }

        if (item.id != null) {
            values.put("_id", item.id);
        }
        if (item.mode != null) {
            values.put("mode", item.mode);
        }
        if (item.title != null) {
            values.put("title", item.title);
        }
        if (item.dispData != null) {
            values.put("disp_data", item.dispData);
        }
        if (item.imagePath != null) {
            values.put("image_path", item.imagePath);
        }
        if (item.color != null) {
            values.put("color", item.color);
        }
        if (item.jsonData != null) {
            values.put("json_data", item.jsonData);
        }
        if (item.createdAt != null) {
            values.put("created_at", item.createdAt);
        }
        return values;
    }

    /**
     * ショートカットの登録数を取得します。フッター扱いのものは除きます。
     * @param context コンテキスト
     * @param groupId 検索対象のグループID、nullの場合は未設定状態（全件対象）
     * @param forExegesis falseの場合はモード未設定（0）のものを除く
     * @return 登録数
     */
    public static int getDialerCount(Context context, Long groupId, boolean forExegesis) {

        // The base filter keeps only rows with footer_flg 0. When groupId is null the count covers
        // every group and forExegesis has no effect. With a group, the group condition is added,
        // and when forExegesis is false rows whose mode equals Dialer.MODE_NON are also excluded.
        String selection = "footer_flg == 0";
        String[] selectionArgs = null;
        int count = 0;

        if (groupId != null) {
            // グループ指定の場合
            if (forExegesis) {
                selection += " AND group_id =?";
                selectionArgs = new String[] { Long.toString(groupId) };
            } else {
                // モード未設定のものを除く場合
                selection += " AND group_id =? AND mode <> ?";
                // Both values are bound as strings in the order of the placeholders. For example,
                // group 7 gives "7" for group_id and the string form of Dialer.MODE_NON for mode.
                selectionArgs = new String[] { Long.toString(groupId),
                        Integer.toString(Dialer.MODE_NON) };
            }
        }

        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {
            // Only _id is projected because just the row count is used.
            cursor = cr.query(DialerDB.DialerColumns.CONTENT_URI,
                    new String[] { "_id" },
                    selection,
                    selectionArgs, null);

            if (cursor != null) {
                // A null cursor leaves the count at 0; otherwise getCount gives the number of
                // matching rows.
                count = cursor.getCount();
            }

        } finally {
            // Closing in finally releases the cursor even when the query or getCount throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * グループの登録数を取得します。
     * @param context コンテキスト
     * @return 登録数
     */
    public static int getGroupCount(Context context) {
        int count = 0;
        Cursor cursor = null;

        try {

            // Counts every group row with no filter; insertGroupAndDialer uses this number as the
            // suffix of a new group's title.
            cursor = context.getContentResolver().query(
                    DialerDB.GroupColumns.CONTENT_URI,
                    new String[] { "_id" },
                    null,
                    null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }

        } finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * グループの最大表示順を取得します。
     * @param context コンテキスト
     * @return 表示順最大値
     */
    private static int getGroupSortMaxNumber(Context context) {
        int maxRank = 0;

        Cursor cursor = null;

        // An aggregate projection, so the provider returns a single row holding the largest
        // sort_rank.
        String[] projection = new String[] { "max(sort_rank)" };

        try {

            cursor = context.getContentResolver().query(
                    DialerDB.GroupColumns.CONTENT_URI,
                    projection,
                    null,
                    null, null);

            if (cursor != null) {
                // The one aggregate row is read by column index 0 because the projected expression
                // has no plain column name.
                cursor.moveToFirst();
                maxRank = cursor.getInt(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxRank;
    }

    /**
     * 指定したグループIDから該当するページ番号に変換します。
     * @param context コンテキスト
     * @param groupId グループID
     * @return ページ番号（ページングの左から数えるため最初は0）
     */
    public static int convertGroupIdToPageNumber(Context context, long groupId) {
        Cursor cursor = null;
        int pageNumber = 0;
        try {

            // Groups come back in ascending sort_rank order, so a page number is the zero-based
            // position of a group in that order.
            cursor = queryGroup(context);

            // With no groups the result is page 0.
            if (!cursor.moveToFirst()) {
                // データがない場合
                return 0;
            }

            do {
                Group data = getGroup(cursor);
                // Example: groups with ids 5, 2 and 9 in rank order and groupId 9 return 2. An id
                // that is not found lets the loop run out, and the method then returns the number
                // of groups, 3 here.
                if (data.id.longValue() == groupId) {
                    return pageNumber;
                }

                pageNumber++;
            } while (cursor.moveToNext());
        } finally {

            if (cursor != null)
                cursor.close();
        }

        return pageNumber;
    }

    /**
     * 指定したページ番号に該当するグループIDを取得します。
     * @param context コンテキスト
     * @param pageNumber ページ番号
     * @return 該当するグループID（0の場合は該当なし）
     */
    public static long convertPageNumberToGroupId(Context context, int pageNumber) {
        Cursor cursor = null;
        long groupId = 0L;
        try {

            cursor = queryGroup(context);

            if (!cursor.moveToFirst()) {
                // データがない場合
                return groupId;
            }

            // tempNo counts rows from 0 and is compared to pageNumber before it is incremented.
            int tempNo = 0;

            do {
                Group data = getGroup(cursor);

                // With ids 5, 2 and 9 in rank order, page 1 gives 2. A negative page, or one at or
                // past the group count, finds no match and returns 0.
                if (pageNumber == tempNo) {
                    // 指定した場合にID取得
                    groupId = data.id;
                    break;
                }

                tempNo++;
            } while (cursor.moveToNext());
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return groupId;
    }

    /**
     * 指定したページ番号に該当するグループタイトルを取得します。
     * @param context コンテキスト
     * @param pageNumber ページ番号
     * @return 該当するグループのタイトル（データがない場合は空文字、該当なしの場合はnull）
     */
    public static String convertPageNumberToGroupTitle(Context context, int pageNumber) {

        String title = null;
        Cursor cursor = null;

        try {

            cursor = queryGroup(context);

            // No groups gives an empty string, while a page out of range falls through the loop
            // and returns null, so callers can tell the two cases apart.
            if (!cursor.moveToFirst()) {
                // データがない場合
                return "";
            }

            int tempNo = 0;

            do {

                Group data = getGroup(cursor);
                if (pageNumber == tempNo) {
                    // 指定した場合にタイトル取得
                    title = data.title;
                    break;
                }
                tempNo++;

            } while (cursor.moveToNext());

        } finally {
            if (cursor != null)
                cursor.close();

        }
        return title;
    }

    /**
     * ショートカットのリスト表示用カーソル取得
     * @param context コンテキスト
     * @param groupId グループID
     * @param queryMode 検索モード（QUERY_MODE_*）
     * @return Cursorオブジェクト
     */
    public static Cursor queryDialer(Context context, long groupId, int queryMode) {

        // The mode filter can be appended directly because getQueryModeWhere returns a fragment
        // that starts with AND, or nothing for QUERY_MODE_ALL.
        String selection = "group_id =?"
                + getQueryModeWhere(queryMode);

        // Only the group id is bound. The sort puts rows with footer_flg 0 ahead of footer rows,
        // then orders each part by ascending _id.
        String[] selectionArgs = new String[] { Long.toString(groupId) };

        // query
        return context.getContentResolver().query(
                DialerDB.DialerColumns.CONTENT_URI, null,
                selection, selectionArgs,
                "footer_flg ASC, _id ASC");
    }

    /**
     * ショートカットのリスト表示用カーソル取得。
     * 解説画面用のためフッターフラグの設定がされているショートカットを除く。
     * @param context コンテキスト
     * @param groupId グループID
     * @param queryMode 検索モード（QUERY_MODE_*）
     * @return Cursorオブジェクト
     */
    public static Cursor queryDialerNoFooter(Context context, long groupId, int queryMode) {
        // Unlike queryDialer, this excludes rows whose footer_flg equals 1, and orders the
        // remaining rows by _id alone.
        String selection = "group_id =?"
                + " AND footer_flg != 1"
                + getQueryModeWhere(queryMode);

        String[] selectionArgs = new String[] { Long.toString(groupId) };

        // query
        return context.getContentResolver().query(
                DialerDB.DialerColumns.CONTENT_URI, null,
                selection, selectionArgs,
                "_id ASC");
    }

    /**
     * 検索モードごとの条件付加
     * @param queryMode 検索モード（QUERY_MODE_*）
     * @return 条件句（先頭にANDを付加）
     */
    private static String getQueryModeWhere(int queryMode) {

        // The mode constant is appended as a literal number rather than a bound argument, so
        // callers' selectionArgs carry only the group id. Example: QUERY_MODE_MAIL yields " AND
        // mode = " followed by the value of Dialer.MODE_MAIL.
        StringBuilder builder = new StringBuilder();

        switch (queryMode) {
            case QUERY_MODE_PHONE:// 電話のみ
                builder.append(" AND ")
                        .append("mode")
                        .append(" = ")
                        .append(Dialer.MODE_TELEPHONE);
                break;
            case QUERY_MODE_MAIL:// メールのみ
                builder.append(" AND ")
                        .append("mode")
                        .append(" = ")
                        .append(Dialer.MODE_MAIL);
                break;
            case QUERY_MODE_SHARE:// 共有のみ
                builder.append(" AND ")
                        .append("mode")
                        .append(" = ")
                        .append(Dialer.MODE_SHARE);
                break;
            case QUERY_MODE_SMS:// SMSのみ
                builder.append(" AND ")
                        .append("mode")
                        .append(" = ")
                        .append(Dialer.MODE_SMS);
                break;
            case QUERY_MODE_APPLICATION:// アプリのみ
                builder.append(" AND ")
                        .append("mode")
                        .append(" = ")
                        .append(Dialer.MODE_APPLICATION);
                break;
            // QUERY_MODE_ALL and any unlisted value add no condition, so every mode in the group
            // is returned.
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Group一覧取得
     * @param context コンテキスト
     * @return Cursorオブジェクト
     */
    public static Cursor queryGroup(Context context) {
        // The returned cursor stays open for the caller to close; the page conversion and
        // top-group helpers here close it in finally blocks.
        return context.getContentResolver().query(
                DialerDB.GroupColumns.CONTENT_URI, null, null, null,
                "sort_rank ASC");
    }

    /**
     * 履歴一覧取得（新しい順）
     * @param context コンテキスト
     * @return Cursorオブジェクト
     */
    public static Cursor queryHistory(Context context) {
        // Newest first by created_at; deleteHistoryOld relies on this order to find its cut-off
        // row, and the caller closes the cursor.
        return context.getContentResolver().query(
                DialerDB.HistoryColumns.CONTENT_URI, null, null, null,
                "created_at DESC");
    }

    /**
     * Dialer追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    public static Uri insertDialer(Context context, Dialer values) {
        // Only the non-null fields of values are written; the result is the provider's URI for the
        // new row.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.DialerColumns.CONTENT_URI, cv);
    }

    /**
     * Email追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    public static Uri insertEmail(Context context, Email values) {
        // The email row is inserted separately from its shortcut; deleteDialerRelation finds it
        // through the detail_id of a shortcut in mail mode.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.EmailColumns.CONTENT_URI, cv);
    }

    /**
     * Group追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    private static Uri insertGroup(Context context, Group values) {
        // ソート番号を最大値+1に設定
        values.sortRank = getGroupSortMaxNumber(context) + 1;

        // By this point the passed Group has already been changed in place: its sortRank is the
        // current maximum plus one. For example, existing ranks 1, 2 and 4 give the new group rank
        // 5.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.GroupColumns.CONTENT_URI, cv);
    }

    /**
     * SMS追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    public static Uri insertSMS(Context context, SMS values) {
        // Like email rows, SMS rows are reached from a shortcut in SMS mode through its detail_id.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.SMSColumns.CONTENT_URI, cv);
    }

    /**
     * App追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    public static Uri insertApp(Context context, App values) {
        // An application shortcut refers to this row through detail_id, which deleteDialerDetailId
        // matches together with Dialer.MODE_APPLICATION.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.AppColumns.CONTENT_URI, cv);
    }

    /**
     * 履歴追加
     * @param context コンテキスト
     * @param values 挿入データ
     * @return URIを返す
     */
    public static Uri insertHistory(Context context, History values) {
        // History rows are not linked to shortcuts; none of the delete helpers here remove them
        // along with a group or shortcut.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().insert(DialerDB.HistoryColumns.CONTENT_URI, cv);
    }

    /**
     * Dialer更新
     * @param context コンテキスト
     * @param values 更新データ
     * @return 処理件数
     */
    public static int updateDialer(Context context, Dialer values) {
        // Without an id there is no row to target, so nothing is sent to the provider and 0 is
        // returned.
        if (values == null || values.id == null) {
            return 0;
        }
        final String[] args = {
                Long.toString(values.id)
        };

        // Because only non-null fields are written, a caller can change one column by filling in
        // just id and that field.
        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().update(
                DialerDB.DialerColumns.CONTENT_URI,
                cv, "_id = ?", args);

    }

    /**
     * Email更新
     * @param context コンテキスト
     * @param values 更新データ
     * @return 処理件数
     */
    public static int updateEmail(Context context, Email values) {
        // Uses the same id guard as updateDialer; the email row is matched by _id bound as a
        // string.
        if (values == null || values.id == null) {
            return 0;
        }
        final String[] args = {
                Long.toString(values.id)
        };

        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().update(
                DialerDB.EmailColumns.CONTENT_URI,
                cv, "_id = ?", args);

    }

    /**
     * Group更新
     * @param context コンテキスト
     * @param values 更新データ
     * @return 処理件数
     */
    public static int updateGroup(Context context, Group values) {
        // A Group with a null sortRank keeps its stored rank, since the rank is left out of the
        // values; no other group is renumbered here.
        if (values == null || values.id == null) {
            return 0;
        }
        final String[] args = {
                Long.toString(values.id)
        };

        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().update(
                DialerDB.GroupColumns.CONTENT_URI,
                cv, "_id = ?", args);

    }

    /**
     * Sms更新
     * @param context コンテキスト
     * @param values 更新データ
     * @return 処理件数
     */
    public static int updateSMS(Context context, SMS values) {
        // Returns the provider's count of updated rows, which is 0 when the id is missing or
        // matches no row.
        if (values == null || values.id == null) {
            return 0;
        }
        final String[] args = {
                Long.toString(values.id)
        };

        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().update(
                DialerDB.SMSColumns.CONTENT_URI,
                cv, "_id = ?", args);

    }

    /**
     * Apps更新
     * @param context コンテキスト
     * @param values 更新データ
     * @return 処理件数
     */
    public static int updateApp(Context context, App values) {
        // Package, activity and app name are replaced only for the fields that are non-null in
        // values.
        if (values == null || values.id == null) {
            return 0;
        }
        final String[] args = {
                Long.toString(values.id)
        };

        final ContentValues cv = getContentValues(values);
        return context.getContentResolver().update(
                DialerDB.AppColumns.CONTENT_URI,
                cv, "_id = ?", args);

    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static Dialer getDialer(Cursor cursor) {
        // Reads the row at the cursor's current position by column name. The cursor must therefore
        // sit on a row and include every listed column, which the null projections used by this
        // class's shortcut queries provide.
        final Dialer item = new Dialer();

        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.mode = cursor.getInt(cursor.getColumnIndex("mode"));
        item.detailId = cursor.getLong(cursor.getColumnIndex("detail_id"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.dispData = cursor.getString(cursor.getColumnIndex("disp_data"));
        item.imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
        item.color = cursor.getInt(cursor.getColumnIndex("color"));
        item.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
        item.footerFlg = cursor.getInt(cursor.getColumnIndex("footer_flg"));

        return item;
    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static Email getEmail(Cursor cursor) {
        // Maps the current row of an email cursor and leaves the position unchanged, so callers
        // can keep iterating.
        final Email item = new Email();

        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.sendTo = cursor.getString(cursor.getColumnIndex("send_to"));
        item.sendCc = cursor.getString(cursor.getColumnIndex("send_cc"));
        item.sendBcc = cursor.getString(cursor.getColumnIndex("send_bcc"));
        item.subject = cursor.getString(cursor.getColumnIndex("subject"));
        item.body = cursor.getString(cursor.getColumnIndex("body"));
        item.option = cursor.getString(cursor.getColumnIndex("option"));
        return item;
    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static Group getGroup(Cursor cursor) {
        // The page conversion loops call this once per row; it needs _id, title, sort_rank and
        // color, which queryGroup's full projection supplies.
        final Group item = new Group();

        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.sortRank = cursor.getInt(cursor.getColumnIndex("sort_rank"));
        item.color = cursor.getInt(cursor.getColumnIndex("color"));

        return item;
    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static SMS getSMS(Cursor cursor) {
        // Reads send_to, body and option from the current SMS row without moving the cursor.
        final SMS item = new SMS();

        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.sendTo = cursor.getString(cursor.getColumnIndex("send_to"));
        item.body = cursor.getString(cursor.getColumnIndex("body"));
        item.option = cursor.getString(cursor.getColumnIndex("option"));
        return item;
    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static App getApp(Cursor cursor) {
        final App item = new App();

        // getApps calls this for each row while it walks the cursor.
        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        item.activityName = cursor.getString(cursor.getColumnIndex("activity_name"));
        item.appName = cursor.getString(cursor.getColumnIndex("app_name"));

        return item;
    }

    /**
     * Cursorから要素取得
     * @param cursor データ表示に使用したカーソル
     * @return カーソルから取り出したデータを設定したオブジェクトを返す
     */
    public static History getHistory(Cursor cursor) {
        final History item = new History();

        // createdAt is read as a long, the same value that deleteHistoryOld uses as its cut-off.
        item.id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.mode = cursor.getInt(cursor.getColumnIndex("mode"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.dispData = cursor.getString(cursor.getColumnIndex("disp_data"));
        item.imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
        item.color = cursor.getInt(cursor.getColumnIndex("color"));
        item.jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
        item.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        return item;
    }

    /**
     * Dialerの取得
     * @param context コンテキスト
     * @param id ID
     * @return Dialer取得
     */
    public static Dialer getDialer(Context context, long id) {

        // The id is bound as a string to "_id=?", and only the first matching row is mapped.
        final String[] args = {
                Long.toString(id)
        };

        Cursor cursor = null;

        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.DialerColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // A null or empty cursor gives null. Otherwise the first row is mapped, and the return
            // value is built before the finally block closes the cursor.
            if (cursor != null && cursor.getCount() != 0) {

                cursor.moveToFirst();
                return getDialer(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * カーソル指定位置のDialer取得
     * @param cursor カーソル
     * @param position 位置
     * @return Dialer取得
     */
    public static Dialer getDialerAtPosition(Cursor cursor, final int position) {
        if (cursor == null) {
            return null;
        }
        // The caller's cursor is moved to the requested position and stays there after this call;
        // a null cursor gives null.
        cursor.moveToPosition(position);
        return getDialer(cursor);
    }

    /**
     * カーソル指定位置のGroup取得
     * @param cursor カーソル
     * @param position 位置
     * @return Group取得
     */
    public static Group getGroupAtPosition(Cursor cursor, final int position) {
        if (cursor == null) {
            return null;
        }
        // Works like getDialerAtPosition, but for group rows.
        cursor.moveToPosition(position);
        return getGroup(cursor);
    }

    /**
     * Emailの取得
     * @param context コンテキスト
     * @param id ID
     * @return Email取得
     */
    public static Email getEmail(Context context, long id) {

        final String[] args = {
                Long.toString(id)
        };

        Cursor cursor = null;
        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.EmailColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // A missing id returns null rather than an empty Email.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                return getEmail(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * Groupの取得
     * @param context コンテキスト
     * @param id ID
     * @return Group取得
     */
    public static Group getGroup(Context context, long id) {

        final String[] args = {
                Long.toString(id)
        };
        Cursor cursor = null;
        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.GroupColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // The first matching group row is mapped before the cursor is closed in finally.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getGroup(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * 最上位のGroup取得
     * @param context コンテキスト
     * @return Group取得
     */
    public static Group getGroupTop(Context context) {
        Cursor cursor = queryGroup(context);

        try {
            // The top group is the one with the lowest sort_rank, because queryGroup sorts
            // ascending; null is returned when there are no groups.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getGroup(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * SMSの取得
     * @param context コンテキスト
     * @param id ID
     * @return SMS取得
     */
    public static SMS getSMS(Context context, long id) {

        final String[] args = {
                Long.toString(id)
        };

        Cursor cursor = null;

        try {

            // query
            cursor = context.getContentResolver().query(
                    DialerDB.SMSColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // Looks up the SMS row by _id; the result is null if the id matches no row.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getSMS(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * 利用アプリの取得
     * @param context コンテキスト
     * @param id ID
     * @return App取得
     */
    public static App getApp(Context context, long id) {

        final String[] args = {
                Long.toString(id)
        };
        Cursor cursor = null;
        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.AppColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // Looks up the App row by _id; the result is null when it is absent.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getApp(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * パッケージ名指定にアプリ一覧の取得
     * @param context コンテキスト
     * @param packageName パッケージ名
     * @return App一覧が複数取れる可能性を考慮し返す
     */
    public static ArrayList<App> getApps(Context context, String packageName) {

        final String[] args = {
                packageName
        };

        Cursor cursor = null;

        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.AppColumns.CONTENT_URI, null,
                    "package_name=?",
                    args,
                    null);
            // The list is returned only when at least one row matched; with no match the method
            // returns null, not an empty list.
            ArrayList<App> list = new ArrayList<App>();

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, which must be added before moveToNext is tried.
                do {
                    list.add(getApp(cursor));
                } while (cursor.moveToNext());

                return list;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * Historyの取得
     * @param context コンテキスト
     * @param id ID
     * @return History取得
     */
    public static History getHistory(Context context, long id) {

        final String[] args = {
                Long.toString(id)
        };

        Cursor cursor = null;

        try {
            // query
            cursor = context.getContentResolver().query(
                    DialerDB.HistoryColumns.CONTENT_URI, null, "_id=?",
                    args,
                    null);
            // Looks up the history row by _id; an unknown id gives null.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return getHistory(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * ショートカットの削除
     * @param context コンテキスト
     * @param id ID
     * @return 処理件数
     */
    public static int deleteDialer(Context context, long id) {
        final String[] args = {
                Long.toString(id)
        };
        // Deletes only the shortcut row; its email, SMS or App row and any image file are left in
        // place.
        return context.getContentResolver().delete(
                DialerDB.DialerColumns.CONTENT_URI,
                "_id = ?", args);

    }

    /**
     * 詳細IDを指定したショートカットの削除
     * @param context コンテキスト
     * @param detailId 詳細ID
     * @return 処理件数
     */
    public static int deleteDialerDetailId(Context context, long detailId) {
        // Only application shortcuts point at App rows. Mail and SMS shortcuts number their
        // detail rows in tables of their own, so they are left alone.
        final String[] args = {
                Long.toString(detailId), Integer.toString(Dialer.MODE_APPLICATION)
        };
        // Returns how many shortcut rows were removed; deleteAppIfPackageExist uses a positive
        // count to decide whether to delete the App row.
        return context.getContentResolver().delete(
                DialerDB.DialerColumns.CONTENT_URI,
                "detail_id = ? AND mode = ?", args);

    }

    /**
     * グループIDに関連するデータの削除
     * @param context コンテキスト
     * @param groupId グループID
     * @return 処理件数
     */
    private static int deleteDialerRelation(Context context, long groupId) {
        // Reads the group's shortcut rows first, because they hold the image paths and detail ids.
        // It then removes the images, email rows and SMS rows, and finally the shortcut rows
        // themselves.
        final ContentResolver resolver = context.getContentResolver();

        // 削除対象キーを取得
        List<String> deleteFileNames = new ArrayList<String>();
        List<Long> deleteEmailIds = new ArrayList<Long>();
        List<Long> deleteSmsIds = new ArrayList<Long>();

        final String[] args = {
                Long.toString(groupId)
        };

        // query
        Cursor cursor = resolver.query(
                DialerDB.DialerColumns.CONTENT_URI, null,
                "group_id = ?",
                args,
                null);

        // The first row is read straight after moveToFirst, so this expects the group to have at
        // least one shortcut row; groups made by insertGroupAndDialer start with one footer row.
        cursor.moveToFirst();
        do {
            Dialer dialer = getDialer(cursor);
            // 画像名のセット
            if (!TextUtils.isEmpty(dialer.imagePath) && !dialer.imagePath.startsWith("content://")) {
                deleteFileNames.add(dialer.imagePath);
            }
            // EMail内容
            if (dialer.mode == Dialer.MODE_MAIL) {
                // The mode decides which table a detail id belongs to. Detail ids of
                // application-mode shortcuts are not collected, so App rows outlive the group.
                deleteEmailIds.add(dialer.detailId);
            }
            // SMS内容
            if (dialer.mode == Dialer.MODE_SMS) {
                deleteSmsIds.add(dialer.detailId);
            }
        } while (cursor.moveToNext());

        // The cursor is closed once all ids and paths are in the lists, before any deletion
        // starts.
        cursor.close();

        // 画像ファイルの削除
        ImageFileUtil.deleteImageFile(deleteFileNames);

        // EMailの削除
        deleteEmailList(resolver, deleteEmailIds);

        // SMSの削除
        deleteSMSList(resolver, deleteSmsIds);

        // Returns the number of shortcut rows removed; any footer row is included, since the only
        // condition is the group id.
        return resolver.delete(
                DialerDB.DialerColumns.CONTENT_URI, "group_id = ?",
                args);
    }

    /**
     * email一括削除
     * @param resolver コンテントリゾルバ
     * @param emailIds 削除対象のemail ID
     */
    private static void deleteEmailList(ContentResolver resolver, List<Long> emailIds) {
        // Builds an IN list from the ids written as literal numbers, and deletes all those email
        // rows in one call with no selection arguments. For example, ids 4 and 9 give "_id IN
        // (4,9)".
        StringBuilder clause = new StringBuilder();
        clause.append("_id").append(" IN (");
        final int size = emailIds.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                clause.append(',');
            }
            clause.append(emailIds.get(i).longValue());
        }
        clause.append(')');
        resolver.delete(DialerDB.EmailColumns.CONTENT_URI, clause.toString(), null);
    }

    /**
     * SMS一括削除
     * @param resolver コンテントリゾルバ
     * @param smsIds 削除対象のsms ID
     */
    private static void deleteSMSList(ContentResolver resolver, List<Long> smsIds) {
        // Uses the same IN-list form as deleteEmailList, this time against the SMS table.
        StringBuilder where = new StringBuilder();
        where.append("_id").append(" IN (");
        final int size = smsIds.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                where.append(',');
            }
            where.append(smsIds.get(i).longValue());
        }
        where.append(')');
        resolver.delete(DialerDB.SMSColumns.CONTENT_URI, where.toString(), null);
    }

    /**
     * Emailの削除
     * @param context コンテキスト
     * @param id ID
     * @return 処理件数
     */
    public static int deleteEmail(Context context, long id) {
        final String[] args = {
                Long.toString(id)
        };
        // Removes just the email row; a mail shortcut that pointed at it keeps its detail_id.
        return context.getContentResolver().delete(
                DialerDB.EmailColumns.CONTENT_URI,
                "_id = ?", args);

    }

    /**
     * グループの削除
     * @param ctx コンテキスト
     * @param rowId ID
     * @return 処理件数
     */
    public static int deleteGroup(final Context ctx, final long rowId) {

        // The cleanup of shortcuts, email rows, SMS rows and images runs on a new thread, while
        // the group row is deleted on the calling thread. The method therefore returns before the
        // cleanup finishes, and the two steps are not ordered with each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 関連レコードを削除
                deleteDialerRelation(ctx, rowId);
            }
        }).start();

        final String[] args = {
                Long.toString(rowId)
        };

        // The returned count covers only the group row, not the shortcut rows that the background
        // thread deletes.
        return ctx.getContentResolver().delete(
                DialerDB.GroupColumns.CONTENT_URI, "_id = ?",
                args);
    }

    /**
     * SMSの削除
     * @param context コンテキスト
     * @param id ID
     * @return 処理件数
     */
    public static int deleteSMS(Context context, long id) {
        final String[] args = {
                Long.toString(id)
        };
        // Removes just the SMS row; any shortcut that pointed at it keeps its detail_id.
        return context.getContentResolver().delete(
                DialerDB.SMSColumns.CONTENT_URI,
                "_id = ?", args);

    }

    /**
     * 利用アプリの削除
     * @param context コンテキスト
     * @param id ID
     * @return 処理件数
     */
    public static int deleteApp(Context context, long id) {
        final String[] args = {
                Long.toString(id)
        };
        // Removes only the App row; deleteAppIfPackageExist calls this after removing the
        // application shortcuts that referred to it.
        return context.getContentResolver().delete(
                DialerDB.AppColumns.CONTENT_URI,
                "_id = ?", args);

    }

    /**
     * パッケージ名を指定し、該当するものがあれば削除
     * @param context コンテキスト
     * @param packageName パッケージ名
     * @return 処理件数
     */
    public static int deleteAppIfPackageExist(Context context, String packageName) {
        // 複数あるかもしれないので一度配列にセット
        ArrayList<App> list = getApps(context, packageName);

        // getApps returns null when nothing matches, so both null and an empty list mean there is
        // no work, and the result is 0.
        if (list == null || list.size() == 0) {
            return 0;
        }
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            App app = list.get(i);
            // Application shortcuts are matched on detail_id. The App row is deleted only when at
            // least one shortcut referenced it.
            int ret = deleteDialerDetailId(context, app.id);
            if (ret > 0) {
                // ショートカット削除が実行されていれば
                // 利用アプリも削除
                deleteApp(context, app.id);
            }
        }
        // The result is the number of App rows found for the package, including any that were kept
        // because no shortcut referred to them.
        return size;
    }

    /**
     * 履歴の削除
     * @param context コンテキスト
     * @param id ID
     * @return 処理件数
     */
    public static int deleteHistory(Context context, long id) {
        final String[] args = {
                Long.toString(id)
        };
        // Deletes one history entry by _id and returns the number of rows removed.
        return context.getContentResolver().delete(
                DialerDB.HistoryColumns.CONTENT_URI,
                "_id = ?", args);

    }

    /**
     * 履歴の削除（古いものから）
     * @param context コンテキスト
     * @param keepCount 残す数
     * @return 処理件数
     */
    public static int deleteHistoryOld(Context context, int keepCount) {
        // Example: 12 entries with keepCount 10 give del 2, so trimming goes ahead; with 10 or
        // fewer entries the method returns 0 at once.
        final int del = countHistory(context) - keepCount;

        if (del <= 0)
        {
            // 削除対象なし
            return 0;
        }

        Cursor cursor = null;
        long createDate = 0;

        try {
            cursor = queryHistory(context);
            // The cursor is newest first and temp counts rows from 1, so the loop stops at the
            // keepCount-th newest entry and takes its createdAt as the cut-off.
            cursor.moveToFirst();
            int temp = 0;
            do {
                // 1から始まるのでまず加算してから判定
                temp++;
                if (temp >= keepCount) {
                    History h = getHistory(cursor);
                    createDate = h.createdAt;
                    break;
                }

            } while (cursor.moveToNext());

        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Deletes rows strictly older than the cut-off, so with 12 entries and keepCount 10 the
        // 11th and 12th go. Entries that share the cut-off timestamp are all kept, and a cut-off
        // of 0 deletes nothing.
        if (createDate > 0) {

            // 基準日時より古い履歴を削除
            final String[] args = {
                    String.valueOf(createDate)
            };
            return context.getContentResolver().delete(
                    DialerDB.HistoryColumns.CONTENT_URI,
                    "created_at < ?", args);

        }
        return 0;
    }

    /**
     * 履歴の件数取得
     * @param context コンテキスト
     * @return 件数
     */
    public static int countHistory(Context context) {
        Cursor cursor = null;
        try {
            // Counts all history rows by opening the full newest-first cursor; a null cursor
            // counts as 0.
            cursor = DialerDBAccessor.queryHistory(context);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 新規グループ作成
     * @param context コンテキスト
     * @return 作成したグループID
     */
    public static long insertGroupAndDialer(Context context) {

        // The current number of groups becomes the title suffix. For example, with 2 existing
        // groups the title is the list_base_name string followed by "2".
        final int count = DialerDBAccessor.getGroupCount(context);

        Group group = new Group();

        group.title = context.getString(R.string.list_base_name) + Integer.toString(count);

        // insertGroup sets sort_rank to the current maximum plus one, which places the new group
        // at the end of the page order.
        final Uri uri = DialerDBAccessor.insertGroup(context, group);

        // The new group id is parsed from the last path segment of the insert URI and stored in
        // the footer row.
        final long groupId = ContentUris.parseId(uri);

        // Each new group gets one footer shortcut with mode MODE_NON and an empty title.
        // getDialerCount and queryDialerNoFooter leave this row out, while queryDialer includes
        // it.
        Dialer footerDialer = new Dialer();
        footerDialer.mode = Dialer.MODE_NON;
        footerDialer.footerFlg = Dialer.FLG_ON;
        footerDialer.title = "";
        footerDialer.groupId = groupId;
        // フッターをセットするためにダミーのDialerレコードを挿入
        insertDialer(context, footerDialer);
        // Only the group id is returned; the URI of the footer row is discarded.
        return groupId;
    }
}
