package com.seltatra.hide.process;

import com.seltatra.gaia.client.listener.PackageNameResolver;

/**
 * The app keeps the guests' own package, authority and process names.
 */
public class GuestNameResolver implements PackageNameResolver {

    @Override
    public String resolvePackage(String name, int id) {
        return name;
    }

    @Override
    public String resolveAuthority(String name, int id) {
        return name;
    }

    @Override
    public String resolveProcess(String process, int uid) {
        return process;
    }
}
