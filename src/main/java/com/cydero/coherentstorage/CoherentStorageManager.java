/*
 * Caches Serializable objects per class name in a map of maps, and mirrors each one to the file
 * root/<class name>/<URL-encoded id>. That file holds a 32-byte HMAC-SHA256 of the serialized
 * object followed by the serialized bytes. A put writes to memory first and then to disk. A get
 * looks in memory, then loads, verifies, decodes and caches the file, deleting it if any step
 * fails. The memoryOnly set, keyed "class name/id", marks cached objects that have no file behind
 * them, so onLowMemory can evict everything else and let get reload it later.
 */
package com.cydero.coherentstorage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * Keeps objects by class and id, in memory and in files under the app's files dir (one folder per
 * class), so memory and disk agree. Each file starts with a checksum of the object made with the
 * protection key; an object whose checksum does not match is dropped when read, unless its class
 * is one of the excluded types.
 */
public class CoherentStorageManager {

    /**
     * The length in bytes of an HMAC-SHA256 output, which is how many bytes the checksum takes at
     * the front of each file.
     */
    private static final int CHECKSUM_LENGTH = 32;
    private static CoherentStorageManager instance;

    private final File root;
    private final SecretKeySpec key;
    private final Map<String, Map<String, Object>> memory = new HashMap<String, Map<String, Object>>();
    /**
     * Holds "class name/id" keys of cached objects that have no file to reload them from, so
     * eviction must skip them.
     */
    private final Set<String> memoryOnly = new HashSet<String>();
    /**
     * Classes whose files are read without checking the checksum.
     */
    private List<Class<?>> excludedTypes = new ArrayList<Class<?>>();

    private CoherentStorageManager(Context context, String protectionKey) {
        root = new File(context.getFilesDir(), "coherent_storage");
        // The key bytes come from the platform default charset, so a given string yields the same
        // key only under the same charset.
        key = new SecretKeySpec(protectionKey.getBytes(), "HmacSHA256");
    }

    /**
     * Only the first call's arguments are used.
     */
    public static synchronized CoherentStorageManager getInstance(Context context, String protectionKey) {
        if (instance == null) {
            instance = new CoherentStorageManager(context, protectionKey);
        }
        return instance;
    }

    public synchronized void setExcludedTypes(List<Class<?>> excludedTypes) {
        // The list is copied, so later changes to the caller's list do not change which types skip
        // verification.
        this.excludedTypes = new ArrayList<Class<?>>(excludedTypes);
    }

    public <T extends Serializable> void put(long id, T object) {
        put(String.valueOf(id), object);
    }

    public synchronized <T extends Serializable> void put(String id, T object) {
        String type = object.getClass().getName();
        // The object is cached before the write, so it can be read even if the write below fails.
        cache(type).put(id, object);
        memoryOnly.remove(type + "/" + id);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            byte[] data = bytes.toByteArray();
            File file = file(type, id);
            // The first write replaces any old file with the checksum alone, and the second
            // appends the serialized bytes. The result is the checksum followed by the data, and
            // commons-io creates the class folder if it is missing.
            FileUtils.writeByteArrayToFile(file, checksum(data));
            FileUtils.writeByteArrayToFile(file, data, true);
        } catch (IOException e) {
            Timber.e(e, "Could not store %s %s", type, id);
            // The object stays cached but is marked memory-only, so onLowMemory keeps it, since
            // there is no file to reload it from.
            memoryOnly.add(type + "/" + id);
        }
    }

    public <T> void putInMemoryOnly(long id, T object) {
        putInMemoryOnly(String.valueOf(id), object);
    }

    public synchronized <T> void putInMemoryOnly(String id, T object) {
        String type = object.getClass().getName();
        cache(type).put(id, object);
        memoryOnly.add(type + "/" + id);
    }

    public <T> T get(long id, Class<T> classType) {
        return get(String.valueOf(id), classType);
    }

    /**
     * The object stored under this id for this class, or null.
     */
    public synchronized <T> T get(String id, Class<T> classType) {
        // Memory wins over disk: a cached object is returned even if its file has changed since.
        Map<String, Object> cache = cache(classType.getName());
        if (cache.containsKey(id)) {
            return classType.cast(cache.get(id));
        }
        File file = file(classType.getName(), id);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] content = read(file);
            // read has already ensured at least 32 bytes. A file holding only a checksum therefore
            // yields empty data, which fails to deserialize and is dropped.
            byte[] data = Arrays.copyOfRange(content, CHECKSUM_LENGTH, content.length);
            // MessageDigest.isEqual takes the same time wherever the bytes differ. Excluded types
            // skip the check, but their first 32 bytes are still stripped as the checksum.
            if (!excludedTypes.contains(classType)
                    && !MessageDigest.isEqual(checksum(data), Arrays.copyOfRange(content, 0, CHECKSUM_LENGTH))) {
                throw new IOException("Checksum mismatch");
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            // cast throws ClassCastException when the file holds another class, and the catch
            // below handles that like a corrupt file.
            T object = classType.cast(in.readObject());
            in.close();
            // Only a verified, decoded object is cached; a failure leaves memory unchanged.
            cache.put(id, object);
            return object;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Timber.e(e, "Dropping stored %s %s", classType.getName(), id);
            // Any unreadable, mismatched or wrong-class file is deleted, so later reads find no
            // file and return null at once.
            file.delete();
            return null;
        }
    }

    public synchronized <T> List<T> getAll(Class<T> classType) {
        List<T> result = new ArrayList<T>();
        // get may delete a corrupt file and return null, so the result can hold fewer items than
        // getIds listed.
        for (String id : getIds(classType)) {
            T object = get(id, classType);
            if (object != null) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * The ids stored for this class, in memory or on disk.
     */
    public synchronized <T> List<String> getIds(Class<T> classType) {
        // LinkedHashSet puts cached ids first and drops ids that are both cached and on disk. File
        // names are decoded back to ids, for example "a%2Fb" back to "a/b".
        Set<String> ids = new LinkedHashSet<String>(cache(classType.getName()).keySet());
        // list returns null when the class folder does not exist, as for a class never written to
        // disk.
        String[] files = new File(root, classType.getName()).list();
        if (files != null) {
            for (String name : files) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch only
                    // satisfies the checked exception.
                    ids.add(URLDecoder.decode(name, "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new ArrayList<String>(ids);
    }

    public synchronized <T> void delete(String id, Class<T> classType) {
        // The id is removed from the cache, the memory-only set and disk, so neither get nor
        // getIds will find it again.
        cache(classType.getName()).remove(id);
        memoryOnly.remove(classType.getName() + "/" + id);
        file(classType.getName(), id).delete();
    }

    public synchronized <T extends Serializable> void clearData(Class<T> classType) {
        memory.remove(classType.getName());
        // The loop goes over a copy because entries are removed from the set while it runs.
        for (String entry : new ArrayList<String>(memoryOnly)) {
            if (entry.startsWith(classType.getName() + "/")) {
                memoryOnly.remove(entry);
            }
        }
        // deleteQuietly removes the whole class folder and ignores failures or a missing folder.
        FileUtils.deleteQuietly(new File(root, classType.getName()));
    }

    public synchronized void clearAllData() {
        memory.clear();
        memoryOnly.clear();
        FileUtils.deleteQuietly(root);
    }

    /**
     * Drops the in-memory copies of what is on disk; objects kept only in memory stay.
     */
    public synchronized void onLowMemory() {
        for (Map.Entry<String, Map<String, Object>> type : memory.entrySet()) {
            // The ids are copied because entries are removed from the same map while looping; get
            // reloads evicted objects from their files.
            for (String id : new ArrayList<String>(type.getValue().keySet())) {
                if (!memoryOnly.contains(type.getKey() + "/" + id)) {
                    type.getValue().remove(id);
                }
            }
        }
    }

    private Map<String, Object> cache(String type) {
        Map<String, Object> cache = memory.get(type);
        if (cache == null) {
            cache = new HashMap<String, Object>();
            memory.put(type, cache);
        }
        return cache;
    }

    private File file(String type, String id) {
        try {
            // Ids are URL-encoded so any string becomes a single file name inside the class
            // folder; for example "a/b" becomes "a%2Fb".
            return new File(new File(root, type), URLEncoder.encode(id, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] checksum(byte[] data) {
        try {
            // A new Mac is made on each call so no Mac state is shared; security errors are
            // rethrown unchecked.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] content = FileUtils.readFileToByteArray(file);
        // A file shorter than a checksum counts as corrupt, and get then deletes it.
        if (content.length < CHECKSUM_LENGTH) {
            throw new IOException("Truncated " + file);
        }
        return content;
    }

}
