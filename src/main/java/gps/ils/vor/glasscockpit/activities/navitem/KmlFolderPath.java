package gps.ils.vor.glasscockpit.activities.navitem;

import java.util.ArrayList;

/**
 * Holds only a folder list; nothing shown reads or fills it.
 */
public final class KmlFolderPath {

	ArrayList<String> folders;
}
