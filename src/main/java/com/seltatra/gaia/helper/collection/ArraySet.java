package com.seltatra.gaia.helper.collection;

/**
 * The engine's small set, the support library's ArraySet under the engine's own name.
 */
public class ArraySet<E> extends android.support.v4.util.ArraySet<E> {
}
