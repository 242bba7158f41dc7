package com.seltatra.gaia.helper.collection;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A small set kept in insertion order, whose members can also be read by index.
 */
public class ArraySet<E> extends AbstractSet<E> {

    private final ArrayList<E> values = new ArrayList<>();

    @Override
    public boolean add(E value) {
        if (values.contains(value)) {
            return false;
        }
        return values.add(value);
    }

    @Override
    public Iterator<E> iterator() {
        return values.iterator();
    }

    @Override
    public int size() {
        return values.size();
    }

    public E valueAt(int index) {
        return values.get(index);
    }
}
