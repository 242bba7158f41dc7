package com.seltatra.gaia.install;

import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the optimized files the system made for an installed apk: &lt;dir&gt;/oat/&lt;isa&gt;/&lt;name&gt;.odex,
 * or &lt;dir&gt;/&lt;isa&gt;/&lt;name&gt;.odex on older releases, with the .vdex beside it that holds the
 * classes from Android 8 on.
 */
public class OatLocator {
    private static final String[] INSTRUCTION_SETS = {"arm", "arm64", "x86", "x86_64", "mips", "mips64"};

    /**
     * Instruction set to its readable optimized file.
     */
    private final Map<String, File> oats = new LinkedHashMap<>();

    public static OatLocator locate(File apk) {
        OatLocator locator = new OatLocator();
        File dir = apk.getParentFile();
        String name = apk.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (String isa : INSTRUCTION_SETS) {
            for (File isaDir : new File[]{new File(dir, "oat/" + isa), new File(dir, isa)}) {
                File found = readable(new File(isaDir, base + ".vdex"));
                if (found == null) {
                    found = readable(new File(isaDir, base + ".odex"));
                }
                if (found != null) {
                    locator.oats.put(isa, found);
                    break;
                }
            }
        }
        return locator;
    }

    private static File readable(File file) {
        return file.isFile() && file.canRead() ? file : null;
    }

    /**
     * Whether any readable optimized file holds the apk's classes.
     */
    public boolean hasClasses() {
        return !oats.isEmpty();
    }

    /**
     * @param isa an instruction set name as NativeLibraryHelperCompat.getAbiDirName gives it
     */
    public boolean hasOatFor(String isa) {
        return oats.containsKey(isa);
    }

    /**
     * The file for this process's own instruction set, else any other; null when there is none.
     */
    public File getNearestOat() {
        File own = oats.get(NativeLibraryHelperCompat.getAbiDirName(NativeLibraryHelperCompat.defaultAbi));
        if (own != null) {
            return own;
        }
        return oats.isEmpty() ? null : oats.values().iterator().next();
    }
}
