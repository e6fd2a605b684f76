/*
 * Array and collection helpers: copying an array into a mutable list, growing or shrinking arrays
 * by one element, filtering with a Predicate and applying a Closure to each element. appendTo,
 * remove and filter return new arrays instead of changing the one passed in.
 */
package com.ixbevio.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public abstract class CollectionUtils {

    //region - Methods

    public static <T> List<T> asList(T[] array) {
        // Returns an ArrayList copy, which unlike Arrays.asList can grow and shrink;
        // AttributeUtils relies on this to remove entries.
        if (array == null) {
            return null;
        }
        List<T> arrayList = new ArrayList<>(array.length);
        arrayList.addAll(Arrays.asList(array));
        return arrayList;
    }

    public static <T> T[] appendTo(T[] array, T object) {
        if (array == null) {
            return null;
        }
        // Copies into an array one longer with the same runtime component type and puts object in
        // the new last slot; callers must use the returned array.
        int oldLength = array.length;
        array = Arrays.copyOf(array, oldLength + 1);
        array[oldLength] = object;
        return array;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] remove(T[] array, int index) {
        // Casting to Object selects the private reflective overload instead of calling this method
        // again.
        return (T[]) remove((Object) array, index);
    }

    @SuppressWarnings("SuspiciousSystemArraycopy")
    private static Object remove(Object array, int index) {
        int length = Array.getLength(array);
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + length);
        }
        // Array.newInstance keeps the input's component type, so the cast back to T[] holds. For
        // length 5 and index 2, elements 0-1 are copied, then elements 3-4 land at 2-3.
        Object result = Array.newInstance(array.getClass().getComponentType(), length - 1);
        System.arraycopy(array, 0, result, 0, index);
        // Removing the last index needs no second copy.
        if (index < length - 1) {
            System.arraycopy(array, index + 1, result, index, length - index - 1);
        }
        return result;
    }

    public static <T> T[] filter(Class<T> clazz, T[] array, Predicate<T> predicate) {
        // Null or empty input returns null, but a non-empty array with no matches returns an empty
        // array of clazz.
        if (array == null || array.length == 0) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(clazz, 0);
        for (T entry : array) {
            if (predicate.test(entry)) {
                result = appendTo(result, entry);
            }
        }
        return result;
    }

    public static <E> void forEach(E[] array, Closure<? super E> closure) {
        forEach(asList(array), closure);
    }

    public static <E> void forEach(Collection<E> collection, Closure<? super E> closure) {
        forEach(collection != null ? collection.iterator() : null, closure);
    }

    public static <E> void forEach(Iterator<E> iterator, Closure<? super E> closure) {
        // A null closure throws even when there is nothing to iterate, while a null array,
        // collection or iterator is simply skipped.
        if (closure == null) {
            throw new NullPointerException("Closure must not be null");
        }
        if (iterator != null) {
            while (iterator.hasNext()) {
                closure.execute(iterator.next());
            }
        }
    }

    //endregion

    //region - Interfaces

    public interface Predicate<T> {
        boolean test(T arg);
    }

    public interface Closure<T> {
        void execute(T arg);
    }

    //endregion

}
