package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.os.AppPathProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Where optimized dex files go, and taking dex code out of the system's optimized files.
 */
public class DexPathUtils {

    /**
     * &lt;app dir&gt;/oat/&lt;isa&gt;/&lt;name&gt;.odex, e.g. app/com.x/oat/arm64/base.odex for base.apk and
     * arm64-v8a.
     */
    public static String getOptimizedPath(File dexFile, String packageName, String abi) {
        String name = dexFile.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File dir = new File(AppPathProvider.getAppDir(packageName),
                "oat/" + NativeLibraryHelperCompat.getAbiDirName(abi));
        return new File(dir, name + ".odex").getPath();
    }

    /**
     * Copies every dex file embedded in an optimized file (.odex, .oat or .vdex; for an .odex the
     * .vdex beside it too) into an archive at the target path, as classes.dex, classes2.dex, ...
     *
     * @return whether any dex file was found
     */
    public static boolean extractDex(String targetPath, File optimizedFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetPath));
        int count = 0;
        try {
            count = extractInto(optimizedFile, out, 0);
            String name = optimizedFile.getName();
            if (count == 0 && name.endsWith(".odex")) {
                File vdex = new File(optimizedFile.getParentFile(),
                        name.substring(0, name.length() - 5) + ".vdex");
                if (vdex.isFile()) {
                    count = extractInto(vdex, out, 0);
                }
            }
        } finally {
            out.close();
        }
        return count > 0;
    }

    /**
     * A dex file starts with "dex\n" and three version digits and a 0, and gives its own size at
     * offset 32.
     */
    private static int extractInto(File file, ZipOutputStream out, int count) throws IOException {
        byte[] data = readAll(file);
        for (int i = 0; i + 36 <= data.length; i++) {
            if (data[i] != 'd' || data[i + 1] != 'e' || data[i + 2] != 'x' || data[i + 3] != '\n'
                    || data[i + 7] != 0) {
                continue;
            }
            long size = (data[i + 32] & 0xffL) | (data[i + 33] & 0xffL) << 8
                    | (data[i + 34] & 0xffL) << 16 | (data[i + 35] & 0xffL) << 24;
            if (size < 0x70 || i + size > data.length) {
                continue;
            }
            count++;
            out.putNextEntry(new ZipEntry(count == 1 ? "classes.dex" : "classes" + count + ".dex"));
            out.write(data, i, (int) size);
            out.closeEntry();
            i += size - 1;
        }
        return count;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int done = 0;
            int n;
            while (done < data.length && (n = in.read(data, done, data.length - done)) > 0) {
                done += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
