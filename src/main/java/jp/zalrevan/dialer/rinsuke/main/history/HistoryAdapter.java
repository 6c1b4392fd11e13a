/*
 * Binds each row of a history cursor to the history_row layout. For each row it sets a title line,
 * a data line, a thumbnail, a color label, an icon for the record's mode, and a line with the mode
 * label followed by the localized creation date and time. The title and sub-title colors and the
 * date and time formats are read once in the constructor and reused for every row, so a change to
 * those settings only shows up in a newly built adapter.
 */
package jp.zalrevan.dialer.rinsuke.main.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.History;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;
import jp.zalrevan.dialer.rinsuke.util.DialerUtil;

public class HistoryAdapter extends ResourceCursorAdapter {

    /** タイトルテキストの色. */
    private int mTitleTextColor = Color.WHITE;

    /** サブタイトルテキストの色. */
    private int mSubTitleTextColor = 0xffaaaaaa;

    /** Context. */
    private Context mContext;

    /** 日付フォーマット. */
    private DateFormat mDateFormat;

    /** 時刻フォーマット. */
    private DateFormat mTimeFormat;

    /**
     * Constructor.
     * @param context コンテキスト
     * @param cursor Cursor
     */
    public HistoryAdapter(Context context, Cursor cursor) {
        // The true argument asks the base adapter to requery its cursor when the underlying data
        // changes, so new history rows appear without rebinding the adapter by hand.
        super(context, R.layout.history_row, cursor, true);
        mContext = context;
        // テキストカラーを取得/ 0xdeadbeef は未設定を表す
        int color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_title_key));
        // The settings value replaces the white default only when it differs from the not-selected
        // marker. Otherwise the field keeps its initializer.
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mTitleTextColor = color;
        }
        color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_sub_title_key));
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mSubTitleTextColor = color;
        }
        // Both formats follow the device's locale and clock settings. They are built once here
        // because bindView runs for every visible row.
        mDateFormat = android.text.format.DateFormat.getDateFormat(context);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * {@inheritDoc}
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // タイトル
        History history = DialerDBAccessor.getHistory(cursor);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleText);
        titleTextView.setText(history.title);
        titleTextView.setTextColor(mTitleTextColor);

        // データー
        TextView dataTextView = (TextView) view.findViewById(R.id.dataText);
        dataTextView.setText(history.dispData);
        dataTextView.setTextColor(mSubTitleTextColor);

        // サムネイルをセットする。
        Bitmap bitmap = null;
        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnailImage);

        // A thumbnail is loaded only for a non-empty path. An empty or null path leaves bitmap
        // null.
        if (!TextUtils.isEmpty(history.imagePath)) {
            bitmap = DialerUtil.getImageBitmap(mContext, history.imagePath);
            imageView.setImageBitmap(bitmap);
        }

        // This covers both an empty path and a load that returned null. Because row views are
        // recycled, setting the resource here also stops a row from keeping the previous record's
        // picture.
        if (bitmap == null) {
            // 画像のリソースをセットする。
            imageView.setImageResource(R.drawable.dummy);
        }

        View colorView = view.findViewById(R.id.colorLabelId);
        colorView.setBackgroundColor(history.color);

        // Stays empty for any mode the switch does not list, so the date line then starts with the
        // two separator spaces.
        String type = "";

        // モード
        imageView = (ImageView) view.findViewById(R.id.eventImage);
        // Each known mode sets both the label and the icon. MODE_NON and any unlisted value fall
        // to default, which shows the platform help icon and no label.
        switch(history.mode) {
            case Dialer.MODE_TELEPHONE: // 電話モード
                type = mContext.getString(R.string.history_type_phone);
                imageView.setImageResource(R.drawable.ic_history_call);
                break;
            case Dialer.MODE_MAIL: // メールモード
                type = mContext.getString(R.string.history_type_email);
                imageView.setImageResource(R.drawable.ic_history_email);
                break;
            case Dialer.MODE_SHARE: // シェア
                type = mContext.getString(R.string.history_type_share);
                imageView.setImageResource(R.drawable.ic_history_share);
                break;
            case Dialer.MODE_SMS: // SMSモード
                type = mContext.getString(R.string.history_type_sms);
                imageView.setImageResource(R.drawable.ic_history_sms);
                break;
            case Dialer.MODE_APPLICATION: // アプリアイコン
                type = mContext.getString(R.string.history_type_app);
                imageView.setImageResource(R.drawable.ic_history_app);
                break;
            default:
                imageView.setImageResource(android.R.drawable.ic_menu_help);
                break;
        }

        // 日付
        Date date = new Date(history.createdAt);
        // The result has the form type, two spaces, date, one space, time. The date and time come
        // from the same createdAt value, read as milliseconds for java.util.Date.
        StringBuffer buf = new StringBuffer(32);
        buf.append(type).append("  ");
        buf.append(mDateFormat.format(date))
            .append(" ")
            .append(mTimeFormat.format(date));
        TextView datetimeTextView = (TextView) view.findViewById(R.id.datetimeText);
        datetimeTextView.setText(buf.toString());
        // The date line is drawn in the title color, not the sub-title color used for the data
        // line.
        datetimeTextView.setTextColor(mTitleTextColor);
    }
}
