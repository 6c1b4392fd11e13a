/*
 * Shows a confirm screen for either creating or restoring the backup, chosen by an intent extra,
 * and runs the chosen job on a background task when OK is pressed. The extra is read once in
 * onCreate into mType, which the task later reads to pick the BackupFunction method. The task
 * shows a spinner dialog while working, then maps the returned status code to a toast and closes
 * the activity. After a successful restore it ends the app process instead. The status codes and
 * backup file names declared here are shared with BackupFunction.
 */
package jp.zalrevan.dialer.rinsuke.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;

/**
 * バックアップファイル生成・復元処理を作成する
 *
 */
public class SettingsBackupActivity extends Activity {
	/**
	 * Key of the int extra selecting the job; an absent key reads as 0, which is
	 * EXTRA_BACKUP_CREATING.
	 */
	public static final String EXTRA_BACKUP_TYPE = "EXTRA_BACKUP_TYPE";
	public static final int EXTRA_BACKUP_RECOVERY = 1;
	public static final int EXTRA_BACKUP_CREATING = 0;

	// DB復旧処理後、実行するタスクステータスを取得
	public static final int TASK_CREATE_FILE_SUCCESS = 0;  // バックアップファイル生成成功
	public static final int TASK_RECOVERY_SUCCESS = 1;      // バックアップファイルから復旧成功
	public static final int TASK_SD_NOT_MOUNTED = 2;         // SDカードをバックアップ保存先としてマウントできなかった
	public static final int TASK_FILE_IO_ERROR = 3;          // ファイルI/O処理失敗
	public static final int TASK_PARSE_ERROR = 4;             // 処理種別が不明
	public static final int TASK_FILE_NOT_FOUND = 5;         // バックアップファイルが存在しなかった

	/**
	 * BackupFunction builds its paths from these constants, and this class rebuilds the same
	 * backup path for its messages, so changing them affects both.
	 */
	public static final String BACKUP_DIR = "/rinsuke/";                 // バックアップファイルの保存先ディレクトリ
	public static final String BACKUP_FILE = "rinsuke.backup";           // バックアップファイル名
	public static final String TMP_BACKUP_FILE = "rinsuke.tmp";          // 暗号化・復号化で使う一時バックアップファイル名

	/**
	 * Set in onCreate before any task can start, then read on the background thread by
	 * doInBackground.
	 */
	private int mType;
	private Context mContext;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* タイトル(TitleBar)非表示に */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.setting_backup_activity);

    	mContext = this;

    	// タイトル更新
    	// 説明文更新
    	TextView titleTxt = (TextView)findViewById(R.id.setting_backup_title);
    	TextView explanationTxt = (TextView)findViewById(R.id.setting_backup_explain);

    	String dir = Environment.getExternalStorageDirectory().getPath() + BACKUP_DIR;
    	String path = dir + BACKUP_FILE;

    /* 画面提示メッセージ設定処理 */
    	// バックアップファイル生成・復元 この部分は状況によってかわってくるもの
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// getExtras returns null for an intent without extras, so callers must supply
    	// EXTRA_BACKUP_TYPE.
    	mType = bundle.getInt(EXTRA_BACKUP_TYPE);

    	// Any value other than EXTRA_BACKUP_RECOVERY shows the creation text, though
    	// doInBackground answers TASK_PARSE_ERROR for values other than 0 and 1.
    	if (mType == EXTRA_BACKUP_RECOVERY) {
    		titleTxt.setText(getString(R.string.pref_backup_file_recover_title));
    		explanationTxt.setText(getString(R.string.explanation_backup_recovery) + path);
    	} else {
    		titleTxt.setText(getString(R.string.pref_backup_file_create_title));
    		explanationTxt.setText(getString(R.string.explanation_backup_creating) + path);
    	}


    	 /* OKボタン */
    	 Button okBtn = (Button)findViewById(R.id.setting_buckup_ok);
    	 okBtn.setOnClickListener(new View.OnClickListener() {
    		 @Override
    		 public void onClick(View v) {
    			 /* バックアップファイルの生成・復元処理実行 */
			    BackupTask task = new BackupTask();
		    	task.execute();
		    	// The result is set as soon as the task starts, before its outcome is known.
		    	setResult(RESULT_OK);
    		 }
    	});

    	 /* Cancelボタン */
    	Button cancelBtn = (Button)findViewById(R.id.setting_buckup_cancel);
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
    		 @Override
    		 public void onClick(View v) {
    			 finish();
    		 }
    	});
    }

    /**
     * リンスケのプロセスを終了する
     */
    private void killRinsuke() {
    	/* Linuxのプロセス強制停止を実行 */
    	Process.killProcess(Process.myPid());
    }

    /**
	 * プロファイルのバックアップ及び復旧を非同期で行う
	 */
    protected class BackupTask extends AsyncTask <Integer, Void, Integer> {
    	/**
    	 * Created in onPreExecute on the UI thread and dismissed in onPostExecute; it is never
    	 * dismissed after a successful restore, because the process ends first.
    	 */
    	private ProgressDialog mProgressDlg = null;

    	@Override
		protected void onPreExecute(){
    		// プログレスダイアログ表示
    		mProgressDlg = new ProgressDialog(mContext);
			mProgressDlg.setTitle(mContext.getString(R.string.app_name));
			mProgressDlg.setMessage(mContext.getString(R.string.msg_backup_processing));
			mProgressDlg.setIndeterminate(false);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.show();
		}

    	@Override
    	protected Integer doInBackground(Integer... param) {
    		BackupFunction backupFunc;
    		int res;

    		// The varargs parameter is unused; the job comes from the outer activity's mType.
    		switch (mType) {
			case SettingsBackupActivity.EXTRA_BACKUP_CREATING:
				backupFunc = new BackupFunction();
				res = backupFunc.createBackupData(mContext);
				break;

			case SettingsBackupActivity.EXTRA_BACKUP_RECOVERY:
				backupFunc = new BackupFunction();
				res = backupFunc.recoverBackupData(mContext);
				break;

			default:
				res = SettingsBackupActivity.TASK_PARSE_ERROR;
				break;
			}
    		return res;
    	}

    	@Override
		protected void onPostExecute(Integer result){
    		// Rebuilds the same path shown in onCreate, so the success and not-found messages name
    		// the backup file.
    		String dir = Environment.getExternalStorageDirectory().getPath() + BACKUP_DIR;
        	String path = dir + BACKUP_FILE;
        	String msg;

        	switch(result) {
        	case TASK_CREATE_FILE_SUCCESS:
        		msg = mContext.getString(R.string.toast_msg_create_file_success) + "\n" + path;
        	    break;

        	case TASK_RECOVERY_SUCCESS:
        		// Ends the process at once, so the dialog dismissal, toast and finish below are
        		// skipped for a restore.
        		killRinsuke();
        		return;

        	case TASK_SD_NOT_MOUNTED:
        		msg = mContext.getString(R.string.toast_msg_sdcard_not_mounted);
        		break;

        	case TASK_FILE_IO_ERROR:
        		msg = mContext.getString(R.string.toast_msg_file_io_error);
        		break;

        	case TASK_PARSE_ERROR:
        		msg = mContext.getString(R.string.toast_msg_parse_error);
        		break;

        	case TASK_FILE_NOT_FOUND:
        		msg = mContext.getString(R.string.toast_msg_backup_file_not_found) + "\n" + path;
        		break;

        	default:
        		// Unknown codes fall back to the I/O error message.
        		msg = mContext.getString(R.string.toast_msg_file_io_error);
        		break;
        	}

        	// 終了時にプログレスの停止
			mProgressDlg.dismiss();
			mProgressDlg = null;

        	Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        	// Closes the confirm screen for every outcome except a successful restore.
        	SettingsBackupActivity.this.finish();
    	}
    }
}
