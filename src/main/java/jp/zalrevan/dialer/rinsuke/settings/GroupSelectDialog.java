/*
 * Lists every group title and returns the chosen group's _id to the caller as an activity result.
 * onCreate queries the groups and hands the cursor to the activity's lifecycle, then initList
 * fills an ArrayAdapter with the titles that getGroupNameList reads row by row. List positions
 * follow cursor rows one to one. That lets onItemClick move the same cursor to the clicked
 * position to read the id, so the cursor must stay open and in the same order while the list is
 * shown.
 */
package jp.zalrevan.dialer.rinsuke.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

public class GroupSelectDialog
                extends      Activity
                implements   AdapterView.OnItemClickListener{

    /**
     * Key of the long extra in the result Intent that holds the selected group's _id.
     */
    public static final String  EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    /**
     * Key of the String extra the caller sets to become the window title.
     */
    public static final String  EXTRA_LIST_TITLE = "EXTRA_LIST_TITLE";

    private Cursor             mCursor;

    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        String title = intent.getStringExtra(EXTRA_LIST_TITLE);
        setTitle(title);

        setContentView(R.layout.group_select_dialog);

        mCursor = DialerDBAccessor.queryGroup(this);
        // Lets the activity deactivate and requery the cursor along with its own lifecycle, so the
        // cursor is not closed here.
        startManagingCursor(mCursor);

        initList();
    }

    private void initList(){
        ListView listView = (ListView) findViewById(R.id.listViewId);

        List<String> groupNameList = getGroupNameList();
                    
        // The adapter is created empty and filled with add; its order matches the cursor's order,
        // which onItemClick depends on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        int size = groupNameList.size();
        for(int i = 0; i < size; i++){
            String data = groupNameList.get(i);
            adapter.add(data);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private List<String> getGroupNameList(){
        List<String> list = new ArrayList<String>();
        
        if(mCursor == null){
            return list;
        }

        // Rewinds to the first row before reading. With a count of 0 the loop never runs, so an
        // empty group table gives an empty list.
        mCursor.moveToFirst();
        int count = mCursor.getCount();

        int titleIndex = mCursor.getColumnIndex("title");
        for(int i = 0; i < count; i++){
            String title = mCursor.getString(titleIndex);
            list.add(title);
            mCursor.moveToNext();
        }

        return list;
    }


    @Override
    public void onItemClick( AdapterView<?> parent, View view,
                             int position, long id ){
        // Guards against a negative position before it is used as a cursor row.
        if( position < 0 ){
            return;
        }

        mCursor.moveToPosition(position);
        long groupId = mCursor.getLong(mCursor.getColumnIndex("_id"));

        Intent   data = new Intent();
        data.putExtra(EXTRA_GROUP_ID, groupId);
        // RESULT_OK plus the id extra is what the caller checks; backing out without a click
        // returns no such result.
        setResult(Activity.RESULT_OK, data);
        finish();

    }
}
