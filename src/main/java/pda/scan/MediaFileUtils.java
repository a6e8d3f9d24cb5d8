/*
 * Holds a fixed permission list (storage write, storage read, camera) and a helper that turns a
 * content Uri into a file path by reading the MediaStore DATA column.
 */
package pda.scan;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaldetor.pda_scan.ScanViewActivity;

public abstract class MediaFileUtils {

    public static final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static String getPathFromUri(ScanViewActivity activity, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read. A null cursor or an empty result leaves path null, and
            // null is returned; the finally block still closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


}
