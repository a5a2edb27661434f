/*
 * Holder for a single list of folder note strings; the field has no initializer, so it starts as
 * null until something assigns it.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import java.util.ArrayList;

/**
 * Notes of the KML folders along the current import path, one entry per folder depth.
 */
public final class KmlFolderNotes {

	ArrayList<String> folders;
}
