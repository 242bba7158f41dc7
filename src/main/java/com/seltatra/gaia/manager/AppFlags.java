/*
 * Option bits, one per constant from bit 1 upward, combinable with bitwise OR.
 */
package com.seltatra.gaia.manager;

/**
 * Bit flag values.
 */
public interface AppFlags {
    int TERMINATE_IF_EXIST = 1 << 1;


    int UPDATE_IF_EXIST = 1 << 2;

    int COMPARE_VERSION = 1 << 3;


    int SKIP_IF_EXIST = 1 << 4;


    int DEPEND_SYSTEM_IF_EXIST = 1 << 5;

    int FLAG_BIT_6 = 1 << 6;

}
