/*
 * Callback with one method that receives a single string result.
 */
package gps.ils.vor.glasscockpit.tools;

public interface StringCallback {
    void onResult(String t);
}
