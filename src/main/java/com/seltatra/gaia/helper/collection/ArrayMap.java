package com.seltatra.gaia.helper.collection;

/**
 * The engine's small map, the support library's ArrayMap under the engine's own name.
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
