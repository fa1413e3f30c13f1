/*
 * Supplies ready-made functions and predicates, and builds new lists or combined predicates from
 * them. Each list helper walks its input once, in iteration order, calling the given function or
 * predicate on each item. The combining predicates keep the iterable they were given and walk it
 * again on each apply, so later changes to it change their answers.
 */
package com.cydero.functional;

import android.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Small functional helpers over collections. Every list returned is a new, modifiable list in the
 * order of the input.
 */
public class FP {

    /**
     * Returns its argument unchanged, whatever its type.
     */
    public static final Endomorphism IDENTITY_FUNCTION = new Endomorphism() {
        @Override
        public Object evaluate(Object o) {
            return o;
        }
    };

    /**
     * Maps x to the predicate that accepts exactly the values equal to x.
     */
    public static final Function<Object, Predicate<Object>> CHARACTERISTIC_PREDICATE_FUNCTION = new Function<Object, Predicate<Object>>() {
        @Override
        public Predicate<Object> evaluate(final Object x) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object y) {
                    // Null-aware equality: null matches only null, and otherwise x.equals(y)
                    // decides.
                    return x == null ? y == null : x.equals(y);
                }
            };
        }
    };

    public static <T> List<T> filter(Predicate<? super T> predicate, Iterable<? extends T> items) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            // Each accepted item is kept once, at its input position.
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The first item the predicate accepts, or null.
     */
    public static <T> T find(Predicate<? super T> predicate, Iterable<? extends T> items) {
        for (T item : items) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        // An accepted null item also returns null, so it looks the same as no match.
        return null;
    }

    public static <T> T find(Predicate<? super T> predicate, T[] items) {
        // Arrays.asList wraps the array, so it is searched in index order.
        return find(predicate, Arrays.asList(items));
    }

    public static <A, B> List<B> map(Function<? super A, ? extends B> function, Iterable<? extends A> items) {
        List<B> result = new ArrayList<B>();
        for (A item : items) {
            // Null results are added as they are, so the output has exactly as many items as the
            // input.
            result.add(function.evaluate(item));
        }
        return result;
    }

    /**
     * Evaluates the function on the items it applies to and skips the rest. Null results are kept.
     */
    public static <A, B> List<B> partialMap(PartialFunction<? super A, ? extends B> function, Iterable<? extends A> items) {
        List<B> result = new ArrayList<B>();
        for (A item : items) {
            // apply is asked first, so evaluate only sees values the function is defined on. A
            // function defined on even numbers, given [1, 2, 3, 4], evaluates only 2 and 4.
            if (function.apply(item)) {
                result.add(function.evaluate(item));
            }
        }
        return result;
    }

    public static <A, B, C> Function<A, Pair<B, C>> functionalSplit(final Function<? super A, ? extends B> first, final Function<? super A, ? extends C> second) {
        return new Function<A, Pair<B, C>>() {
            @Override
            public Pair<B, C> evaluate(A a) {
                // Both functions get the same input, first and then second, and their results form
                // the pair in that order.
                return new Pair<B, C>(first.evaluate(a), second.evaluate(a));
            }
        };
    }

    /**
     * True when every predicate accepts the item; no predicates accept everything.
     */
    public static <T> Predicate<T> conjunctionPredicate(final Iterable<? extends Predicate<? super T>> predicates) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                // Stops at the first rejection, so later predicates are not called for that item.
                for (Predicate<? super T> predicate : predicates) {
                    if (!predicate.apply(t)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @SafeVarargs
    public static <T> Predicate<T> conjunctionPredicate(Predicate<? super T>... predicates) {
        // The explicit type argument fixes T for the wrapped array, so the iterable version
        // returns a Predicate<T>.
        return FP.<T>conjunctionPredicate(Arrays.asList(predicates));
    }

    /**
     * True when any predicate accepts the item; no predicates accept nothing.
     */
    public static <T> Predicate<T> disjunctionPredicate(final Iterable<? extends Predicate<? super T>> predicates) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                for (Predicate<? super T> predicate : predicates) {
                    // Stops at the first acceptance, so later predicates are not called for that
                    // item.
                    if (predicate.apply(t)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static <T> Predicate<T> isInCollectionPredicate(final Collection<T> collection) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                // Delegates to the collection's contains, so the collection decides equality and
                // speed; a HashSet, for example, uses hashCode and equals.
                return collection.contains(t);
            }
        };
    }
}
