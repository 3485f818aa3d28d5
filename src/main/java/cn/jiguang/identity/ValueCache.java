package cn.jiguang.identity;

import android.os.SystemClock;

/**
 * Holds the value of an IdentityFile in memory. A value is served from memory for as long as the
 * serializer's validityMs gives it; after that the file is read again. The file is the truth:
 * what it holds replaces the memory copy, and only when it holds nothing usable is the memory
 * copy (or the serializer's fallback) used.
 */
final class ValueCache<T> {

    /** Turns file content into values and says how long a value may be served from memory. */
    interface Serializer<T> {
        /** How long the value stays valid in memory; 0 means re-read the file on every get. */
        long validityMs(T value);

        /** The value to use when the file holds nothing usable. */
        T fallback();

        /** The value of the file content, or null when it is not valid. */
        T decode(byte[] bytes);
    }

    private final IdentityFile file;
    private final Serializer<T> serializer;

    private T value;
    /**
     * elapsedRealtime does not jump with wall-clock changes, so a changed device clock neither
     * stretches nor cuts validity.
     */
    private long storedAt;

    ValueCache(IdentityFile file, Serializer<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    /**
     * The memory copy while it is valid, else the file's value, else the memory copy even though
     * it has run out; null when there is neither.
     */
    synchronized T get() {
        if (value != null && isFresh()) return value;
        T loaded = load();
        // Unlike getLocal and refresh, this never returns the fallback. With no memory copy and no
        // usable file, it gives null.
        return loaded != null ? loaded : value;
    }

    /** The memory copy without touching the file; the fallback when there is none. */
    synchronized T getLocal() {
        return value != null ? value : serializer.fallback();
    }

    /** Reads the file again: its value, else the memory copy, else the fallback. */
    synchronized T refresh() {
        T loaded = load();
        if (loaded != null) return loaded;
        return value != null ? value : serializer.fallback();
    }

    /** Replaces the memory copy (the caller has written the file). */
    synchronized void set(T newValue) {
        value = newValue;
        // Resets the validity window. The file is not written here.
        storedAt = SystemClock.elapsedRealtime();
    }

    private boolean isFresh() {
        long validity = serializer.validityMs(value);
        // A zero or negative validity is never fresh, so every get re-reads the file.
        return validity > 0 && SystemClock.elapsedRealtime() - storedAt < validity;
    }

    private T load() {
        byte[] bytes = file.read();
        T decoded = bytes != null ? serializer.decode(bytes) : null;
        // A failed read or decode keeps the previous memory copy and its timestamp.
        if (decoded != null) {
            set(decoded);
        }
        return decoded;
    }
}
