package com.renriro.general;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the media it captures: the app's own external files folder, one folder per
 * company and album, e.g. .../files/7/images.
 */
public final class ImageStorage {

    public static String getStoragePath(String album, String companyId, Context context) {
        File folder = new File(context.getExternalFilesDir(null), companyId + File.separator + album);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
