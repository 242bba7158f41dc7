package com.seltatra.gaia.manager;

/**
 * Bit flag values.
 */
public interface AppFlags {
    /**
     * Constants begin at bit 1 (value 2). No constant uses value 1.
     */
    int FLAG_BIT_1 = 1 << 1;


    int FLAG_BIT_2 = 1 << 2;

    int FLAG_BIT_3 = 1 << 3;


    int FLAG_BIT_4 = 1 << 4;


    int FLAG_BIT_5 = 1 << 5;

    int FLAG_BIT_6 = 1 << 6;

}
