package com.seltatra.gaia.server.am;

import android.util.SparseArray;

import com.seltatra.gaia.helper.collection.ArrayMap;

import java.util.Iterator;

/**
 * Two-level map from user id to an inner map of key to value. remove drops an inner map once it
 * is empty, so iteration never meets an empty user.
 */
public class UserKeyedMap<K, V> {

    private SparseArray<ArrayMap<K, V>> map = new SparseArray<>();

    public V get(K key, int userId) {
        ArrayMap<K, V> sub = map.get(userId);
        if (sub == null) {
            return null;
        }
        return sub.get(key);
    }

    public void put(K key, int userId, V value) {
        ArrayMap<K, V> sub = map.get(userId);
        if (sub == null) {
            sub = new ArrayMap<>();
            map.put(userId, sub);
        }
        sub.put(key, value);
    }

    public V remove(K key, int userId) {
        ArrayMap<K, V> sub = map.get(userId);
        if (sub == null) {
            return null;
        }
        V result = sub.remove(key);
        if (sub.size() == 0) {
            map.remove(userId);
        }
        return result;
    }

    /**
     * Sums the inner map sizes: user 0 with two keys and user 10 with one key give 3.
     */
    public int size() {
        int size = 0;
        int latest = map.size();
        while (latest-- > 0){
            size += map.valueAt(latest).size();
        }
        return size;
    }

    public EntryIterator<K, V> iterator() {
        return new EntryIterator<>(this);
    }

    /**
     * Walks users in map order, then the keys inside each user. dataIndex of -1 tells advance to
     * move on to the next user.
     */
    public static class EntryIterator<K, V> implements Iterator<V> {

        private K lastKey;
        private int currentUserId;

        private UserKeyedMap<K, V> owner;

        private int mapIndex;
        private ArrayMap<K, V> currentData;
        private int dataIndex;
        private int userId;

        private EntryIterator(UserKeyedMap<K, V> owner) {
            this.owner = owner;
            this.mapIndex = -1;
            this.dataIndex = -1;// use -1 for NULL
            advance();
        }

        /**
         * Leaves the indexes on the next entry, or past the last user when nothing is left.
         */
        private void advance() {
            // advance the current user's data
            if (dataIndex < 0) {
                mapIndex++;
                if (mapIndex < owner.map.size()) {
                    userId = owner.map.keyAt(mapIndex);
                    currentData = owner.map.valueAt(mapIndex);
                    dataIndex = 0;// reset data-index
                }
            } else if (dataIndex < currentData.size()) {
                dataIndex++;
                if (dataIndex == currentData.size()) {
                    // the current user's data has gone run out
                    dataIndex = -1;// hack for next call advance();
                    advance();
                }
            }
        }

        public int getUserId() {
            return userId;
        }

        public K getKey() {
            return lastKey;
        }

        @Override
        public boolean hasNext() {
            return mapIndex < owner.map.size() && dataIndex < currentData.size();
        }

        @Override
        public V next() {
            if (hasNext()) {// advance the data's pointer
                currentUserId = userId;
                lastKey = currentData.keyAt(dataIndex);
                V value = currentData.valueAt(dataIndex);
                advance();
                return value;
            }
            return null;
        }

        /**
         * Removes the entry last returned by next. If it belonged to the current user, the data
         * index steps back so the entry that shifted into its slot is not skipped. If it was the
         * only key left of the previous user, that user's map is dropped and the user index steps
         * back.
         */
        @Override
        public void remove() {
            if (lastKey != null) {
                owner.remove(lastKey, currentUserId);
            }
            if (userId == currentUserId) {
                dataIndex--;// avoid to skip the next key
            } else if (owner.map.get(currentUserId) == null) {
                mapIndex--;// avoid to skip the next user
            }
        }
    }
}
