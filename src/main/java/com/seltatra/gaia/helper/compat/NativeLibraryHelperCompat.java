package com.seltatra.gaia.helper.compat;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.seltatra.gaia.remote.ApkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.BaseDexClassLoader;

/**
 * The native libraries of guest packages and the ABIs they run with, read from the apks' lib/
 * folders.
 */
public class NativeLibraryHelperCompat {
    public static final String LIB_NAME_32 = "gaia";
    public static final String LIB_NAME_64 = "gaia64";

    /**
     * The ABI this process runs with.
     */
    public static final String defaultAbi = findDefaultAbi();

    private static String findDefaultAbi() {
        String[] abis = Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "armeabi-v7a";
    }

    /**
     * The path the host's class loader finds the named library of the engine at, or null.
     */
    public static String getLibPath(String name) {
        ClassLoader loader = NativeLibraryHelperCompat.class.getClassLoader();
        return loader instanceof BaseDexClassLoader ? ((BaseDexClassLoader) loader).findLibrary(name) : null;
    }

    private static boolean is64bit(String abi) {
        return abi != null && abi.contains("64");
    }

    /**
     * Whether the first, preferred ABI is a 64-bit one.
     */
    public static boolean is64bitAbi(String[] abis) {
        return abis != null && abis.length > 0 && is64bit(abis[0]);
    }

    public static boolean contains64bitAbi(String[] abis) {
        if (abis != null) {
            for (String abi : abis) {
                if (is64bit(abi)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A package whose preferred ABI is 64-bit must run in the 64-bit helper when this process is
     * a 32-bit one.
     */
    public static boolean needsHelper64(String[] abis) {
        return is64bitAbi(abis) && !Process.is64Bit();
    }

    /**
     * The instruction set folder an ABI's libraries and optimized files go to, e.g. "arm64" for
     * "arm64-v8a" and "arm" for "armeabi-v7a".
     */
    public static String getAbiDirName(String abi) {
        if (abi == null) {
            return null;
        }
        switch (abi) {
            case "armeabi":
            case "armeabi-v7a":
                return "arm";
            case "arm64-v8a":
                return "arm64";
            default:
                return abi;
        }
    }

    /**
     * The ABIs a package supports are those of its lib/ folders that this device supports, in the
     * device's order of preference; the first is its primary ABI. A package without native
     * libraries runs with this process's ABI.
     */
    public static ABIHelper createAbiHelper(String packageName, ApkInfo apk) {
        List<String> apks = new ArrayList<>();
        apks.add(apk.apkPath);
        if (apk.splitApk) {
            File[] files = new File(apk.apkPath).getParentFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".apk") && !file.getPath().equals(apk.apkPath)) {
                        apks.add(file.getPath());
                    }
                }
            }
        }
        Set<String> present = new LinkedHashSet<>();
        for (String path : apks) {
            try {
                ZipFile zip = new ZipFile(path);
                try {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        String abi = abiOf(e.nextElement().getName());
                        if (abi != null) {
                            present.add(abi);
                        }
                    }
                } finally {
                    zip.close();
                }
            } catch (IOException ignore) {
                // not an archive: no libraries
            }
        }
        List<String> supported = new ArrayList<>();
        for (String abi : Build.SUPPORTED_ABIS) {
            if (present.contains(abi)) {
                supported.add(abi);
            }
        }
        String primary = supported.isEmpty() ? defaultAbi : supported.get(0);
        return new ABIHelper(packageName, apks.toArray(new String[0]),
                supported.toArray(new String[0]), primary, null);
    }

    /**
     * The ABI of a "lib/&lt;abi&gt;/&lt;name&gt;.so" entry, else null.
     */
    private static String abiOf(String entry) {
        if (!entry.startsWith("lib/") || !entry.endsWith(".so")) {
            return null;
        }
        String[] parts = entry.split("/");
        return parts.length == 3 ? parts[1] : null;
    }

    /**
     * The ABIs of one package, handed to the helper process that copies its libraries.
     */
    public static class ABIHelper implements Parcelable {
        private final String packageName;
        private final String[] apkPaths;
        private final String[] supportedAbis;
        private final String primaryAbi;
        private final String secondaryAbi;

        ABIHelper(String packageName, String[] apkPaths, String[] supportedAbis, String primaryAbi,
                  String secondaryAbi) {
            this.packageName = packageName;
            this.apkPaths = apkPaths;
            this.supportedAbis = supportedAbis;
            this.primaryAbi = primaryAbi;
            this.secondaryAbi = secondaryAbi;
        }

        protected ABIHelper(Parcel in) {
            packageName = in.readString();
            apkPaths = in.createStringArray();
            supportedAbis = in.createStringArray();
            primaryAbi = in.readString();
            secondaryAbi = in.readString();
        }

        public String[] getSupportedAbis() {
            return supportedAbis;
        }

        public String getPrimaryAbi() {
            return primaryAbi;
        }

        public String getSecondaryAbi() {
            return secondaryAbi;
        }

        public String getPrimaryAbiDirName() {
            return getAbiDirName(primaryAbi);
        }

        public String getSecondaryAbiDirName() {
            return getAbiDirName(secondaryAbi);
        }

        /**
         * Extracts the primary ABI's libraries of the package's apks into the folder.
         *
         * @return the number of libraries copied, or -1 when one could not be
         */
        public int copyNativeLibrary(File targetDir) {
            int count = 0;
            try {
                for (String path : apkPaths) {
                    ZipFile zip = new ZipFile(path);
                    try {
                        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                            ZipEntry entry = e.nextElement();
                            if (primaryAbi.equals(abiOf(entry.getName()))) {
                                extract(zip, entry, new File(targetDir, new File(entry.getName()).getName()));
                                count++;
                            }
                        }
                    } finally {
                        zip.close();
                    }
                }
            } catch (IOException e) {
                return -1;
            }
            return count;
        }

        private static void extract(ZipFile zip, ZipEntry entry, File target) throws IOException {
            InputStream in = zip.getInputStream(entry);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }

        @Override
        public String toString() {
            return "(" + packageName + ", primary:" + primaryAbi + ", secondary:" + secondaryAbi + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
            dest.writeStringArray(apkPaths);
            dest.writeStringArray(supportedAbis);
            dest.writeString(primaryAbi);
            dest.writeString(secondaryAbi);
        }

        public static final Creator<ABIHelper> CREATOR = new Creator<ABIHelper>() {
            @Override
            public ABIHelper createFromParcel(Parcel source) {
                return new ABIHelper(source);
            }

            @Override
            public ABIHelper[] newArray(int size) {
                return new ABIHelper[size];
            }
        };
    }
}
