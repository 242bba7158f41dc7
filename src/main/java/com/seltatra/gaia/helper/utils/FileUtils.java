package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.interfaces.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw noSpaceOr(e);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes a file, or a directory with all it holds. A missing file is no error.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Makes the directory and its parents, and gives it the mode's permission bits for the owner
     * and for everyone else (0755 lets others read and enter it).
     */
    public static void mkdirs(File dir, int mode) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create the directory: " + dir);
        }
        chmod(dir, mode);
    }

    public static void chmod(File file, int mode) {
        file.setReadable((mode & 0004) != 0, false);
        file.setWritable((mode & 0002) != 0, false);
        file.setExecutable((mode & 0001) != 0, false);
        file.setReadable((mode & 0400) != 0, true);
        file.setWritable((mode & 0200) != 0, true);
        file.setExecutable((mode & 0100) != 0, true);
    }

    /**
     * Copies src to dst, telling the listener the part copied so far.
     */
    public static void copyFile(File src, File dst, ProgressListener listener) throws IOException {
        long total = Math.max(1, src.length());
        long done = 0;
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done / (float) total);
                    }
                }
            } catch (IOException e) {
                throw noSpaceOr(e);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static IOException noSpaceOr(IOException e) {
        String message = String.valueOf(e.getMessage());
        if (message.contains("ENOSPC") || message.contains("No space left")) {
            return new DiskNoSpaceException(message);
        }
        return e;
    }
}
