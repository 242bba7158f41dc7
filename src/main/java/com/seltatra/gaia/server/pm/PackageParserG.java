package com.seltatra.gaia.server.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.seltatra.gaia.remote.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a guest apk with Android's own package parser.
 */
public class PackageParserG {

    /**
     * A split apk is read together with the other apks of its folder. Process names the manifest
     * leaves out default as on Android: the application's to its package, a component's to its
     * application's.
     *
     * @throws PackageParser.PackageParserException when the file is no readable apk
     */
    public static PackageG parse(ApkInfo apk) throws PackageParser.PackageParserException {
        File file = new File(apk.apkPath);
        PackageParser.Package p = new PackageParser().parsePackage(
                apk.splitApk ? file.getParentFile() : file, 0);

        PackageG pkg = new PackageG();
        pkg.packageName = p.packageName;
        pkg.applicationInfo = p.applicationInfo;
        pkg.applicationInfo.metaData = p.mAppMetaData;
        if (pkg.applicationInfo.processName == null) {
            pkg.applicationInfo.processName = p.packageName;
        }
        pkg.splitCodePaths = p.splitCodePaths;
        pkg.mVersionCode = p.mVersionCode;
        pkg.mVersionName = p.mVersionName;
        pkg.mSharedUserId = p.mSharedUserId;
        pkg.usesLibraries = p.usesLibraries;
        for (PackageParser.Activity a : p.activities) {
            pkg.activities.add(new ActivityComponent(a.info, a));
        }
        for (PackageParser.Activity r : p.receivers) {
            pkg.receivers.add(new ActivityComponent(r.info, r));
        }
        for (PackageParser.Service s : p.services) {
            pkg.services.add(new ServiceComponent(s.info, s));
        }
        for (PackageParser.Provider pr : p.providers) {
            pkg.providers.add(new ProviderComponent(pr.info, pr));
        }
        return pkg;
    }

    /**
     * One component of the manifest and its intent filters.
     */
    public static class Component<T extends ComponentInfo> {
        public final T info;
        public final List<IntentInfo> intents = new ArrayList<>();

        Component(T info, PackageParser.Component<? extends PackageParser.IntentInfo> parsed) {
            this.info = info;
            info.metaData = parsed.metaData;
            if (info.processName == null) {
                info.processName = info.applicationInfo.processName;
            }
            for (IntentFilter filter : parsed.intents) {
                intents.add(new IntentInfo(filter));
            }
        }
    }

    /**
     * An activity or a receiver.
     */
    public static class ActivityComponent extends Component<ActivityInfo> {
        ActivityComponent(ActivityInfo info, PackageParser.Activity parsed) {
            super(info, parsed);
        }
    }

    public static class ServiceComponent extends Component<ServiceInfo> {
        ServiceComponent(ServiceInfo info, PackageParser.Service parsed) {
            super(info, parsed);
        }
    }

    public static class ProviderComponent extends Component<ProviderInfo> {
        ProviderComponent(ProviderInfo info, PackageParser.Provider parsed) {
            super(info, parsed);
        }
    }

    /**
     * One intent filter of a component, copied out of the parser's objects.
     */
    public static class IntentInfo {
        public final IntentFilter filter;

        IntentInfo(IntentFilter filter) {
            this.filter = new IntentFilter(filter);
        }
    }
}
