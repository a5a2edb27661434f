/*
 * Adapts a Kotlin one-argument callback to a DateTimeDialog: an Integer of 0 selects UTC mode and
 * any other value selects non-UTC. applyUtcMode runs only when the requested mode differs from the
 * current one.
 */
package gps.ils.vor.glasscockpit.dialogs;

import kotlin.jvm.functions.Function1;

public final class IntegerToggleCallback implements Function1<Object, Object>
{
    final DateTimeDialog dateTimeDialog;

    public IntegerToggleCallback(DateTimeDialog d)
    {
        dateTimeDialog = d;
    }

    @Override
    public final Object invoke(Object o)
    {
        Integer v = (Integer) o;

        boolean utcMode = (v.intValue() == 0);

        // Avoid unnecessary updates if value unchanged
        if (utcMode != DateTimeDialog.isUtc(dateTimeDialog))
        {
            DateTimeDialog.applyUtcMode(dateTimeDialog, utcMode);
        }
        return null; // SAM: no return value
    }
}
