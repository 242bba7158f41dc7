/*
 * Builds a small apk for tests. It writes resource files, a manifest and a stub classes.dex into a
 * work directory, then runs aapt twice: first to package the manifest and resources against the
 * framework resources, then to add the dex. Any tool run that fails becomes an IOException that
 * carries the tool's output.
 */
package com.seltatra.gaia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Builds small guest apks for tests with Debian's aapt.
 */
public final class TestApks {
    public static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private TestApks() {
    }

    /** A launcher activity ".Main" and a receiver ".Boot" for BOOT_COMPLETED. */
    public static final String COMPONENTS = "<activity android:name=\".Main\"><intent-filter>"
            + "<action android:name=\"android.intent.action.MAIN\"/>"
            + "<category android:name=\"android.intent.category.LAUNCHER\"/>"
            + "</intent-filter></activity>"
            + "<receiver android:name=\".Boot\"><intent-filter>"
            + "<action android:name=\"android.intent.action.BOOT_COMPLETED\"/>"
            + "</intent-filter></receiver>";

    /**
     * An apk of the package with the label, the system's default app icon, COMPONENTS, and a
     * classes.dex (a bare dex header).
     */
    public static File build(File dir, String packageName, int versionCode, String label) throws IOException {
        return build(dir, packageName, versionCode, label, COMPONENTS);
    }

    /**
     * The same with the components given as manifest text, and the resources given as pairs of a
     * path under res/ and its text.
     */
    public static File build(File dir, String packageName, int versionCode, String label, String components,
                             String... resources) throws IOException {
        // One work directory per package and version, for example com.example-3 for version 3.
        File work = new File(dir, packageName + "-" + versionCode);
        File res = new File(work, "res");
        res.mkdirs();
        // resources holds a path and then its text, in turn, so it must have an even length. Paths
        // may name subfolders, which are created.
        for (int i = 0; i < resources.length; i += 2) {
            File file = new File(res, resources[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), resources[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        File manifest = new File(work, "AndroidManifest.xml");
        // versionName is derived from the code, so version 3 is named 3.0.
        String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionCode + ".0\">"
                + "<application android:label=\"" + label + "\""
                + " android:icon=\"@android:drawable/sym_def_app_icon\">"
                + components
                + "</application></manifest>";
        Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Only the first eight bytes and the byte at offset 32 are set; the rest of the 0x70 bytes
        // stay zero.
        byte[] dex = new byte[0x70];
        System.arraycopy("dex\n035\0".getBytes(StandardCharsets.US_ASCII), 0, dex, 0, 8);
        dex[32] = 0x70;
        Files.write(new File(work, "classes.dex").toPath(), dex);

        File apk = new File(work, "base.apk");
        // -f overwrites an apk that an earlier build left in the work directory.
        run(work, "aapt", "package", "-f", "-M", manifest.getPath(), "-S", res.getPath(), "-I", FRAMEWORK_RES,
                "-F", apk.getPath());
        // This runs in the work directory, so the relative name classes.dex is added at the root
        // of the apk.
        run(work, "aapt", "add", apk.getPath(), "classes.dex");
        return apk;
    }

    private static void run(File dir, String... command) throws IOException {
        // Error output is merged into standard output, so a single read collects everything the
        // tool printed for the failure message. The output is read before waitFor so the tool is
        // not left blocked on a full pipe.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        byte[] output = readAll(process);
        try {
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", command) + " failed: "
                        + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(Process process) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = process.getInputStream().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
