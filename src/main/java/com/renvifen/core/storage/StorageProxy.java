/*
 * Forwards every IStorage call unchanged to a single CoherentStorageManager, adding only the setup
 * of checksum exclusions. The constructor applies a null config, so primitive types are excluded
 * by default until setStorageConfig is called with another config. setStorageConfig turns a
 * StorageConfig into a list of excluded classes and passes it to the manager.
 */
package com.renvifen.core.storage;

import android.content.Context;

import com.cydero.coherentstorage.CoherentStorageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Proxy wrapper for CoherentStorageManager to support primitive checksums and excluded types
 */
public class StorageProxy implements IStorage {

    private final CoherentStorageManager manager;
    /**
     * Created lazily on the first getInstance call and then reused for the process.
     */
    private static StorageProxy INSTANCE;


    private StorageProxy(Context context, String protectionKey) {
        manager = CoherentStorageManager.getInstance(context, protectionKey);
        // A null config makes buildExcludedTypesList return exactly PRIMITIVE_TYPES, so primitives
        // are excluded from the start.
        setStorageConfig(null);
    }

    public static IStorage getInstance(Context context, String protectionKey) {
        if (INSTANCE == null) {
            // Only the first caller's context and protectionKey are used; arguments on later calls
            // are ignored.
            INSTANCE = new StorageProxy(context, protectionKey);
        }
        return INSTANCE;
    }

    @Override
    public <T extends Serializable> void clearData(Class<T> classType) {
        manager.clearData(classType);
    }

    @Override
    public <T> T get(long id, Class<T> classType) {
        return manager.get(id, classType);
    }

    @Override
    public <T> List<T> getAll(Class<T> classType) {
        return manager.getAll(classType);
    }

    @Override
    public <T> List<String> getIds(Class<T> classType) {
        return manager.getIds(classType);
    }

    @Override
    public <T> T get(String id, Class<T> classType) {
        return manager.get(id, classType);
    }

    @Override
    public <T> void delete(String id, Class<T> classType) {
        manager.delete(id, classType);
    }

    @Override
    public <T extends Serializable> void put(long id, T object) {
        manager.put(id, object);
    }

    @Override
    public <T extends Serializable> void put(String id, T object) {
        manager.put(id, object);
    }

    @Override
    public <T> void putInMemoryOnly(String id, T object) {
        manager.putInMemoryOnly(id, object);
    }

    @Override
    public <T> void putInMemoryOnly(long id, T object) {
        manager.putInMemoryOnly(id, object);
    }

    @Override
    public void clearAllData() {
        manager.clearAllData();
    }

    @Override
    public void onLowMemory() {
        manager.onLowMemory();
    }

    /**
     * Set the configuration for the checksum using {@link com.renvifen.core.storage.IStorage.StorageConfig}
     * @param config the configuration for checksum
     */
    public void setStorageConfig(IStorage.StorageConfig config) {
        // The full list is rebuilt from config on each call rather than added to a previous list.
        List<Class<?>> listOfExcludedTypes = buildExcludedTypesList(config);

        manager.setExcludedTypes(listOfExcludedTypes);
    }

    /**
     * Constructs the list of classes which should be excluded from the checksum
     * @param config the configuration for checksum exclusion
     * @return a list of classes which should be excluded from the checksum
     */
    private List<Class<?>> buildExcludedTypesList(IStorage.StorageConfig config) {
        List<Class<?>> listOfExcludedTypes = new ArrayList<Class<?>>();
        // Example: with checksumExcludedTypes {Foo.class}, a true checksumPrimitiveTypes gives
        // [Foo] and a false one gives [Foo] plus the eight primitive classes, nine entries in all.
        // Duplicates are not removed.
        if (config == null) {
            listOfExcludedTypes.addAll(PRIMITIVE_TYPES);
        } else {
            Class<?>[] classArray = config.checksumExcludedTypes();

            // A null array contributes nothing rather than failing.
            if (classArray != null) {
                listOfExcludedTypes.addAll(Arrays.asList(classArray));
            }

            if (!config.checksumPrimitiveTypes()) {
                listOfExcludedTypes.addAll(PRIMITIVE_TYPES);
            }
        }
        return listOfExcludedTypes;
    }


}
