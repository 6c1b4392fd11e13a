/*
 * Cursor adapter for the main grid that draws each dialer row into row_layout. A normal row shows
 * its title and display data, a thumbnail loaded from the stored image path, and a color label. A
 * row whose footerFlg is not FLG_OFF becomes an add tile with blank text, the platform add icon
 * and a transparent label. Title and sub-title colors are read from settings once, at
 * construction. Row views are recycled, so both branches set the text, image and label background
 * each time; nothing from a previously shown row remains.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;
import jp.zalrevan.dialer.rinsuke.util.DialerUtil;

/**
 * メイン画面用Adapterクラス。
 */
public class MainAdapter extends ResourceCursorAdapter {
    /** Context */
    private Context mContext;
    /** ダイアラー名表示色 */
    private int mTitleTextColor = Color.WHITE;
    /** 表示データ表示色 */
    private int mSubTitleTextColor = 0xffaaaaaa;

    /**
     * MainActivity用コンストラクタ。
     * @param context Context
     * @param cursor Dialer一覧を返すCursor
     */
    public MainAdapter(Context context, Cursor cursor ) {
        // The true argument turns on CursorAdapter auto-requery for this cursor.
        super(context,  R.layout.row_layout, cursor, true);

        // Kept for loading thumbnails in bindView, where DialerUtil.getImageBitmap needs a
        // Context.
        mContext = context;

        // 0xdeadbeef は色が未設定であることを表す
        int color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_title_key));
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mTitleTextColor = color;
        }
        color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_sub_title_key));
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mSubTitleTextColor = color;
        }
    }

    /*
     * (非 Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // 対象データ格納
        Dialer dialer = DialerDBAccessor.getDialer(cursor);

        if (dialer.footerFlg == Dialer.FLG_OFF) {
            TextView txtView;
            // ダイアラー名設定
            txtView = (TextView) view.findViewById(R.id.titleText);
            txtView.setText(dialer.title);
            txtView.setTextColor(mTitleTextColor);

            // 表示データ設定
            txtView = (TextView) view.findViewById(R.id.dataText);
            txtView.setText(dialer.dispData);
            txtView.setTextColor(mSubTitleTextColor);

            // イメージ設定
            ImageView imgView = (ImageView) view.findViewById(R.id.thumbnailImage);
            Bitmap address_bitmap = null;
            // A null or empty path skips loading entirely. A load that returns null also falls
            // through to the dummy image below, so every normal row ends up with some image set.
            if (!TextUtils.isEmpty(dialer.imagePath)) {
                address_bitmap = DialerUtil.getImageBitmap(mContext, dialer.imagePath);
                imgView.setImageBitmap(address_bitmap);
            }
            if (address_bitmap == null) {
                imgView.setImageResource(R.drawable.dummy);
            }

            // The label takes the dialer's stored color as is.
            view.findViewById(R.id.colorLabelId).setBackgroundColor(dialer.color);
        }
        else {
            // ダイアラー名設定
            ((TextView) view.findViewById(R.id.titleText)).setText("");

            // 表示データ設定
            ((TextView) view.findViewById(R.id.dataText)).setText("");

            // イメージ設定
            ((ImageView) view.findViewById(R.id.thumbnailImage)).setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_menu_add));
            
            // Transparent so a recycled view does not keep the color label of the dialer it showed
            // before.
            view.findViewById(R.id.colorLabelId).setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
