/*
 * Single-method callback interface whose onAction takes no arguments and returns nothing.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

public interface AirspaceApplyListener
{
    void onAction();
}
