/*
 * Wraps one string key and defines equality, hashing and toString on that key alone. The key is
 * the only thing written to a Parcel, so a subclass CREATOR must read back exactly one string.
 */
package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A typed string key. Keys of the same class with the same string are equal; subclasses provide
 * the Parcelable CREATOR.
 */
public class WrappedString implements Parcelable, java.io.Serializable {
    private final String key;

    public WrappedString(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparing exact classes keeps keys of two subclasses apart even when their strings
        // match; a subclass instance never equals a plain WrappedString.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        String other = ((WrappedString) o).key;
        // A null key is allowed and equals only another null key; hashCode gives it 0 to match.
        return key == null ? other == null : key.equals(other);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the key is written; flags are not used.
        dest.writeString(key);
    }
}
