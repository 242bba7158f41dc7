/*
 * Registers guest packages, saves their settings as XML in the system dir, and moves guests that
 * run from host files to the host's new paths when the host package changes. At start,
 * loadPackages decodes each saved setting through SettingCodec, parses the apk again and hands the
 * package to addPackage. addPackage fills the package's ApplicationInfo from its setting and swaps
 * its static receivers around the registry insert. Every change that must persist ends in write,
 * which serializes the setting of every package then in the registry, not just the changed one, so
 * the registry has to be updated first.
 */
package com.seltatra.gaia.server.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.XmlCodec;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.server.am.BroadcastManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registry of guest packages and its saved copy in gaia/system/packages.xml, so that
 * installed guests survive a restart. It also follows host package changes for guests that run
 * from the host's own files.
 */
public class PackageWatcher {
    private static final String TAG = GaiaConstants.getClassTag(PackageWatcher.class);
    /**
     * Built when the class loads, so the registry and codec fields below are bound once, at that
     * moment.
     */
    private static final PackageWatcher INSTANCE = new PackageWatcher();

    /**
     * write() takes its package list from here, so a setting that is in packages.xml but not in
     * the registry, such as one whose apk failed to parse in loadPackages, is left out of the file
     * at the next write.
     */
    private final PackageRegistry registry = PackageRegistry.getInstance();
    /**
     * Maps one PackageSettingG to one <package> element and back.
     */
    private final XmlCodec<PackageSettingG> codec = new SettingCodec();

    public static PackageWatcher getInstance() {
        return INSTANCE;
    }

    /**
     * write() also uses a sibling file with ".tmp" appended to this path.
     */
    private static File getSettingsFile() {
        return new File(AppPathProvider.getSystemDir(), "packages.xml");
    }

    /**
     * Reads the saved settings and parses each package again from its apk. A package whose apk
     * cannot be parsed any more is left out.
     */
    public void loadPackages() {
        // readSettings gives an empty list when the file is missing or unreadable, so the loop may
        // not run at all.
        for (PackageSettingG setting : readSettings()) {
            try {
                ApkInfo apk = new ApkInfo(setting.packageName, setting.packageName, setting.apkPath);
                // A null split array and an empty one both mean a single apk; only at least one
                // saved split path makes this true.
                apk.splitApk = setting.splitCodePaths != null && setting.splitCodePaths.length > 0;
                PackageG pkg = PackageParserG.parse(apk);
                // The parsed package keeps the saved setting rather than a new one, so appId, user
                // states and paths survive the restart; addPackage then reads them from it.
                pkg.mPackageSettingG = setting;
                addPackage(pkg);
            } catch (Throwable e) {
                Logger.error(TAG, "unable to load the package " + setting.packageName, e);
            }
        }
    }

    /**
     * Adds the package, or replaces the one of the same name, and saves all settings.
     *
     * @throws IOException when the settings cannot be written, a DiskNoSpaceException when the
     *                     disk is full
     */
    public void savePackage(PackageG pkg) throws IOException {
        // The registry is updated first because write serializes what the registry holds; if write
        // throws, the package stays registered but unsaved.
        addPackage(pkg);
        write();
    }

    /**
     * Drops the package from the registry only; its files and saved setting stay.
     */
    public void releasePackage(String packageName) {
        registry.removePackage(packageName);
        // When getInstance gives null, only the registry entry is dropped.
        BroadcastManager broadcasts = BroadcastManager.getInstance();
        if (broadcasts != null) {
            broadcasts.unregisterStaticReceivers(packageName);
        }
    }

    /**
     * Removes the package for good: from the registry, from the saved settings, and its files and
     * every user's data, cache and external files.
     */
    public void removePackage(String packageName) {
        // Fetched before releasePackage removes the entry; afterwards the registry no longer has
        // it and the user ids needed for the per-user deletes below would be lost.
        PackageSettingG setting = registry.getPackageSetting(packageName);
        releasePackage(packageName);
        // The registry no longer holds the package, so its <package> element leaves the file; a
        // write failure is only logged and the file deletion still goes on.
        writeSettings();
        FileUtils.delete(AppPathProvider.getAppDir(packageName));
        // Without a setting, only the app dir is deleted. With user ids [0, 2], for example, the
        // four per-user dirs are deleted for user 0 and then for user 2.
        if (setting != null) {
            for (int userId : setting.getUserIds()) {
                FileUtils.delete(AppPathProvider.getUserDataDir(userId, packageName));
                FileUtils.delete(AppPathProvider.getUserDeviceDataDir(userId, packageName));
                FileUtils.delete(AppPathProvider.getUserExternalDataDir(userId, packageName));
                FileUtils.delete(AppPathProvider.getUserCacheDir(userId, packageName));
            }
        }
    }

    /**
     * Saves the settings of every registered package; a failure is only logged.
     */
    public void writeSettings() {
        // For callers that cannot pass on an IOException.
        try {
            write();
        } catch (IOException e) {
            Logger.error(TAG, "unable to write the package settings", e);
        }
    }

    /**
     * Add and replace are handled alike: either may leave the host's package at new paths.
     */
    public void onPackageAdded(String packageName) {
        followHostFiles(packageName);
    }

    public void onPackageReplaced(String packageName) {
        followHostFiles(packageName);
    }

    /**
     * The guest of a removed host package is uninstalled by PackageChangeReceiver itself.
     */
    public void onPackageRemoved(String packageName) {
        Logger.debug(TAG, "host package removed: " + packageName);
    }

    /**
     * A guest running from the host's files follows them when the host package has moved to new
     * paths.
     */
    private void followHostFiles(String packageName) {
        // Only a registered guest whose setting has dependSystem set follows the host; any other
        // name returns here unchanged.
        PackageG pkg = registry.getPackage(packageName);
        if (pkg == null || !pkg.mPackageSettingG.dependSystem) {
            return;
        }
        ApplicationInfo host;
        try {
            // Asks the real package manager; if the host no longer has the package, nothing
            // changes.
            host = ClientContext.get().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        PackageSettingG setting = pkg.mPackageSettingG;
        // Only the base apk path decides whether the host moved: an old .../x-1/base.apk against a
        // new .../x-2/base.apk goes on to update, an equal path returns.
        if (host.sourceDir == null || host.sourceDir.equals(setting.apkPath)) {
            return;
        }
        setting.apkPath = host.sourceDir;
        // Null splits from the host become an empty array, which addPackage and the codec both
        // read as no splits.
        setting.splitCodePaths = host.splitSourceDirs != null ? host.splitSourceDirs : new String[0];
        // Re-registers the same PackageG object, copying the new paths into its ApplicationInfo
        // and refreshing its receivers, before the settings are saved.
        addPackage(pkg);
        writeSettings();
    }

    /**
     * Points the package's application info at its installed files and registers its static
     * receivers.
     */
    private void addPackage(PackageG pkg) {
        PackageSettingG setting = pkg.mPackageSettingG;
        pkg.splitCodePaths = setting.splitCodePaths;
        ApplicationInfo info = pkg.applicationInfo;
        info.sourceDir = setting.apkPath;
        info.publicSourceDir = setting.apkPath;
        // An empty split array becomes null in ApplicationInfo, so both forms give null here; the
        // public split dirs share the same array.
        boolean hasSplits = setting.splitCodePaths != null && setting.splitCodePaths.length > 0;
        info.splitSourceDirs = hasSplits ? setting.splitCodePaths : null;
        info.splitPublicSourceDirs = info.splitSourceDirs;
        info.nativeLibraryDir = setting.libPath;
        // The package's uid is its setting's appId.
        info.uid = setting.appId;
        info.sharedLibraryFiles = GuestPackageManager.getUsesLibraryFiles(pkg.usesLibraries);

        // The former receivers of this name are unregistered before the insert and the new ones
        // registered after it, so a replacement does not keep the old version's receivers beside
        // the new ones; with no BroadcastManager the package is only registered.
        BroadcastManager broadcasts = BroadcastManager.getInstance();
        if (broadcasts != null) {
            broadcasts.unregisterStaticReceivers(pkg.packageName);
        }
        registry.addPackage(pkg);
        if (broadcasts != null) {
            broadcasts.registerStaticReceivers(pkg);
        }
    }

    private List<PackageSettingG> readSettings() {
        // An empty list, never null, comes back when the file is missing or cannot be read.
        List<PackageSettingG> settings = new ArrayList<>();
        File file = getSettingsFile();
        if (!file.exists()) {
            return settings;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Each <package> start tag is decoded; codec.read consumes the element up to its
                // end tag, so this loop never sees its children.
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "package".equals(parser.getName())) {
                        settings.add(codec.read(parser));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "unable to read the package settings", e);
        }
        return settings;
    }

    /**
     * The settings are written to a new file that then takes the old one's place, so a failed
     * write leaves the last saved settings whole.
     */
    private synchronized void write() throws IOException {
        // Synchronized on the singleton so two writers do not interleave on the same .tmp file;
        // the whole document is built in memory, so nothing touches the disk until serialization
        // has finished.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "packages");
        // Only packages present in the registry are written.
        for (PackageG pkg : registry.getPackages()) {
            codec.write(pkg.mPackageSettingG, serializer);
        }
        serializer.endTag(null, "packages");
        serializer.endDocument();

        File file = getSettingsFile();
        File temp = new File(file.getPath() + ".tmp");
        FileUtils.mkdirs(file.getParentFile(), 0700);
        FileUtils.writeBytes(out.toByteArray(), temp);
        // renameTo reports failure by returning false rather than throwing, so the false result is
        // turned into an IOException for the caller.
        if (!temp.renameTo(file)) {
            throw new IOException("unable to replace " + file);
        }
    }

    /**
     * One &lt;package&gt; element with the setting's fields as attributes, and one child element
     * for each ABI, split, dex file and user state.
     */
    private static class SettingCodec implements XmlCodec<PackageSettingG> {

        /**
         * Expects the parser on a <package> start tag. A missing appId or time makes parseInt or
         * parseLong throw, which comes out as IllegalStateException, while a missing boolean
         * attribute reads as false.
         */
        @Override
        public PackageSettingG read(XmlPullParser parser) {
            try {
                PackageSettingG s = new PackageSettingG();
                s.packageName = parser.getAttributeValue(null, "name");
                s.apkPath = parser.getAttributeValue(null, "apk");
                s.libPath = parser.getAttributeValue(null, "lib");
                s.primaryAbi = parser.getAttributeValue(null, "primaryAbi");
                s.secondaryAbi = parser.getAttributeValue(null, "secondaryAbi");
                s.runningAbi = parser.getAttributeValue(null, "runningAbi");
                s.appId = Integer.parseInt(parser.getAttributeValue(null, "appId"));
                s.firstInstallTime = Long.parseLong(parser.getAttributeValue(null, "firstInstallTime"));
                s.lastUpdateTime = Long.parseLong(parser.getAttributeValue(null, "lastUpdateTime"));
                s.dependSystem = Boolean.parseBoolean(parser.getAttributeValue(null, "dependSystem"));
                s.useSystemApk = Boolean.parseBoolean(parser.getAttributeValue(null, "useSystemApk"));
                s.useSystemOat = Boolean.parseBoolean(parser.getAttributeValue(null, "useSystemOat"));
                s.hasDexExt = Boolean.parseBoolean(parser.getAttributeValue(null, "hasDexExt"));
                List<String> abis = new ArrayList<>();
                List<String> splits = new ArrayList<>();
                List<String> dexFiles = new ArrayList<>();
                // The depth of <package>; the loop stops only at the end tag of this same depth.
                // In <package><abi/><user/></package> the two child end tags are one level deeper,
                // so the loop ends at </package>.
                int depth = parser.getDepth();
                for (int type = parser.next(); !(type == XmlPullParser.END_TAG && parser.getDepth() == depth);
                     type = parser.next()) {
                    // Text and end tags are skipped; start tags other than the four known ones are
                    // ignored too.
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("abi".equals(tag)) {
                        abis.add(parser.getAttributeValue(null, "name"));
                    } else if ("split".equals(tag)) {
                        splits.add(parser.getAttributeValue(null, "path"));
                    } else if ("dex".equals(tag)) {
                        dexFiles.add(parser.getAttributeValue(null, "path"));
                    } else if ("user".equals(tag)) {
                        s.setUserState(Integer.parseInt(parser.getAttributeValue(null, "id")),
                                Boolean.parseBoolean(parser.getAttributeValue(null, "launched")),
                                Boolean.parseBoolean(parser.getAttributeValue(null, "hidden")),
                                Boolean.parseBoolean(parser.getAttributeValue(null, "installed")));
                    }
                }
                // Set from the lists in every case, so after a read these arrays are empty when no
                // child of that kind existed, never null.
                s.supportedAbis = abis.toArray(new String[0]);
                s.splitCodePaths = splits.toArray(new String[0]);
                s.dexFilePaths = dexFiles.toArray(new String[0]);
                return s;
            } catch (Exception e) {
                throw new IllegalStateException("malformed package setting", e);
            }
        }

        /**
         * Attributes first, then children; a null string field is left out as an attribute, and
         * read gives it back as null through getAttributeValue.
         */
        @Override
        public void write(PackageSettingG s, XmlSerializer serializer) {
            try {
                serializer.startTag(null, "package");
                attribute(serializer, "name", s.packageName);
                attribute(serializer, "apk", s.apkPath);
                attribute(serializer, "lib", s.libPath);
                attribute(serializer, "primaryAbi", s.primaryAbi);
                attribute(serializer, "secondaryAbi", s.secondaryAbi);
                attribute(serializer, "runningAbi", s.runningAbi);
                // Primitive fields always get an attribute, so read's parseInt and parseLong find
                // them.
                attribute(serializer, "appId", String.valueOf(s.appId));
                attribute(serializer, "firstInstallTime", String.valueOf(s.firstInstallTime));
                attribute(serializer, "lastUpdateTime", String.valueOf(s.lastUpdateTime));
                attribute(serializer, "dependSystem", String.valueOf(s.dependSystem));
                attribute(serializer, "useSystemApk", String.valueOf(s.useSystemApk));
                attribute(serializer, "useSystemOat", String.valueOf(s.useSystemOat));
                attribute(serializer, "hasDexExt", String.valueOf(s.hasDexExt));
                elements(serializer, "abi", "name", s.supportedAbis);
                elements(serializer, "split", "path", s.splitCodePaths);
                elements(serializer, "dex", "path", s.dexFilePaths);
                // One <user> element for each id the setting reports, holding that user's three
                // flags.
                for (int userId : s.getUserIds()) {
                    PackageSettingG.UserState state = s.readUserState(userId);
                    serializer.startTag(null, "user");
                    attribute(serializer, "id", String.valueOf(userId));
                    attribute(serializer, "launched", String.valueOf(state.launched));
                    attribute(serializer, "hidden", String.valueOf(state.hidden));
                    attribute(serializer, "installed", String.valueOf(state.installed));
                    serializer.endTag(null, "user");
                }
                serializer.endTag(null, "package");
            } catch (IOException e) {
                // Unchecked, so it leaves PackageWatcher.write as an IllegalStateException, not as
                // the IOException that method declares.
                throw new IllegalStateException(e);
            }
        }

        /**
         * A null value writes no attribute at all rather than failing.
         */
        private static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
            if (value != null) {
                serializer.attribute(null, name, value);
            }
        }

        private static void elements(XmlSerializer serializer, String tag, String name, String[] values)
                throws IOException {
            // A null array writes no elements, the same as an empty one; a null entry still gives
            // an element without the attribute, which read turns back into a null entry.
            if (values == null) {
                return;
            }
            for (String value : values) {
                serializer.startTag(null, tag);
                attribute(serializer, name, value);
                serializer.endTag(null, tag);
            }
        }
    }
}
