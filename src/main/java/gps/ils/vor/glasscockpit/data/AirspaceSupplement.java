package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.util.ArrayList;

/*
this class handles an airspace supplement csv file containing rules how to handle airspaces by import

Format of one line of the supplement file:

airspace country code;airspace code, a single * at the beginning or at the end matches the end or the beginning of the code;action

action - delete, only this is possible
 */
public class AirspaceSupplement {

    /**
     * Holds rules in file order. isOnBlackList stops at the first rule that matches.
     */
    ArrayList<Action> actionList = new ArrayList<Action>(50);

    class Action {
        private static final int NO_ACTION = 0;
        private static final int DELETE_CODE = 1;                   // "ABC"  - delete airspace that fits exactly ABC
        private static final int DELETE_CODE_START_WITH = 2;        // "ABC*" - delete airspaces starting with ABC
        private static final int DELETE_CODE_END_WITH = 3;          // "*ABC" - delete airspaces ending with ABC

        int actionType = NO_ACTION;
        String countryCode = "";
        String code = "";
    }


    public AirspaceSupplement(String path, String filename)
    {
        loadActions(path, filename);
    }

    private void loadActions(String path, String filename)
    {
        String text = MyPrefs.loadStringFromFile(path + "/" + filename);

        actionList.clear();

        // A missing or empty file leaves no rules, so nothing gets blacklisted.
        if(text==null || text.isEmpty())
            return;

        // split lines
        String[] lines = text.split("[\r\n]+");

        for(int i=0;i<lines.length;i++)
        {
            String line = lines[i];
            parseLine(line);
        }

    }

    private boolean parseLine(String line)
    {
        //line must contain 2 semicolons so there should be 3 values
        String[] values = line.split(";");

        // Lines without exactly 3 fields are ignored without an error. A trailing semicolon yields
        // only 3 values, because split drops empty trailing strings.
        if(values.length!=3)
            return false;

        Action action = new Action();

        // All whitespace is removed and the text is upper-cased, so " lk ; tsa 1 " is stored as
        // "LK" and "TSA1".
        action.countryCode = values[0].trim().toUpperCase().replaceAll("\\s","");
        action.code = values[1].trim().toUpperCase().replaceAll("\\s","");

        // The action is not trimmed, so "delete " with a trailing space is rejected.
        String actionText = values[2].toLowerCase();

        switch(actionText)
        {
            case "delete":
            {
                createActionDelete(action);
                break;
            }

            default:
            {
                return false;
            }
        }

        actionList.add(action);
        return true;
    }

    private void createActionDelete(Action action)
    {
        // action delete simply deletes one airspace from list, but can contain *
        try {
            // Only the first '*' is examined. A '*' in the middle, or "*A*", leaves NO_ACTION with
            // the star kept, so the rule never matches.
            int index = action.code.indexOf("*");
            if(index<0)
            {
                // simple variant
                action.actionType = Action.DELETE_CODE;
            }
            else if(index==0)
            {
                // character located at beginning
                action.actionType = Action.DELETE_CODE_END_WITH;
                // "*" alone becomes an empty suffix, which matches every code of that country.
                action.code = action.code.substring(1,action.code.length());
            }
            else if(index==action.code.length()-1)
            {
                // character located at the end of the code
                action.actionType = Action.DELETE_CODE_START_WITH;
                action.code = action.code.substring(0,action.code.length()-1);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            action.actionType=Action.NO_ACTION;
        }
    }

    /**
     * checks if country code and self defined airspace code match the rule
     */
    private boolean compare(Action action, String countryCode, String code)
    {
        int cmp = 0;

        // countries codes must be the same, not case sensitive
        cmp = countryCode.compareToIgnoreCase(action.countryCode);
        if(cmp!=0)
            return false;

        // now compare according to action type
        switch(action.actionType)
        {
            case Action.DELETE_CODE:
            {
                // Whitespace is removed from the airspace code before comparing, so "TSA 1"
                // matches the rule "TSA1".
                cmp = code.replaceAll("\\s","").compareToIgnoreCase(action.code);
                if(cmp == 0)
                    return true;
                else
                    return false;
            }

            case Action.DELETE_CODE_START_WITH:
            {
                code = code.toUpperCase().replaceAll("\\s","");
                return code.startsWith(action.code);
            }

            case Action.DELETE_CODE_END_WITH:
            {
                code = code.toUpperCase().replaceAll("\\s","");
                return code.endsWith(action.code);
            }
        }


        return false;
    }

    public boolean isOnBlackList(String countryCode, String code)
    {
        for (Action action : actionList)
        {
            if (compare(action, countryCode, code))
                return true;
        }
        return false;
    }

}
