package gps.ils.vor.glasscockpit.opengl;

import geo.NavItem;

/**
 * The next-waypoint label of the screens and the label texts of navigation items on the maps and in
 * route profiles (older form: OpenGLSelectedWptsLabel). So far only the label texts are here.
 */
public final class NavLabelDrawer {

    /**
     * The text shown for an item: its name, else its ICAO code, else its notes (some waypoints have
     * only notes or a code).
     */
    public static String primaryLabel(NavItem item) {
        if (!item.name.isEmpty())
            return item.name;

        if (!item.icao.isEmpty())
            return item.icao;

        return item.notes;
    }

    /**
     * Name of a route waypoint, found the same way as its map label.
     */
    public static String getLabel(NavItem item) {
        return primaryLabel(item);
    }
}
