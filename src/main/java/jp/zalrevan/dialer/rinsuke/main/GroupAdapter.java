/*
 * Binds each row of a group cursor to the group_row layout, showing the group's title and how many
 * dialers belong to that group. The constructor reads both text colors from settings once, and
 * every bound row reuses them. A stored value equal to TEXT_COLOR_NOT_SELECTED leaves the field's
 * built-in default in place.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

/**
 * グループリスト画面用Adapterクラス。
 */
public class GroupAdapter extends ResourceCursorAdapter {
    /** グループ名表示色 */
    private int mGroupNameColor = Color.WHITE;
    /** ダイアラー数表示色 */
    private int mNumberColor = 0xffaaaaaa;

    public GroupAdapter(Context context, Cursor cursor) {
        super(context, R.layout.group_row, cursor);

        // 0xdeadbeef は色が未設定であることを表す
        int color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_group_list_key));
        // Only a color the user actually chose replaces the field default; the number color below
        // follows the same rule.
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mGroupNameColor = color;
        }

        color = SettingsAccessor.getTextColor(context, context.getString(R.string.pref_textcolor_group_number_key));
        if (color != SettingsAccessor.TEXT_COLOR_NOT_SELECTED) {
            mNumberColor = color;
        }
    }

    /*
     * (非 Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // CursorAdapter has already moved the cursor to this row, so getGroup reads the current
        // row only.
        Group group = DialerDBAccessor.getGroup(cursor);

        // Set Group Name
        TextView txtView = (TextView) view.findViewById(R.id.titleText);
        txtView.setText(group.title);
        txtView.setTextColor(mGroupNameColor);

        // Set Dialer Count
        int count = DialerDBAccessor.getDialerCount(context, group.id, false);

        // The count comes from a separate lookup for each bound row, keyed by the group id read
        // from the cursor above.
        txtView = (TextView) view.findViewById(R.id.countText);
        // Integer.toString is needed here because setText(int) would treat the count as a string
        // resource id.
        txtView.setText(Integer.toString(count));
        txtView.setTextColor(mNumberColor);
    }
}
