package gps.ils.vor.glasscockpit.tools;

/**
 * Flags telling which data should be deleted
 */
public class WhatToDelete {
    // Bool values determine what to delete
    public boolean navBase;
    public boolean logbook;
    public boolean elev;
    public boolean topo;
    public boolean pdf;
    /**
     * All flags start false, so nothing is deleted unless a flag is set explicitly.
     */
    public boolean all;

    public WhatToDelete() {
        navBase = false;
        logbook = false;
        elev = false;
        topo = false;
        pdf = false;
        all = false;
    }

}
