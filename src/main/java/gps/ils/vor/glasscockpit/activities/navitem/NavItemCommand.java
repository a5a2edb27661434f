package gps.ils.vor.glasscockpit.activities.navitem;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import geo.NavItem;

/**
 * What the nav item list hands back to its caller (as JSON under NavItemList.COMMAND_KEY): the
 * command (1 NAV1 direct-to, 2 NAV2 direct-to, 3 the chosen item, 5 show the point in the map ...)
 * with the item, its database id or the point it concerns.
 */
public class NavItemCommand
{
    public int command;
    public NavItem navItem = null;
    public int itemId = -1;
    /**
     * -1000000 in both coordinates means the command has no point.
     */
    public float latitude = -1000000;
    public float longitude = -1000000;

    public NavItemCommand(int command)
    {
        this.command = command;
    }

    public final String toJson()
    {
        // Every field is written, the nested item included. By default Gson leaves out a null
        // navItem.
        return new Gson().toJson(this);
    }

    /** The command of the JSON text; null for an empty or bad text. */
    public static NavItemCommand fromJson(String json)
    {
        if (json == null || json.isEmpty())
            return null;
        try {
            return new Gson().fromJson(json, NavItemCommand.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
