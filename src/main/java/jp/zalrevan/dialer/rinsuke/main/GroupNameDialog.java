/*
 * Dialog-styled activity that loads one group by the id passed in EXTRA_GROUP_ID and pre-fills an
 * edit field with its title. On OK it writes the edited title back through
 * DialerDBAccessor.updateGroup and closes; Cancel closes without touching the database. The loaded
 * Group stays in a field, so the OK listener edits and saves that same instance.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;

/**
 * Group名編集ダイアログActivityクラス。
 */
public class GroupNameDialog extends Activity {

    // INTENT PARAMETER
    /** Group ID(long)  */
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    // WIDGET
    /** Group所属Context */
    Context mContext;
    /** Group */
    Group mGroup;
    /** Group名入力Text */
    EditText mGroupName;

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TitleBarなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before content is set, otherwise Android throws,
        // so requestWindowFeature has to stay above this call.
        setContentView(R.layout.group_name_dialog);
        mContext = this;

        // GroupのIDを取得してGroupを取得する。
        Intent intent = getIntent();
        // A missing extra is read as id 0 and passed on unchanged.
        mGroup = DialerDBAccessor.getGroup(this, intent.getLongExtra(EXTRA_GROUP_ID, 0));

        // EditText
        mGroupName = (EditText) findViewById(R.id.group_name_edit);
        mGroupName.setText(mGroup.title);

        // OKボタン
        Button btn;
        btn = (Button) findViewById(R.id.group_name_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set text and update.
                mGroup.title = mGroupName.getText().toString();
                // The whole Group is passed, keeping the id that was loaded, so the update targets
                // that record; the title is saved exactly as typed, empty text included.
                DialerDBAccessor.updateGroup(mContext, mGroup);

                finish();
            }
        });

        // CANCELボタン
        btn = (Button) findViewById(R.id.group_name_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
