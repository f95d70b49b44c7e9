/*
 * An ArrayList that sorts itself in place by one numbered attribute, ascending or descending.
 * setObjectType must first supply the ComparableAttribute that compares two elements on that
 * attribute. sort and sortReverse wrap it in an AttributeComparator and hand that to
 * Collections.sort, so the order comes only from its lessThan and moreThan answers.
 */
package com.api.framework.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortableArrayList<T> extends ArrayList<T> {

    public void sort(int attribute) {
        if (size() > 0) {
            if (m_Comparable == null) {
                Debug.warn(this, "sort(...) must have an objectType set!", new Throwable());
            }
            // Collections.sort is stable, so elements the comparator ranks equal keep their
            // current relative order.
            Collections.sort(this, this. new AttributeComparator<T>(attribute, m_Comparable, false));
        }
    }

    public void sortReverse(int attribute) {
        if (size() > 0) {
            if (m_Comparable == null) {
                Debug.warn(this, "sortReverse(...) must have an objectType set!", new Throwable());
            }
            Collections.sort(this, this. new AttributeComparator<T>(attribute, m_Comparable, true));
        }
    }

    public void setObjectType(ComparableAttribute objectType) {
        m_Comparable = objectType;
    }

    private class AttributeComparator<A> implements Comparator<A> {

        public AttributeComparator(int attribute, ComparableAttribute comparable, boolean reverse) {
            m_attr = attribute;
            m_attrComp = comparable;
            m_reverse = reverse;
        }

        /**
         * Maps lessThan to -1, otherwise moreThan to 1, otherwise 0, and reversing negates that
         * result. Example: lessThan true gives -1, and reversed it gives 1, so arg0 sorts after
         * arg1.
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
