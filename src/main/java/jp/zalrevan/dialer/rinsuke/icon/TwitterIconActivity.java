/*
 * Downloads an icon image for a typed account name, shows it as a preview and returns the saved
 * file's path to the caller. The fetch button starts TwitterIconTask: onPreExecute clears
 * mFilePath and the preview, doInBackground fetches, decodes and writes the image to a private tmp
 * directory and records mFilePath, and onPostExecute shows the saved file. The OK button returns
 * mFilePath under EditActivityBase.EXTRA_IMAGE_PATH only when it is set, then closes either way.
 * mIconTask is shared so that a second fetch is ignored while one runs.
 */
package jp.zalrevan.dialer.rinsuke.icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.edit.EditActivityBase;
import jp.zalrevan.dialer.rinsuke.util.NetworkChecker;

public class TwitterIconActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "TwitterIconActivity";
	private EditText mEditAccount;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	/**
	 * The task of this screen, so that a second download is refused until it finishes. It updates
	 * this screen's views, so it is cancelled when the screen is destroyed.
	 */
	private TwitterIconTask mIconTask;
	private String mFilePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_icon_activity);
		
		mEditAccount = (EditText)findViewById(R.id.editTwitter);
		mProgressBar = (ProgressBar)findViewById(R.id.progressLarge);
		mImageView = (ImageView)findViewById(R.id.twitterIconId);
		
		View getButton = findViewById(R.id.iconGetBtn);
		getButton.setOnClickListener(this);
		View okButton = findViewById(R.id.twitterOk);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so the views
		// of a destroyed screen are not touched.
		if (mIconTask != null) {
			mIconTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconGetBtn:
			// A new task is created whenever none is running, even when the field is empty; that
			// task is then never executed, so isRunning stays false and the next tap can try
			// again.
			if (mIconTask == null || mIconTask.isRunning() == false) {
				mIconTask = new TwitterIconTask(this);
				String account = mEditAccount.getText().toString();
				if (!TextUtils.isEmpty(account)) {
					// Surrounding spaces are trimmed because the name is appended straight into
					// the request URL.
					mIconTask.execute(account.trim());
				}
			}
			break;
		case R.id.twitterOk:
			// With no successful download mFilePath is null, so the screen closes without setting
			// a result and the caller gets the default cancelled result.
			if (!TextUtils.isEmpty(mFilePath)) {
				Intent intent = new Intent();
				intent.putExtra(EditActivityBase.EXTRA_IMAGE_PATH, mFilePath);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		}
	}
	
	private class TwitterIconTask extends AsyncTask<String, Integer, Integer> {
		private static final String IMAGE_BASE_URL = "http://www.icon-service.example/twicon?id=";
		private static final String TMP_DIR = "tmp";
		private static final String TWITTER_ICON_NAME = "twitter_icon.png";
		
		private static final int SUCCESS = 0;
		private static final int ERROR_NOT_CONNECT_NETWORK = 1;
		private static final int ERROR_SAVING_IMAGE = 2;
		
		private Context mContext;
		private boolean mIsRunning;
		
		public TwitterIconTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			mIsRunning = true;
			mProgressBar.setVisibility(View.VISIBLE);
			// Clearing the path here means a failed fetch leaves nothing for OK to return, rather
			// than a file from an earlier fetch.
			mFilePath = null;
			mImageView.setImageResource(R.drawable.dummy);
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (!NetworkChecker.isConnected(mContext)) {
				return ERROR_NOT_CONNECT_NETWORK;
			}
			
			String target = params[0];
			try {
				// The account name is appended without encoding and is followed by a fixed size
				// parameter.
				URL url = new URL(IMAGE_BASE_URL + target + "&size=bigger");
				InputStream is = url.openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// the response could not be decoded as an image
				if (bitmap == null) {
					return ERROR_SAVING_IMAGE;
				}
				
				// MODE_PRIVATE keeps the file in app-private storage, and every download
				// overwrites the same file name.
				File internalStorageDir = mContext.getDir(TMP_DIR, MODE_PRIVATE);
		    	File file = new File(internalStorageDir, TWITTER_ICON_NAME);
		    	FileOutputStream fout = new FileOutputStream(file);
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		    	fout.close();
		    	mFilePath = file.getAbsolutePath();
			} catch (MalformedURLException e) {
				Log.e(LOG_TAG, "URL error");
				return ERROR_SAVING_IMAGE;
			} catch (IOException e) {
				Log.e(LOG_TAG, "stream error");
				return ERROR_SAVING_IMAGE;
			}
			
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On failure the progress bar still hides, and the dummy image set in onPreExecute
			// stays in place.
			mProgressBar.setVisibility(View.INVISIBLE);
			
			if (result == SUCCESS) {
				// The preview is decoded again from the saved file rather than taken from the
				// downloaded bitmap, so it shows exactly the file that OK returns.
				Bitmap bm = BitmapFactory.decodeFile(mFilePath);
				mImageView.setImageBitmap(bm);
			}
			
			mIsRunning = false;
		}

		public boolean isRunning() {
			return mIsRunning;
		}
	}
}
