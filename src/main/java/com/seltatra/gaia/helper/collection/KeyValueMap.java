package com.seltatra.gaia.helper.collection;

/**
 * A map keyed by objects such as binders.
 */
public class KeyValueMap<K, V> extends ArrayMap<K, V> {
}
