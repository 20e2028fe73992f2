package com.android.americanassist.afiliado.general.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * The image behind the Uri, or null when it cannot be read.
     */
    public static Bitmap readBitmap(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the image, whether the Uri names a file or a content row.
     */
    public static void deleteImageWithUriIfExists(Uri uri, Context context) {
        if (uri == null) return;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        } else {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
