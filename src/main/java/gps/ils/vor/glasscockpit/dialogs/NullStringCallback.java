/*
 * Result callback that ignores every string it receives; subclasses cannot override onResult
 * because it is final.
 */
package gps.ils.vor.glasscockpit.dialogs;

public class NullStringCallback
    implements ResultCallback
{
    @Override
    public final void onResult(String result)
    {
    }
}
