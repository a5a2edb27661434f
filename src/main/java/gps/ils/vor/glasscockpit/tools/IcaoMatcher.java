/*
 * Checks whether a string is exactly four uppercase A–Z letters with one pattern compiled per
 * instance; each call replaces the Matcher kept in a field.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcaoMatcher {

    private Matcher matcher;
    private Pattern icaoAirportChkPattern;
    private static final String ICAO_PATTERN = "[A-Z][A-Z][A-Z][A-Z]";

    public IcaoMatcher(){  

        icaoAirportChkPattern = Pattern.compile(ICAO_PATTERN);
    }

    public final boolean matchesIcao(String icao) {

    	try {

    		matcher = icaoAirportChkPattern.matcher(icao);

    		return matcher.matches();

    	} catch (Exception ignore) {}

    	return false;

    }
}
