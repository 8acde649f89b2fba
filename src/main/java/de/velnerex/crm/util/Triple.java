package de.velnerex.crm.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * A utility class to represent a tupel of three elements.
 *
 * @param <K> first tupel element of type K
 * @param <V> second tupel element of type V
 * @param <T> third tupel element of type T
 */
public class Triple<K extends Serializable, V extends Serializable, T extends Serializable>
    implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = -2931436620958168096L;
    private final K first;
    private final V second;
    private final T third;

    public Triple(K first, V second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    };

    public K getFirst() {
        return first;
    }
    public V getSecond() {
        return second;
    }
    public T getThird() {
        return third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // isInstance accepts subclasses of this class as candidates for equality.
        if (obj == null || !(getClass().isInstance(obj))) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Triple<K, V, T> triple = (Triple<K, V, T>)getClass().cast(obj);

        // Elements are compared null-safely, so two nulls in the same position match.
        return (first == null ? triple.first == null : first.equals(triple.first)) &&
            (second == null ? triple.second == null : second.equals(triple.second)) &&
            (third == null ? triple.third == null : third.equals(triple.third));
    }

    @Override
    public int hashCode() {
        // Null elements contribute a hash of 0.
        return Objects.hashCode(first) * Objects.hashCode(second) + Objects.hashCode(third);
    }

    @Override
    public String toString() {
        return "Triple [" + first + "][" + second + "][" + third + "]";
    }
}
