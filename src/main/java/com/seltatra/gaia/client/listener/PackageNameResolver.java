/*
 * Turns a package or authority name with an int id, and a process name with a uid, into resolved
 * strings.
 */
package com.seltatra.gaia.client.listener;

public interface PackageNameResolver {

    public String resolvePackage(String name, int id);

    public String resolveAuthority(String name, int id);

    public String resolveProcess(String process, int uid);
}
