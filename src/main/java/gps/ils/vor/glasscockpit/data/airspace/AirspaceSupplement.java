package gps.ils.vor.glasscockpit.data.airspace;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;

/**
 * Blacklist of airspaces read from a file of "COUNTRY; CODE; ACTION" lines. Country and code are
 * stored upper-cased with all whitespace removed, so matching ignores case and spacing.
 */
public class AirspaceSupplement
{
    // COUNTRY; CODE; ACTION
    // CZ;  LKDY    ; delete      delete the airspace with this code.              LKDY will not be seen
    // CZ; LKCT*    ; delete      delete all airspaces with a code starting with LKCT
    // CZ; *ICD     ; delete      delete all airspaces with a code ending with ICD

    class Action
    {
        private static final int NO_ACTION              = 0;
        private static final int DELETE_CODE            = 1;
        private static final int DELETE_CODE_START_WITH = 2;
        private static final int DELETE_CODE_END_WITH   = 3;

        int     action       = NO_ACTION;
        String  countryCode  = "";
        String  code         = "";
    }

    ArrayList<Action> actionList = new ArrayList<>(50);


    public AirspaceSupplement(String filePath, String fileName)
    {
        loadActions(filePath, fileName);
    }


    /**
     * True when the action applies to this airspace. The country must match exactly, ignoring
     * case. A NO_ACTION entry never matches.
     */
    private boolean compare(Action action, String airspaceCountryCode, String airspaceCode)
    {
        if (0 != airspaceCountryCode.compareToIgnoreCase(action.countryCode))
            return false;

        switch (action.action)
        {
            case Action.DELETE_CODE:            return 0 == airspaceCode.replaceAll("\\s","").compareToIgnoreCase(action.code);
            // The prefix and suffix cases upper-case the airspace code because the stored pattern
            // is already upper case.
            case Action.DELETE_CODE_START_WITH: return airspaceCode.toUpperCase().replaceAll("\\s","").startsWith(action.code);
            case Action.DELETE_CODE_END_WITH:   return airspaceCode.toUpperCase().replaceAll("\\s","").endsWith(action.code);
        }

        return false;
    }


    private void createActionDelete(Action action)
    {
       try
       {
           // case *LKDY => code ends with
           // case LKDY* => code starts with
           // case LKDY  => exact code


           int pos = action.code.indexOf("*");
           // A "*" anywhere other than the first or last position leaves the action at NO_ACTION,
           // so that line matches nothing.
           if (pos < 0) // no char found
           {
               // no char found. Simple comparison
               action.action = Action.DELETE_CODE;
               return;
           }

           if (pos == 0)
           {
               // case *LKDY => code ends with
               action.action = Action.DELETE_CODE_END_WITH;
               // "*ICD" becomes suffix "ICD". A lone "*" becomes an empty suffix, which matches
               // every code in that country.
               action.code = action.code.substring(1, action.code.length());
           }
           else
               if (pos == action.code.length() - 1)
               {
                   // case LKDY* => code starts with
                   action.action = Action.DELETE_CODE_START_WITH;
                   action.code = action.code.substring(0, action.code.length() - 1);
               }
       }
       catch (Exception e)
       {
           e.printStackTrace();
           action.action = Action.NO_ACTION;
       }
    }


    /**
     * Each call replaces the whole list. A missing or empty file leaves the list empty, so nothing
     * is blacklisted.
     */
    private void loadActions(String filePath, String fileName)
    {
        String data = AppUtils.readFileText(filePath + "/" + fileName);
        actionList.clear();

        if ((data == null) || data.isEmpty())
            return;

        // Separate lines
        String lines[] = data.split("[\r\n]+");
        for (int i = 0; i < lines.length; i++)
            parseLine(lines[i]);
    }


    /**
     * Lines without exactly three ";" fields, or with an action other than "delete", are ignored.
     */
    private boolean parseLine(String line)
    {
        // COUNTRY; CODE; ACTION

        String items[] = line.split(";");
        if (items.length != 3)
            return false;

        Action a = new Action();
        a.countryCode = items[0].trim().toUpperCase().replaceAll("\\s","");
        a.code = items[1].trim().toUpperCase().replaceAll("\\s","");

        switch (items[2].trim().toLowerCase())
        {
            case "delete":
                createActionDelete(a);
                actionList.add(a);
            break;

            default: return false;
        }

        return true;
    }


    /**
     * Actions are checked in file order and the first match wins.
     */
    public boolean isOnBlackList(String countryCode, String code)
    {
        for (Action action : actionList)
            if (compare(action, countryCode, code))
                return true;

        return false;
    }


}
