/*
 * Gives typed access to the legacy identity SharedPreferences file, choosing the getter or putter
 * from the runtime type of the key's default or of the value.
 */
package cn.jiguang.identity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes PrefKey values in the legacy identity preferences.
 */
final class PrefUtils {

    private PrefUtils() {}

    /** The stored value, or the key's default when it is missing or of another type. */
    @SuppressWarnings("unchecked")
    static <T> T get(Context context, PrefKey<T> key) {
        SharedPreferences prefs = prefs(context);
        // A missing key returns the default without calling any typed getter.
        if (!prefs.contains(key.name)) return key.defaultValue;
        try {
            Object value;
            // The branch follows the default's type, not the stored type. For uid (default 0L), a
            // value stored as a string makes getLong throw ClassCastException, and the catch below
            // returns 0L.
            if (key.defaultValue instanceof Long) {
                value = prefs.getLong(key.name, (Long) key.defaultValue);
            } else if (key.defaultValue instanceof Integer) {
                value = prefs.getInt(key.name, (Integer) key.defaultValue);
            } else if (key.defaultValue instanceof Boolean) {
                value = prefs.getBoolean(key.name, (Boolean) key.defaultValue);
            } else {
                value = prefs.getString(key.name, (String) key.defaultValue);
            }
            return value != null ? (T) value : key.defaultValue;
        } catch (ClassCastException e) {
            return key.defaultValue;
        }
    }

    /** Stores all entries in one commit; an entry with a null value removes its key. */
    static boolean set(Context context, PrefKey.Entry<?>... entries) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (PrefKey.Entry<?> entry : entries) {
            String name = entry.key.name;
            Object value = entry.value;
            // For example, set(context, uid().withValue(null), rid().withValue("r")) removes uid
            // and writes rid in the same commit.
            if (value == null) {
                editor.remove(name);
            } else if (value instanceof Long) {
                editor.putLong(name, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(name, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(name, (Boolean) value);
            } else {
                // Any type other than Long, Integer or Boolean is stored as its toString text.
                editor.putString(name, value.toString());
            }
        }
        // commit writes synchronously and returns whether the whole batch was saved.
        return editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefKey.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
