/*
 * Command message made of an action code plus an optional nav item, position and item id. Gson
 * converts it to and from JSON so it can be passed as a string.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import geo.NavItem;

public final class NavCommand {
    public int command;
    public NavItem navItem = null;
    /**
     * -1000000 lies outside any valid latitude or longitude, so it marks an unset position. An
     * itemId of -1 likewise marks no item.
     */
    public float latitude = -1000000;
    public float longitude = -1000000;
    public int itemId = -1;

    // Recognized commands
    public static final int NO_COMMAND = 0;
    public static final int NAV1 = 1;
    public static final int NAV2 = 2;
    public static final int START_SIMULATION = 3; // Start simulation
    public static final int BUY_SUBSCRIPTION = 4;
    public static final int SHOW_IN_MAP = 5;

    public NavCommand(int command) {
        this.command = command;
    }

    public static NavCommand fromJson(final String json) {
        Gson gson = new Gson();
        NavCommand cmd = null;
        try {
            // NavCommand has no no-argument constructor, so Gson builds the instance without
            // running the field initializers. Fields missing from the JSON therefore come back as
            // 0 or null, not the defaults above.
            cmd = gson.fromJson(json, NavCommand.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Stays null when the JSON is malformed.
        return cmd;
    }

    public final String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // With serializeNulls, a null navItem is written as an explicit null.
        gsonBuilder.serializeNulls(); // Write null fields too

        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
}
