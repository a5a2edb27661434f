/*
 * Mutable string key and value, the element of KeyValueList.
 */
package gps.ils.vor.glasscockpit.data;

public final class KeyValue {
    public String key;
    public String value;
}
