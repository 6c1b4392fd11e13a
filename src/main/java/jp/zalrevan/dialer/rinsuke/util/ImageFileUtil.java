/*
 * Manages thumbnail images in the app's private "thumbnail" directory, where each file is named
 * with a bare integer. getThumbnailBitmap decodes a scaled-down bitmap, and saveBitmapToFile
 * writes a PNG under the smallest free number. exportAllThumbnail and importAllThumbnail copy the
 * directory to or from an outside folder through copy. The delete methods remove files by absolute
 * path.
 */
package jp.zalrevan.dialer.rinsuke.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageFileUtil {

    private static final String TAG = "ImageFileUtil";

    private static final String THUMBNAIL_IMAGE_DIR = "thumbnail";
    private static final int THUMBNAIL_WIDTH = 150;
    private static final int THUMBNAIL_HEIGHT = 150;

    /**
     * Decodes twice: first only the bounds to read the size, then the pixels at a reduced scale.
     */
    public static Bitmap getThumbnailBitmap(String path) {
        if (null == path) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate ratio
        int widthRatio = options.outWidth / THUMBNAIL_WIDTH + 1;
        int heightRatio = options.outHeight / THUMBNAIL_HEIGHT + 1;
        options.inSampleSize = Math.max(widthRatio, heightRatio);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the absolute path of the new PNG, or null when no free name can be found or writing
     * fails.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        final File dir = context.getDir(THUMBNAIL_IMAGE_DIR, Context.MODE_PRIVATE);
        final int number = getAvailableNameNumber(context);
        if (number == -1) {
            return null;
        }

        // The file name is the number alone, with no extension, such as "2".
        final File imageFile = new File(dir, Integer.toString(number));
        // Save PNG
        try {
            FileOutputStream output = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "failed to compress !");
            return null;
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Returns the smallest non-negative integer not yet used as a file name. For the files "0",
     * "1" and "3" it returns 2, and for an empty directory it returns 0. Any name that is not an
     * integer makes it log that name and return -1.
     */
    private static int getAvailableNameNumber(Context context) {
        final File dir = context.getDir(THUMBNAIL_IMAGE_DIR, Context.MODE_PRIVATE);
        final String[] fileNames = dir.list();
        final Set<Integer> numberSet = new HashSet<Integer>();

        int fileCount = 0;
        try {
            for (String name : fileNames) {
                numberSet.add(Integer.parseInt(name));
                fileCount++;
            }

            // Smallest number not yet used as a file name
            int result = 0;
            while (true) {
                if (numberSet.contains(result)) {
                    result++;
                } else {
                    return result;
                }
            }
        } catch (NumberFormatException e) {
            // fileCount is raised only after a successful parse, so it indexes the name that
            // failed.
            Log.e(TAG, "failed to parseInt : " + fileNames[fileCount]);
            return -1;
        }
    }

    public static void deleteImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes each path in turn; empty or null entries and files that do not exist are skipped.
     */
    public static void deleteImageFile(List<String> filePathList) {
        if (null == filePathList) {
            return;
        }
        for (String path : filePathList) {
            deleteImageFile(path);
        }
    }

    /**
     * Copies every file in the thumbnail directory into exportDir under the same name. Returns 0
     * on success and -1 on the first I/O failure, leaving any files copied before it in place.
     */
    public static int exportAllThumbnail(Context context, File exportDir) {
        final String destDirPath = exportDir.getAbsolutePath() + '/';
        final File srcDir = context.getDir(THUMBNAIL_IMAGE_DIR, Context.MODE_PRIVATE);
        final String[] fileList = srcDir.list();

        try {
            for (String fileName : fileList) {
                final String srcPath = srcDir.getAbsolutePath() + '/' + fileName;
                final String destPath = destDirPath + fileName;
                copy(srcPath, destPath);
            }
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Copies only files with integer names from importDir into the thumbnail directory, replacing
     * files of the same name. Returns 0 on success and -1 when the folder cannot be listed or a
     * copy fails.
     */
    public static int importAllThumbnail(Context context, File importDir) {
        final File srcDir = new File(importDir.getAbsolutePath());
        final String[] fileList = srcDir.list();
        final String destDirPath = context.getDir(THUMBNAIL_IMAGE_DIR, Context.MODE_PRIVATE).getAbsolutePath();
        // A folder that is missing or cannot be read lists nothing.
        if (fileList == null) {
            return -1;
        }

        try {
            for (String fileName : fileList) {
                try {
                    Integer.valueOf(fileName);
                } catch (NumberFormatException ignore) {
                    // No matter.
                    continue;
                }
                final String srcPath = new StringBuilder(64)
                                            .append(srcDir.getAbsolutePath())
                                            .append('/')
                                            .append(fileName)
                                            .toString();
                final String destPath = new StringBuilder(64)
                                            .append(destDirPath)
                                            .append('/')
                                            .append(fileName)
                                            .toString();
                copy(srcPath, destPath);
            }
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Any existing destination is deleted first, and both channels are closed even if opening the
     * destination or the transfer throws.
     */
    public static void copy(String srcPath, String destPath) throws IOException {
        final File destFile = new File(destPath);
        if (destFile.exists()) {
            destFile.delete();
        }

        // The source is opened before the try block, so if opening it fails, nothing has been
        // opened that needs closing.
        final FileChannel inFileChannel = new FileInputStream(srcPath).getChannel();
        FileChannel outFileChannel = null;

        try {
            outFileChannel = new FileOutputStream(destPath).getChannel();
            // Copies the whole source file, from offset 0 up to its current size.
            inFileChannel.transferTo(0, inFileChannel.size(), outFileChannel);
        } finally {
            inFileChannel.close();
            if (outFileChannel != null) {
                outFileChannel.close();
            }
        }
    }
}
