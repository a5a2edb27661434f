/*
 * Implements AircraftCallback and keeps the ArmEdit it was constructed with.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

/**
 * Callback bound to ArmEdit
 */
public final class ArmEditListener implements AircraftCallback
{
    final ArmEdit edit;

    public ArmEditListener(ArmEdit edit)
    {
        this.edit = edit;
    }

}
