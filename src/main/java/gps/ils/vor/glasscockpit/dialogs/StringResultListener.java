/*
 * Callback interface that delivers a single string result to its implementer.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface StringResultListener
{
    public void onResult(String result);
}
