/*
 * Named counter entry held by PushStateStore. Equality compares only names, and an item whose name
 * is empty never equals anything, so a fresh probe with a key finds the stored entry.
 */
package push;

import android.text.TextUtils;

class PushItem {
    String name;
    int count;

    public PushItem() {
        this.count = 0;
        this.name = "";
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof PushItem) {
            PushItem obj = (PushItem)other;
            return !TextUtils.isEmpty(obj.name) && obj.name.equals(this.name);
        } else {
            return false;
        }
    }
}
