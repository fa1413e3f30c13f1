package com.cydero.functional;

import com.android.internal.util.Predicate;

/**
 * A function defined only where apply returns true; evaluate is called only for those values.
 */
public interface PartialFunction<A, B> extends Function<A, B>, Predicate<A> {
}
