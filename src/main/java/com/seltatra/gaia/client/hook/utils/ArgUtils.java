package com.seltatra.gaia.client.hook.utils;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.ArrayUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Rewrites the arguments of a guest's call before it reaches a system service. The system knows
 * the process only as the host, so an argument naming the guest's package is replaced by the host
 * package. Only a String equal to the guest's package is replaced; outside a guest nothing is.
 */
public class ArgUtils {

    /**
     * Every argument naming the guest's package. For example ("com.guest", "tag") becomes
     * ("com.host", "tag").
     */
    public static void adjustArgs(Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            replaceIfGuest(args, i);
        }
    }

    /**
     * Only the first String argument, if it names the guest's package.
     */
    public static void replaceFirstPackageArg(Object[] args) {
        replaceNthPackageArg(args, 1);
    }

    /**
     * Only the last String argument, if it names the guest's package.
     */
    public static void replaceLastPackageArg(Object[] args) {
        int index = ArrayUtils.lastIndexOfClass(args, String.class);
        if (index >= 0) {
            replaceIfGuest(args, index);
        }
    }

    /**
     * Only the String argument of the given rank, counted from 1 among the String arguments: for
     * (IBinder, int, String tag, String pkg) rank 2 is pkg.
     */
    public static void replaceNthPackageArg(Object[] args, int rank) {
        int index = rank < 1 ? -1 : ArrayUtils.indexOfNthClass(args, String.class, rank);
        if (index >= 0) {
            replaceIfGuest(args, index);
        }
    }

    /**
     * The interfaces of the class and of its superclasses, each once, in that order.
     */
    public static Class<?>[] getAllInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return interfaces.toArray(new Class<?>[0]);
    }

    private static void replaceIfGuest(Object[] args, int index) {
        String guestPackage = ClientContext.get().getPackageName();
        if (guestPackage != null && guestPackage.equals(args[index])) {
            args[index] = ClientContext.get().getHostPackageName();
        }
    }
}
