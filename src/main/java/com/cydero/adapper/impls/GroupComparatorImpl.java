/*
 * A comparator that orders first by groupCompare on getGroup's results and breaks ties with
 * itemCompare.
 */
package com.cydero.adapper.impls;

import com.cydero.adapper.interfaces.GroupComparator;

/**
 * Orders by group first, then by item within a group.
 */
public abstract class GroupComparatorImpl<T, G> implements GroupComparator<T, G> {

    public abstract G getGroup(T item);

    protected abstract int groupCompare(G lhs, G rhs);

    protected abstract int itemCompare(T lhs, T rhs);

    @Override
    public int compare(T lhs, T rhs) {
        // getGroup runs twice per comparison, so it should be cheap; groupCompare receives
        // whatever it returns, null included.
        int result = groupCompare(getGroup(lhs), getGroup(rhs));
        return result != 0 ? result : itemCompare(lhs, rhs);
    }
}
