package com.cydero.functional;

/**
 * A function from A to B.
 */
public interface Function<A, B> {
    B evaluate(A a);
}
