package com.seltatra.gaia.helper.utils;

import android.graphics.Bitmap;

import com.seltatra.gaia.GaiaConstants;

import java.io.File;
import java.io.IOException;

/**
 * Scaling of icons, and the folder and mode helpers the install's file steps use.
 */
public class BitmapUtils {
    private static final String TAG = GaiaConstants.getClassTag(BitmapUtils.class);

    /**
     * For example, 50 halves both sides of the bitmap.
     */
    public static Bitmap scale(Bitmap bitmap, int percent) {
        int width = Math.max(1, bitmap.getWidth() * percent / 100);
        int height = Math.max(1, bitmap.getHeight() * percent / 100);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Creates the folders a file goes in; with a mode of -1 their modes stay as made.
     */
    public static void makeParentDirs(File file, int mode) throws IOException {
        makeDir(file.getParentFile(), mode);
    }

    /**
     * Creates the folder itself and its parents; with a mode of -1 its mode stays as made.
     */
    public static void makeDir(File dir, int mode) throws IOException {
        if (mode == -1) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Unable to create the directory: " + dir);
            }
        } else {
            FileUtils.mkdirs(dir, mode);
        }
    }

    /**
     * Makes way for a new file: creates its folders and deletes whatever is at its path.
     */
    public static void prepareFile(File file) throws IOException {
        makeParentDirs(file, -1);
        if (file.exists() && !FileUtils.delete(file)) {
            throw new IOException("Unable to delete " + file);
        }
    }

    /**
     * Creates the folder when it is missing; a failure is only logged.
     */
    public static void ensureDir(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn(TAG, "Unable to create the directory: " + dir);
        }
    }

    public static void setDirMode(String path, int mode) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            throw new IOException("No directory " + path);
        }
        FileUtils.chmod(dir, mode);
    }

    /**
     * Gives the mode to everything below the folder, and to the folder too when includeSelf.
     */
    public static void chmodRecursive(String path, int mode, boolean includeSelf) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("No file " + path);
        }
        if (includeSelf) {
            FileUtils.chmod(file, mode);
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                chmodRecursive(child.getPath(), mode, true);
            }
        }
    }
}
