/*
 * Abstract base for the main grid screen. It reads a group id from EXTRA_GROUP_ID, queries that
 * group's dialers and shows them in a GridView through MainAdapter. This activity is set as the
 * grid's item-click listener, and the grid is registered for context menus. The cursor lives in a
 * field so subclasses can reach rows through getCursor or getDialerCursorPosition. initGrid can be
 * called again to rebuild the grid: it closes the old cursor first, and onDestroy closes the last
 * one.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

/**
 * 標準メイン画面Activityクラス。
 */
public abstract class MainActivityBase extends Activity implements AdapterView.OnItemClickListener {

    // INTENT PARAMETER
    /** Group ID(long)  */
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    /** Cursor */
    private Cursor mCursor;
    /**
     * Group whose dialers are listed; it is 0 when the launching intent carries no group id.
     */
    private long mCurrentGroupId;

    /**
     * Get Cursor.
     *
     * @return Cursor
     */
    protected Cursor getCursor() {
        return mCursor;
    }

    /**
     * Get Group ID.
     *
     * @return Group ID
     */
    protected long getGroupId() {
        return mCurrentGroupId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // IntentからGroup IDを取得する。
        Intent intent = getIntent();
        mCurrentGroupId = intent.getLongExtra(EXTRA_GROUP_ID, 0);

        initGrid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCursor();
    }

    /**
     * Skips a null or already closed cursor, so it can run both before each requery in initGrid
     * and again in onDestroy.
     */
    private void closeCursor() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    protected void initGrid() {
        // Cursorを閉じる。
        closeCursor();

        // The query chosen here decides whether footer rows can appear; MainAdapter draws those
        // rows as an add icon.
        if (SettingsAccessor.hideAddButton(this)) {
            mCursor = DialerDBAccessor.queryDialerNoFooter(this, mCurrentGroupId, 0 );
        }
        else {
            mCursor = DialerDBAccessor.queryDialer(this, mCurrentGroupId, 0 );
        }

        // 標準Adapter
        MainAdapter adapter = new MainAdapter(this, mCursor);

        // Set adapter to grid view.
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        registerForContextMenu(gridView);

        // 背景設定初期化
        initBackground();
    }

    private void initBackground() {
        // 背景設定を取得
        BackgroundUtil.initBackground(this, (GridView)findViewById(R.id.gridview), (ImageView)findViewById(R.id.backgroundImage));
    }

    /**
     * Get Dialer data from Adapter.
     *
     * @param position Adapter position(int)
     * @return Dialer
     */
    protected Dialer getDialerCursorPosition(int position) {
        // The position comes straight from the adapter, which is built directly on mCursor, so it
        // indexes the same cursor rows.
        return DialerDBAccessor.getDialerAtPosition(mCursor, position);
    }
}
