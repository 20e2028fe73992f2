package com.android.americanassist.afiliado.general.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and places for the photos the camera takes.
 */
public class ImageUtilies {

    /**
     * The MediaStore relative path of the app's pictures, e.g. "Pictures/Afiliado".
     */
    public String getPathDirectory(Context context) {
        return Environment.DIRECTORY_PICTURES + File.separator + context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * A name unique to the second, e.g. "profile_20240131_142501.jpg".
     */
    public String nameImage(String prefix, String extension) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return prefix + "_" + timeStamp + "." + extension;
    }

    /**
     * A new file in the app's own pictures folder.
     */
    public File createFile(Context context, String prefix, String extension) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, nameImage(prefix, extension));
    }
}
