/*
 * Edit screen for an app launcher record. It adds a title field to the base screen and loads the
 * App row that the dialer's detailId points to. On OK it writes the edited title to both the
 * dialer record and that App row. initLayout runs after setChildView because editTitle can be
 * found only once the inflated form is attached.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.provider.App;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;

/**
 * アプリケーションランチャーの編集画面
 */
public class EditAppActivity extends EditActivityBase {
    private Dialer mDialer;
    private App  mApp;

    private EditText mEditTitle;

    /*
     * Activityの生成時呼び出される
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_app_layout, null);

        setChildView(view);

        initLayout();
    }

    /*
     * レイアウト読み込み
     */
    private void initLayout() {
        mDialer = getDialerEdited();
        // The dialer is used here without a null check, so this screen depends on the base having
        // loaded a record.
        mApp = DialerDBAccessor.getApp(this, mDialer.detailId);

        mEditTitle = (EditText)findViewById(R.id.editTitle);
        mEditTitle.setText(mDialer.title);
    }

    /**
     * OKボタン押下時の処理
     * <pre>
     *     Dialerとアプリ情報を更新する処理を実行
     * </pre>
     */
    protected void onClickOkButton()
    {
        // The base handler has already set imagePath on this same object, so this update stores
        // the image change together with the title.
        mDialer.title = mEditTitle.getText().toString();
        DialerDBAccessor.updateDialer(this, mDialer);

        // The same text is stored as the app name, which keeps the two rows in step.
        mApp.appName = mEditTitle.getText().toString();
        DialerDBAccessor.updateApp(this, mApp);
    }
}
