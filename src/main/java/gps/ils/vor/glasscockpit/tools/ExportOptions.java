/*
 * Mutable set of export choices that callers fill in before exporting; every flag starts false,
 * including the all flag.
 */
package gps.ils.vor.glasscockpit.tools;

// ---------------------------------------------------------------------------
// Helper Data Classes
// ---------------------------------------------------------------------------

public class ExportOptions
{
    public boolean navBase = false;
    public boolean logbook = false;
    public boolean elev    = false;
    public boolean topo    = false;
    public boolean pdf     = false;
    public boolean all     = false;
}
