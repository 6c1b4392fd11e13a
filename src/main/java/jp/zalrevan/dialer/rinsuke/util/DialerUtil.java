package jp.zalrevan.dialer.rinsuke.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DialerUtil {

    public static Bitmap getImageBitmap(Context context, String imagePath) {
        // An empty or null path gives null, with no decoding.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        Bitmap bitmap;
        if (imagePath.startsWith("content://")) {
            final Uri uri = Uri.parse(imagePath);
            final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // The photo has been read already.
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        return bitmap;
    }

}
