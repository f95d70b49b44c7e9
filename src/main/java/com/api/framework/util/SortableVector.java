/*
 * A Vector with the same attribute sort as the list version. After setObjectType supplies a
 * ComparableAttribute, sort and sortReverse order the elements in place by one attribute number,
 * ascending or descending. Each sort wraps the ComparableAttribute in a fresh AttributeComparator,
 * whose three-way result comes from lessThan, then moreThan.
 */
package com.api.framework.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class SortableVector<T> extends Vector<T> {

    public void sort(int attribute) {
        if (size() > 0) {
            if (m_Comparable == null) {
                Debug.warn(this, "sort(...) must have an objectType set!", new Throwable());
            }
            // The casts to raw List and Comparator<? super Object> only change the static types;
            // the call still sorts this vector in place.
            Collections.sort( (List)this, (Comparator<? super Object>)new AttributeComparator<T>(attribute, m_Comparable, false));
        }
    }

    public void sortReverse(int attribute) {
        if (size() > 0) {
            if (m_Comparable == null) {
                Debug.warn(this, "sortReverse(...) must have an objectType set!", new Throwable());
            }
            Collections.sort( (List)this, (Comparator<? super Object>)new AttributeComparator<T>(attribute, m_Comparable, true));
        }
    }

    public void setObjectType(ComparableAttribute objectType) {
        m_Comparable = objectType;
    }

    public SortableVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public SortableVector(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Starts with room for ten elements, while the other constructors pass their arguments
     * straight to Vector.
     */
    public SortableVector() {
        super(10);
    }

    public SortableVector(Collection<? extends T> c) {
        super(c);
    }

    private class AttributeComparator<A> implements Comparator<A> {

        public AttributeComparator(int attribute, ComparableAttribute comparable, boolean reverse) {
            m_attr = attribute;
            m_attrComp = comparable;
            m_reverse = reverse;
        }

        /**
         * Example with reverse set: moreThan true gives 1, which is negated to -1, so arg0 is
         * placed before arg1 and larger values come first.
         */
        public int compare(A arg0, A arg1) {
            int result = 0;
            if (m_attrComp.lessThan(m_attr, arg0, arg1)) {
                result = -1;
            } else if (m_attrComp.moreThan(m_attr, arg0, arg1)) {
                result = 1;
            }

            if (m_reverse) {
                result = (result * -1);
            }

            return result;
        }

        private final ComparableAttribute m_attrComp;
        private final int m_attr;
        private final boolean m_reverse;
    }

    ComparableAttribute m_Comparable;
}
