package com.seltatra.gaia.helper;

import com.seltatra.gaia.helper.utils.DexUtils;
import com.seltatra.gaia.helper.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Prepares the classes of guest apks for loading. There is no native compiler here: the
 * optimized file is an archive that holds only the source's classes*.dex, which the runtime
 * compiles itself when it loads them.
 */
public class NativeDexTools {

    /**
     * @param instructionSet the instruction set the file is for; the runtime picks its own
     */
    public static void optimizeZip(String source, String target, String instructionSet) throws IOException {
        ZipFile zip = new ZipFile(source);
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (DexUtils.isDexEntry(entry.getName())) {
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        copy(zip.getInputStream(entry), out);
                        out.closeEntry();
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Like optimizeZip; a plain dex file becomes the archive's classes.dex.
     */
    public static void optimizeDex(String source, String target, String instructionSet) throws IOException {
        if (!DexUtils.isDexFile(new File(source))) {
            optimizeZip(source, target, instructionSet);
            return;
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            out.putNextEntry(new ZipEntry("classes.dex"));
            copy(new FileInputStream(source), out);
            out.closeEntry();
        } finally {
            out.close();
        }
    }

    /**
     * Makes the optimized file read-only: the runtime refuses to load classes from a file its
     * app can still write.
     */
    public static void afterOptimize(String target) throws IOException {
        File file = new File(target);
        if (!file.isFile()) {
            throw new IOException("no optimized file " + target);
        }
        FileUtils.chmod(file, 0444);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
