package com.seltatra.gaia.helper.collection;

import android.util.SparseArray;

/**
 * A map from int keys (pids, user ids, job ids) to values.
 */
public class IntKeyMap<E> extends SparseArray<E> {
}
