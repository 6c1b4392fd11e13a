/*
 * Base screen for editing one stored dialer record. onCreate loads the record by EXTRA_RECORD_ID,
 * and subclasses attach their form with setChildView and read the shared record through
 * getDialerEdited. Tapping the icon opens a context menu with three picker choices;
 * onActivityResult shows the chosen image as mBitmap and remembers the earlier file path in
 * mDeletePath. On OK the bitmap is saved and its path stored in the record, and the earlier file
 * is deleted if the record no longer names it. Only then does the onClickOkButton hook run, and
 * the screen finishes. Cancel finishes without calling the hook.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.icon.TemplateIconActivity;
import jp.zalrevan.dialer.rinsuke.icon.TwitterIconActivity;
import jp.zalrevan.dialer.rinsuke.provider.Dialer;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.util.DialerUtil;
import jp.zalrevan.dialer.rinsuke.util.ImageFileUtil;

/**
 * 各ダイアラーの編集画面に対する共通親Activity
 */
public class EditActivityBase extends Activity {
    private static final String TAG = "EditActivityBase";

    /** レコードID */
    public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";
    /** 色 */
    public static final String EXTRA_COLOR     = "EXTRA_COLOR";
    /** 画像 */
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    /** テンプレート */
    public static final String EXTRA_IMAGE_RESOURCE_ID = "EXTRA_IMAGE_RESOURCE_ID";

    /**
     * Request code for the permission request; its value equals REQUEST_PICK_IMAGES, but the two
     * arrive through different callbacks.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 1;

    // メニューアイテム
    private static final int IMAGE_FROM_MEMORY      = 1;
    /**
     * The item ids given to the context menu in onCreateContextMenu and switched on in
     * onContextItemSelected.
     */
    private static final int IMAGE_FROM_TWITTER     = 2;
    private static final int IMAGE_FROM_TEMPLATE    = 3;

    // 結果ハンドリング
    private static final int REQUEST_PICK_IMAGES = 1;
    /**
     * onActivityResult ignores every request code except these three, which leaves other codes
     * free for subclasses (EditMailActivity uses 100 to 102).
     */
    private static final int REQUEST_TWITTER_IMAGES = 2;
    private static final int REQUEST_TEMPLATE_IMAGE = 3;

    /**
     * Loaded once in onCreate with id 0 when the extra is absent; it may be null, which
     * initLayout, the delete branch and onActivityResult check for.
     */
    private Dialer mDialer;

    private LinearLayout mChildArea;
    private ImageView mImageView;
    /**
     * Path of the image file the record named before this session's first change; it is deleted
     * only when OK is pressed.
     */
    private String mDeletePath;
    /**
     * Image picked in this session and not yet written to a file; null means the record's
     * imagePath is kept as it is.
     */
    private Bitmap mBitmap;

    /*
     * Activityの生成時呼び出される
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_activity_base);

        Intent intent = getIntent();
        mDialer = DialerDBAccessor.getDialer(this,
                intent.getLongExtra(EXTRA_RECORD_ID, 0));

        initLayout();
    }

    /*
     * 各View初期化
     *   レイアウトの読み込みおよびリスナーの設定を行います
     */
    private void initLayout() {
        mChildArea = (LinearLayout)findViewById(R.id.childViewArea);

        // アイコン設定
        mImageView = (ImageView)findViewById(R.id.imageId);
        // With no record, or no readable bitmap for its path, the ImageView keeps the image the
        // layout gives it.
        if (mDialer != null) {
            Bitmap bitmap = DialerUtil.getImageBitmap(this, mDialer.imagePath);
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
        }

        mImageView.setOnClickListener(mOnClickListener);
        // Registered for a context menu so the openContextMenu call in the click listener can show
        // the image-source menu; the change button gets the same menu.
        registerForContextMenu(mImageView);

        View btn = findViewById(R.id.imageChangeBtn);
        btn.setOnClickListener(mOnClickListener);
        registerForContextMenu(btn);

        btn = findViewById(R.id.imageDeleteBtn);
        btn.setOnClickListener(mOnClickListener);

        // ボタン設定
        btn = findViewById(R.id.editOk);
        btn.setOnClickListener(mOnClickListener);
        btn = findViewById(R.id.editCancel);
        btn.setOnClickListener(mOnClickListener);
    }

    /**
     * リスナー
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.editOk ) {
                if (mBitmap != null)
                {
                    // Runs before onClickOkButton so a subclass that saves the record writes the
                    // new path; a null path means saving failed, and imagePath stays unchanged.
                    String path = ImageFileUtil.saveBitmapToFile(getApplicationContext(), mBitmap);
                    if (path != null) {
                        mDialer.imagePath = path;
                    }
                }
                // 既存のファイルがあったら削除する
                if (mDeletePath != null && !mDeletePath.equals(mDialer.imagePath)) {
                    // The old image file is removed only when OK is pressed, so Cancel leaves the
                    // stored image file in place. A file that imagePath still names, because no
                    // new image came or it could not be saved, is kept.
                    ImageFileUtil.deleteImageFile(mDeletePath);
                }
                // The hook runs after the image handling above, so subclass saves see the final
                // imagePath.
                onClickOkButton();
                finish();
            }
            else if (id == R.id.editCancel) {
                finish();
            }
            else if (id == R.id.imageChangeBtn || id == R.id.imageId) {
                // A plain tap on the image or the change button shows the same menu that a long
                // press gives.
                openContextMenu(v);
            }
            else if (id == R.id.imageDeleteBtn && mDialer != null) {
                mImageView.setImageResource(R.drawable.dummy);

                // The original path is captured only once, so pressing delete after an earlier
                // change does not replace it with the empty string set below.
                if (TextUtils.isEmpty(mDeletePath)) {
                    mDeletePath = mDialer.imagePath;
                }
                mBitmap      = null;
                // An empty path marks the record as having no image; it reaches the store only if
                // OK is pressed and a subclass saves the record.
                mDialer.imagePath = "";
            }
        }
    };

    /**
     * 子クラスにOKボタン押下に対するフック処理を提供する
     * <pre>
     * OKボタン押下時の処理に関しては、フレームワーククラスで画像の保存処理などが存在するため、
     * 必ずupdate処理の前にコールバックされる。
     * </pre>
     */
    protected void onClickOkButton()
    {
        // 子供のonClickOkButtonのために空で処理しておく
    }

    /*
     * activity結果受け取り
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers change nothing, and mDeletePath is not touched. Nor does a
        // pick for a record that could not be loaded.
        if (resultCode != Activity.RESULT_OK || mDialer == null) {
            // Results that were not RESULT_OK, or that arrive while no record is loaded, change
            // nothing.
            return;
        }

        // 画像選択以外の結果は対象外
        if (requestCode != REQUEST_PICK_IMAGES && requestCode != REQUEST_TWITTER_IMAGES
                && requestCode != REQUEST_TEMPLATE_IMAGE) {
            return;
        }

        String path = mDialer.imagePath;
        if (path != null && !path.startsWith("content://"))
        {
            if (mDeletePath == null)
            {
                mDeletePath = path;
            }
        }

        // The flag selects how the path is read: results with REQUEST_TWITTER_IMAGES carry it in
        // EXTRA_IMAGE_PATH, and gallery results are resolved through the content resolver.
        boolean twitter = false;
        if (requestCode == REQUEST_PICK_IMAGES) {
            twitter = false;
        }
        else if (requestCode == REQUEST_TWITTER_IMAGES) {
            twitter = true;
        }

        if (requestCode == REQUEST_PICK_IMAGES ||
                requestCode == REQUEST_TWITTER_IMAGES) {
            pickImageResult(data, twitter);
        }
        else if (requestCode == REQUEST_TEMPLATE_IMAGE) {
            pickTemplateImage(data);
        }
    }

    /*
     * 選択画像の表示
     *   引数：選択画像情報
     */
    private boolean pickImageResult(Intent data, boolean internal) {
        String filepath = null;
        if (internal) {
            filepath = data.getStringExtra(EXTRA_IMAGE_PATH);
        }
        else {
            // 外部ストレージあるいはGoogleフォトアプリが選択された場合
            filepath = getFilePath(data);
        }

        // An empty or unresolved path leaves both the shown image and mBitmap as they were.
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        //Bitmapの生成
        mBitmap = ImageFileUtil.getThumbnailBitmap(filepath);
        // The thumbnail is only shown here; it is written to a file when OK is pressed.
        mImageView.setImageBitmap(mBitmap);

        return false;
    }

    /**
     * Intentから読み込み先ファイルのパスを読み込む。
     * <pre>
     *     ギャラリーあるいはGooglePhotoのIntentから対応したパスを取得する
     * </pre>
     * @param data Intent
     * @return パス情報
     */
    private String getFilePath(Intent data) {
        Cursor cursor = null;
        String path   = null;

        try {
            // The picked URI is queried for its DATA column. An exception at any step, such as a
            // null URI, an empty cursor or a missing column, is caught and logged, so null is
            // returned and the caller treats it as no selection.
            cursor = getContentResolver().query(data.getData(), null, null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

        } catch (Exception e) {
            Log.e(TAG, "Failed to access Contacts.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /*
     * 選択してきたテンプレート画像の表示領域
     */
    private void pickTemplateImage(Intent data) {
        // 0 is the default when the extra is absent and is taken to mean that nothing was chosen.
        int resourceId = data.getIntExtra(EXTRA_IMAGE_RESOURCE_ID, 0);
        if (resourceId != 0) {
            //Bitmapの生成
            mBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            mImageView.setImageBitmap(mBitmap);
        }
    }

    /*
     * コンテキストメニュー作成
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getString(R.string.image_from_title));
        // Every item uses group 0 and order 0, so the menu lists them in the order they are added.
        menu.add(0  , IMAGE_FROM_MEMORY,     0, getString(R.string.image_from_memory));
        menu.add(0  , IMAGE_FROM_TWITTER,    0, getString(R.string.image_from_twitter));
        menu.add(0  , IMAGE_FROM_TEMPLATE,   0, getString(R.string.image_from_template));
    }

    /*
     * メニューアイテムイベント
     *   内部メモリかテンプレートかを選択 => フレームワーク側で選択
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case IMAGE_FROM_MEMORY:

                // パーミッションの確認
                if (checkStoragePermission()) {
                    // 内部メモリ
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Intent intent = new Intent(Intent.ACTION_PICK, uri);

                    startActivityForResult(intent, REQUEST_PICK_IMAGES);
                }
                break;

            case IMAGE_FROM_TWITTER:
                // The intent variable declared in this case is reused by the template case below,
                // because a switch shares one scope.
                Intent intent = new Intent(this, TwitterIconActivity.class);
                startActivityForResult(intent, REQUEST_TWITTER_IMAGES);
                break;

            case IMAGE_FROM_TEMPLATE:
                // テンプレート選択
                intent = new Intent(this, TemplateIconActivity.class);
                startActivityForResult(intent, REQUEST_TEMPLATE_IMAGE);
                break;
        }
        return false;
    }

    /**
     * mChildArea is set in this class's onCreate, so subclasses must call this only after
     * super.onCreate.
     */
    protected void setChildView(View view) {
        mChildArea.addView(view);
    }

    /**
     * Returns the same instance the OK handler updates, so the image path set here and the
     * subclass fields end up in one object.
     */
    protected Dialer getDialerEdited() {
        return  mDialer;
    }

    protected void setImageVisibility(boolean visible) {
        if (visible) {
            // GONE removes the image area from the layout entirely rather than leaving an empty
            // gap.
            findViewById(R.id.baseImageArea).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.baseImageArea).setVisibility(View.GONE);
        }
    }

    /**
     * ストレージパーミッション確認
     *   画像読み込みのためExternal Storage Permissionを確認
     * @return パーミッション許可されたか
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_READ_EXTERNAL_STORAGE);
            return false;
        }
        else {
            return  true;
        }
    }

    /**
     * request permission結果ハンドラ
     * @param requestCode リクエストコード
     * @param permissions パーミッション情報
     * @param grantResults 結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE:

                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, android.R.string.ok, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, R.string.toast_need_storage_permission, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                return;
        }
    }
}
