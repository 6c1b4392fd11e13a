/*
 * Applies the background chosen in settings to a screen: a user image in an ImageView, a fixed
 * template drawable, or a stored drawable on the root view. For an image,
 * resizeBitmapToDisplaySize gets a power-of-two sample size from the image bounds, decodes at that
 * size and then crops the bitmap, centred, to at most the display's pixel size. Any error while
 * loading the image is printed, and the background is then left unchanged.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.zalrevan.dialer.rinsuke.R;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

public class BackgroundUtil {
	public static void initBackground(Activity activity, View rootView, ImageView backgroundImage) {
		String backgroundType = SettingsAccessor.getBackgroundType(activity);
		if (SettingsAccessor.BACKGROUND_TYPE_IMAGE.equals(backgroundType)) {
			String backPath = SettingsAccessor.getBackgroundImagePath(activity);
			try {
				backgroundImage.setImageBitmap(resizeBitmapToDisplaySize(activity, backPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (SettingsAccessor.BACKGROUND_TYPE_TEMPLATE.equals(backgroundType)) {
			rootView.setBackgroundResource(R.drawable.karakama_pink);
		} else {
			Drawable bgDrawable = SettingsAccessor.getBackgroundDrawable(activity);
			rootView.setBackgroundDrawable(bgDrawable);
		}
	}
	
	private static final float BASE_DISPLAY_LENGTH = 720f;
	private static Bitmap resizeBitmapToDisplaySize(Activity activity, String path) throws Exception {
		String uriStr = null;
		// The file scheme is added only for the content-resolver URI used to read the bounds;
		// decodeFile below still takes the raw path.
		if (!path.startsWith("file://")) {
		    uriStr = "file://" + path;
		} else {
			uriStr = path;
		}
		
		//読み込みオプションの初期化
		BitmapFactory.Options options = new BitmapFactory.Options();
		//１回目　Bitmapを読み込まず画像サイズのみ取得
		options.inSampleSize = calculateSampleSize(activity, Uri.parse(uriStr));
		options.inJustDecodeBounds = false;
		Bitmap resizeBitmap = BitmapFactory.decodeFile(path, options);
		
		int bitmap_w = resizeBitmap.getWidth();
		int bitmap_h = resizeBitmap.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int len_w = dm.widthPixels;
		int len_h = dm.heightPixels;
		
		float x, y;
		
		// Each side longer than the display is cut to the display length, with the excess split
		// evenly on both sides, and shorter sides are kept whole. Example: on a 1080x1920 display
		// a 1500x1000 bitmap takes the fourth branch and gives a 1080x1000 crop starting at x=210,
		// y=0.
		if (bitmap_w <= len_w && bitmap_h <= len_h) {
			x = bitmap_w;
			y = bitmap_h;
			bitmap_w = 0;
			bitmap_h = 0;
		} else if (bitmap_w > len_w && bitmap_h > len_h) {
			x = len_w;
			y = len_h;
			bitmap_w = (int)((bitmap_w - len_w) / 2f);
			bitmap_h = (int)((bitmap_h - len_h) / 2f);
		} else if (bitmap_w <= len_w) {
			x = bitmap_w;
			y = len_h;
			bitmap_w = 0;
			bitmap_h = (int)((bitmap_h - len_h) / 2f);
		} else if (bitmap_w > len_w) {
			x = len_w;
			y = bitmap_h;
			bitmap_w = (int)((bitmap_w - len_w) / 2f);
			bitmap_h = 0;
		} else {
			bitmap_w = 0;
			bitmap_h = 0;
			x = len_w;
			y = len_h;
		}
		
		Bitmap base = Bitmap.createBitmap(resizeBitmap, bitmap_w, bitmap_h, (int)x, (int)y);
		return base;
	}
	
	private static int calculateSampleSize(Activity activity, Uri uri) throws IOException {
	    InputStream is = activity.getContentResolver().openInputStream(uri);
	    BitmapFactory.Options options1 = new BitmapFactory.Options();
	    options1.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(is, null, options1);
	    Log.v("image", "Original Image Size: "+ options1.outWidth + " x " + options1.outHeight);
	    is.close();

	    is = activity.getContentResolver().openInputStream(uri);
	    // Both ratios are measured against a fixed 720-pixel length, not the real display. Only
	    // when both exceed 2 does sampleSize become the largest power of two not above the floor
	    // of the smaller ratio. Example: 3000x2000 gives ratios 4.17 and 2.78, floor 2, sample 2;
	    // 6000x4000 gives a floor of 5 and a sample of 4. A result of 0 is treated by
	    // BitmapFactory as 1, meaning no downsampling.
	    float ratio1 = options1.outWidth / BASE_DISPLAY_LENGTH;
	    float ratio2 = options1.outHeight / BASE_DISPLAY_LENGTH;

	    int sampleSize = 0;
	    float num = 2f;
	    if (ratio1 > num && ratio2 > num) {
		    int rate = (int)Math.floor(ratio1 > ratio2 ? ratio2 : ratio1);
			for (int i = 2; i <= rate; i *= 2) {
	    		sampleSize = i;
	    	}
	    }
		
	    is.close();
	    return sampleSize;
	}
}
