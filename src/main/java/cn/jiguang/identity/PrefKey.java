package cn.jiguang.identity;

/**
 * Keys of the identity as older versions kept it in SharedPreferences (read for migration, then
 * cleared). Each key carries its default value, which also gives the value's type.
 */
final class PrefKey<T> {

    /** The preferences file these keys live in. */
    static final String PREFS_NAME = "jcore_legacy_identity";

    final String name;
    final T defaultValue;

    private PrefKey(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * The 0L default also fixes the type as Long, so PrefUtils reads the key with getLong.
     */
    static PrefKey<Long> uid() {
        return new PrefKey<>("uid", 0L);
    }

    static PrefKey<String> rid() {
        return new PrefKey<>("rid", "");
    }

    static PrefKey<String> password() {
        return new PrefKey<>("password", "");
    }

    /** Where the oldest versions kept the password. */
    static PrefKey<String> legacyPassword() {
        return new PrefKey<>("pwd", "");
    }

    static PrefKey<Long> registerTime() {
        return new PrefKey<>("register_time", 0L);
    }

    /** This key with a value to store; null removes the key. */
    Entry<T> withValue(T value) {
        // Passing null makes PrefUtils.set remove the key rather than store the default.
        return new Entry<>(this, value);
    }

    /** A key and the value to store under it. */
    static final class Entry<T> {
        final PrefKey<T> key;
        final T value;

        Entry(PrefKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
