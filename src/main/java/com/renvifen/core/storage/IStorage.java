/*
 * Declares a keyed object store: values of a given class are read, written and deleted by long or
 * String id, listed in bulk, cleared per class or all at once, and can be held in memory only. It
 * also exposes a low-memory hook. StorageConfig carries checksum settings, and PRIMITIVE_TYPES
 * lists the classes an implementation may drop from checksums.
 */
package com.renvifen.core.storage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public interface IStorage {
    /**
     * Both the primitive and boxed forms of int, boolean, long and float are listed, giving eight
     * classes.
     */
    static final List<? extends Class<?>> PRIMITIVE_TYPES = Arrays.asList(
            int.class, Integer.class,
            boolean.class, Boolean.class,
            long.class, Long.class,
            float.class, Float.class
    );


    /**
     * API for checksum configuration values
     */
    public interface StorageConfig {
        /**
         * May return null; callers must tolerate a missing array.
         */
        Class<?>[] checksumExcludedTypes();

        /**
         * When false, the PRIMITIVE_TYPES classes are treated as excluded from the checksum.
         */
        boolean checksumPrimitiveTypes();
    }

    public <T extends Serializable> void clearData(Class<T> classType);

    public <T> T get(long id, Class<T> classType);

    public <T> java.util.List<T> getAll(Class<T> classType);

    public <T> java.util.List<String> getIds(Class<T> classType);

    public <T> T get(String id, Class<T> classType);

    public <T> void delete(String id, Class<T> classType);

    public <T extends Serializable> void put(long id, T object);

    public <T extends Serializable> void put(String id, T object);

    public <T> void putInMemoryOnly(String id, T object);

    public <T> void putInMemoryOnly(long id, T object);

    public void clearAllData();

    public void onLowMemory();
}
