/*
 * Describes one map source: a display name, a file name, a path and a type code taken from the
 * four constants below. It can also turn an array of sources into one readable line of their
 * names.
 */
package gps.ils.vor.glasscockpit.opengl;

public class MapSource {

    // **************************************************************************************************
    // Constants
    // **************************************************************************************************
    static public final int NO_MAP = 0;
    static public final int NOT_SPECIFIED = 1;
    static public final int RMAP = 2;
    static public final int MBTILES = 3;

    // **************************************************************************************************
    // Members
    // **************************************************************************************************
    public String name;
    public String fileName;
    public String path;
    public int type;       // NO_MAP, NOT_SPECIFIED, RMAP, etc

    // **************************************************************************************************
    // Functions
    // **************************************************************************************************

    public MapSource()
    {
        name = "";
        fileName = "";
        path = "";
        // A blank source holds empty strings rather than nulls, and the type that means no map.
        type = NO_MAP;
    }

    public MapSource(String name, String fileName, String path, int type)
    {
        this.name = name;
        this.fileName = fileName;
        this.path = path;
        this.type = type;
    }

    /**
     * Joins the names in array order with ", ", so names "A" and "B" give "A, B"; a null or empty
     * array gives "". A null element makes the loop throw, and the catch then returns "" instead
     * of a partial list.
     */
    static public String mapInformationArrayToString(MapSource[] mapInformationArray)
    {
        String result = "";

        if (mapInformationArray != null)
        {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mapInformationArray.length; i++) {
                    sb.append(mapInformationArray[i].name);
                    // The separator goes only between names, so the last name has none after it.
                    if (i < mapInformationArray.length - 1) {
                        sb.append(", ");
                    }
                }
                result = sb.toString();
            } catch (Exception e) {
                result = "";
            }
        }

        return result;
    }

}
