/*
 * Holds the in-memory map of guest packages keyed by package name, shared through one static
 * instance. Each read and write also locks that instance, on top of using a concurrent map. Add
 * and remove are package-private, so only code in this package changes the set.
 */
package com.seltatra.gaia.server.pm;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageRegistry {
    private static PackageRegistry INSTANCE = new PackageRegistry();

    private Map<String, PackageG> packages;

    private PackageRegistry() {
        this.packages = new ConcurrentHashMap<>();
    }

    public static PackageRegistry getInstance() {
        return INSTANCE;
    }

    public int getPackageCount() {
        synchronized (this) {
            return this.packages.size();
        }
    }

    public boolean hasPackage(String packageName) {
        synchronized (this) {
            return this.packages.containsKey(packageName);
        }
    }

    public Collection<PackageG> getPackages() {
        synchronized (this) {
            // values() is a view backed by the map, so later adds and removes show through it and
            // the lock covers only obtaining it.
            return this.packages.values();
        }
    }

    public PackageG getPackage(String pkg) {
        synchronized (this) {
            return this.packages.get(pkg);
        }
    }

    public PackageSettingG getPackageSetting(String pkg) {
        synchronized (this) {
            // The monitor is reentrant, so getPackage can lock it again; returns null when the
            // package is absent.
            PackageG pkgG = getPackage(pkg);
            return (pkgG != null) ? pkgG.mPackageSettingG : null;
        }
    }

    void addPackage(PackageG packageG) {
        synchronized (this) {
            // A second add with the same packageName replaces the earlier entry.
            this.packages.put(packageG.packageName, packageG);
        }
    }

    PackageG removePackage(String packageName) {
        synchronized (this) {
            // Returns the removed entry, or null if the name was not registered.
            return this.packages.remove(packageName);
        }
    }
}
