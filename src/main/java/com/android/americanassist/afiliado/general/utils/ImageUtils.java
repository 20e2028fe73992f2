package com.android.americanassist.afiliado.general.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and scales the profile photos into the app's own pictures folder.
 */
public class ImageUtils {

    private static final int MAX_SIZE = 1024;

    private Activity mActivity;
    private CameraIntentHelperCallback mCallback;

    public ImageUtils(Activity activity, CameraIntentHelperCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * A new, empty image file in the app's pictures folder (the folder is made if missing).
     */
    public static File createDirectory(Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies the picked image into the app's cache and returns the copy's path, so images that
     * only exist behind a content Uri (as Google Photos gives them) can be read as files. Returns
     * "" when the image cannot be read.
     */
    public static String getPathFromGooglePhotosUri(Uri uri, Context context) {
        if (uri == null) return "";
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null) return "";
            copy(input, output);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(destination)) {
            copy(input, output);
        }
    }

    /**
     * Decodes the image scaled down to at most MAX_SIZE pixels a side, writes it to destination
     * as JPEG and returns it. Null when the source is not an image.
     */
    public static Bitmap decodeFile(File source, File destination) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale > MAX_SIZE || bounds.outHeight / scale > MAX_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) return null;
        try (OutputStream output = new FileOutputStream(destination)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
