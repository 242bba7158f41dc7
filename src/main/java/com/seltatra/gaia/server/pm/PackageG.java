package com.seltatra.gaia.server.pm;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed guest package: its manifest's components with their intent filters, and the setting
 * that records how it is installed.
 */
public class PackageG {
    public String packageName;
    public PackageSettingG mPackageSettingG;
    public String[] splitCodePaths;
    public ApplicationInfo applicationInfo;
    public String mVersionName;
    public int mVersionCode;
    public String mSharedUserId;
    /**
     * The shared libraries the manifest requires.
     */
    public List<String> usesLibraries;

    public final List<PackageParserG.ActivityComponent> activities = new ArrayList<>();
    public final List<PackageParserG.ActivityComponent> receivers = new ArrayList<>();
    public final List<PackageParserG.ServiceComponent> services = new ArrayList<>();
    public final List<PackageParserG.ProviderComponent> providers = new ArrayList<>();
}
