/*
 * Collects ints in an array that doubles when full; toArray copies out just the values added.
 */
package com.seltatra.gaia.helper.collection;

import java.util.Arrays;

/**
 * A growing list of ints without boxing.
 */
public class IntList {

    private int[] values;
    private int size;

    public IntList(int capacity) {
        values = new int[capacity];
    }

    public void add(int value) {
        if (size == values.length) {
            // The max(1, …) grows a zero capacity to 1, since doubling 0 would stay 0.
            values = Arrays.copyOf(values, Math.max(1, size * 2));
        }
        values[size++] = value;
    }

    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
