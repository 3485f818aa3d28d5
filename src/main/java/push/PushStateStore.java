/*
 * Process-wide holder of two kinds of push state. One is an in-memory list of named counters,
 * guarded by locking on the list. The other is string values in the mipush_extra preferences,
 * keyed by PushStateKey names and guarded by the instance lock. Each list method builds a probe
 * item with the key and matches entries by name through PushItem.equals; addItem and
 * incrementCount remove any match before adding, which keeps one entry per non-empty name. A null
 * or empty key never matches, so addItem appends a new entry each time and getCount returns 0 for
 * it.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushStateStore {
    private static volatile PushStateStore instance;
    private List<PushItem> items;
    private Context context;

    /**
     * Uses the application context, or the given context when getApplicationContext returns null.
     */
    private PushStateStore(Context context) {
        this.items = new ArrayList();
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }

    }

    /**
     * Double-checked locking on the volatile field creates a single instance; the context passed
     * to later calls is ignored.
     */
    public static PushStateStore getInstance(Context context) {
        if (instance == null) {
            synchronized(PushStateStore.class) {
                if (instance == null) {
                    instance = new PushStateStore(context);
                }
            }
        }

        return instance;
    }

    /**
     * contains checks that a match exists and the loop fetches it; an unknown key returns 0.
     */
    public int getCount(String key) {
        synchronized(this.items) {
            PushItem item = new PushItem();
            item.name = key;
            if (this.items.contains(item)) {
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    PushItem tmp = (PushItem)iterator.next();
                    if (tmp.equals(item)) {
                        return tmp.count;
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Returns an empty string when the key has never been stored.
     */
    public synchronized String getString2(PushStateKey key) {
        String value = "";
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        value = sharedPrefs.getString(key.name(), "");
        return value;
    }

    /**
     * Replaces any entry of this name with a fresh one at count 0, placed at the end of the list.
     */
    public void addItem(String key) {
        synchronized(this.items) {
            PushItem item = new PushItem();
            item.count = 0;
            item.name = key;
            if (this.items.contains(item)) {
                this.items.remove(item);
            }

            this.items.add(item);
        }
    }

    /**
     * commit writes synchronously before returning.
     */
    public synchronized void putString2(PushStateKey key, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        sharedPrefs.edit().putString(key.name(), value).commit();
    }

    public boolean containsItem(String key) {
        synchronized(this.items) {
            PushItem item = new PushItem();
            item.name = key;
            return this.items.contains(item);
        }
    }

    /**
     * An unknown key gets a new item, so its first increment gives 1; a known one is bumped and
     * moved to the end, e.g. addItem then two increments give getCount 2.
     */
    public void incrementCount(String key) {
        synchronized(this.items) {
            PushItem item = new PushItem();
            item.name = key;
            if (this.items.contains(item)) {
                Iterator iterator = this.items.iterator();

                while(iterator.hasNext()) {
                    PushItem tmp = (PushItem)iterator.next();
                    if (item.equals(tmp)) {
                        item = tmp;
                        break;
                    }
                }
            }

            ++item.count;
            this.items.remove(item);
            this.items.add(item);
        }
    }

    public void removeItem(String key) {
        synchronized(this.items) {
            PushItem item = new PushItem();
            item.name = key;
            if (this.items.contains(item)) {
                this.items.remove(item);
            }

        }
    }
}
