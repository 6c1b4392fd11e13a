/*
 * Shows the rows from DialerDBAccessor.queryHistory in a list through HistoryAdapter. The cursor
 * stays open for the whole life of the screen. A tapped row's id fetches its History record, which
 * ApplicationOpener then opens with null as its first argument.
 */
package jp.zalrevan.dialer.rinsuke.main.history;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.History;
import jp.zalrevan.dialer.rinsuke.util.ApplicationOpener;

/**
 * Lists the history, newest first. A tap on a row opens its action again.
 */
public class HistoryActivity extends ListActivity {

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCursor = DialerDBAccessor.queryHistory(this);
		setListAdapter(new HistoryAdapter(this, mCursor));
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null && !mCursor.isClosed()) {
			// The cursor is closed only when the screen goes away, because the adapter reads rows
			// from it for as long as the list is shown.
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		History history = DialerDBAccessor.getHistory(this, id);
		new ApplicationOpener(this).open(null, history);
	}
}
