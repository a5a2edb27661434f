/*
 * Ordered list of string pairs with at most one entry per key, found by linear search. put
 * overwrites the value of an existing key in place, so entries keep their insertion order.
 */
package gps.ils.vor.glasscockpit.data;

import java.util.ArrayList;

public final class KeyValueList {
    private ArrayList<KeyValue> list;

    public KeyValueList() {
        if (this.list != null) {
            this.list.clear();
        }

        this.list = new ArrayList<KeyValue>(10);
    }

    public final void put(String key, String value) {
        int idx = this.indexOf(key);
        if (idx < 0) {
            KeyValue item = new KeyValue();

            item.key = key;
            item.value = value;

            this.list.add(item);
        } else {
            this.list.get(idx).value = value;
        }
    }

    /**
     * Linear scan that calls equals on each stored key; returns -1 when the key is absent.
     */
    public final int indexOf(String key) {
        int len = this.list.size();

        for (int i = 0; i < len; ++i) {
            KeyValue item = this.list.get(i);
            if (item.key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public final String get(String key) {
        final int idx = this.indexOf(key);
        return idx < 0 ? null : this.list.get(idx).value;
    }

    /**
     * Each pair starts on a new line, with key and value joined by three spaces: a=1, b=2 gives
     * "\na   1\nb   2".
     */
    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer(3000);
        int len = this.list.size();

        for (int i = 0; i < len; ++i) {
            KeyValue item = this.list.get(i);
            buf.append("\n" + item.key + "   " + item.value);
        }
        return buf.toString();
    }
}
