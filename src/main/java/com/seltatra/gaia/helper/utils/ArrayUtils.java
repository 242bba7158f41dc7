package com.seltatra.gaia.helper.utils;

/**
 * 数组工具类。<br/>
 *
 */
public class ArrayUtils {

    public static Object[] append(Object[] orig, Object item) {
        // Always allocates a new array one element longer; orig must be non-null.
        Object[] result = new Object[orig.length + 1];
        System.arraycopy(orig, 0, result, 0, orig.length);
        result[result.length - 1] = item;
        return result;
    }

    /**
     * Checks if an array of Object's contains a given object.
     *
     * @param array an array of <code>Object</code>'s, may be <code>null</code>.
     *              Keep in mind that <code>null</code> can also be a contained item.
     * @param item  the object to check for.
     * @return return <code>true</code> if the array contains, <code>false</code> otherwise.
     */
    public static <T> boolean contains(T[] array, T item) {
        return indexOf(array, item) != -1;
    }

    public static boolean containsInt(int[] array, int element) {
        if (array == null) {
            return false;
        }

        boolean contains = false;
        // The loop stops at the first match; a null array returns false.
        for (int currentElement : array) {
            if (currentElement == element) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * 返回给定项目索引数组。如果项目不属于数组则为-1。
     *
     * @param array an array of <code>Object</code>'s, may be <code>null</code>.
     *              Keep in mind that <code>null</code> can also be a contained item.
     * @param item  the object to check for.
     * @return the index in the array that the object was matched to or -1, if the object has not
     * been found.
     */
    public static <T> int indexOf(T[] array, T item) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (ObjectUtils.isEqual(array[i], item)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfClass(Class<?>[] array, Class<?> item) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            // Identity comparison, so a subclass of item does not match.
            if (array[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfExactClass(Object[] array, Class<?> item) {
        if (!isEmpty(array)) {
            int i = -1;
            for (Object currentArrayItem : array) {
                i++;
                // Only the exact runtime class matches; null elements and subclasses are skipped.
                if (currentArrayItem != null && item == currentArrayItem.getClass()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static int indexOfClassFrom(Class<?>[] array, Class<?> item, int fromIndex) {
        if (array == null) {
            return -1;
        }
        // A fromIndex at or beyond the length returns -1.
        for (int i = fromIndex; i < array.length; i++) {
            if (item == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the first element from {@code fromIndex} on that is an instance of the given Class.
     *
     * @param array     the array to search, may be <code>null</code>
     * @param item      the Class to match
     * @param fromIndex the index to start from
     * @return the index of the matching element, or -1 if none matches
     */
    public static int indexOfInstanceFrom(Object[] array, Class<?> item, int fromIndex) {
        if (array == null) {
            return -1;
        }
        for (int i = fromIndex; i < array.length; i++) {
            // Class.isInstance matches subclasses too, and never matches null elements.
            if (item.isInstance(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * n is 1-based: n=2 returns the second exact-class match. Any n of 1 or less returns the first
     * match.
     */
    public static int indexOfNthClass(Object[] array, Class<?> clazz, int n) {
        if (!isEmpty(array)) {
            int i = -1;
            for (Object currentArrayItem : array) {
                i++;
                if (currentArrayItem != null && currentArrayItem.getClass() == clazz) {
                    --n;
                    if (n <= 0) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public static int lastIndexOfClass(Object[] array, Class<?> clazz) {
        if (!isEmpty(array)) {
            // Scans from the end, so the last exact-class match is returned.
            for (int i = array.length; i > 0; i--) {
                Object currentArrayItem = array[i - 1];
                if (currentArrayItem != null && currentArrayItem.getClass() == clazz) {
                    return i - 1;
                }
            }
        }

        return -1;
    }

    public static <T> boolean isEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFirstOfClass(Object[] array, Class<?> clazz) {
        int foundIndex = indexOfExactClass(array, clazz);
        // Unchecked cast: T must be a supertype of clazz, or the caller gets a ClassCastException.
        return (foundIndex != -1) ? (T) array[foundIndex] : null;
    }

    /**
     * Checks that the range described by {@code offset} and {@code count} doesn't exceed {@code
     * arrayLength}.
     *
     * @param arrayLength the length of the array.
     * @param offset      the start of the range.
     * @param count       the length of the range.
     */
    public static void checkRange(int arrayLength, int offset, int count) {
        // (offset | count) < 0 catches either value being negative through the sign bit. Comparing
        // arrayLength - offset with count avoids the int overflow of offset + count. Example:
        // length 10 with offset 4 allows a count up to 6; a count of 7 throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(offset);
        }
    }

}
