package gps.ils.vor.glasscockpit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICAOCodeValidator
{
	private Pattern pattern;
	private Matcher matcher;
 
	/**
	 * Exactly four uppercase ASCII letters; lowercase letters and digits do not match.
	 */
	private static final String ICAO_PATTERN = "[A-Z][A-Z][A-Z][A-Z]";
 
	public ICAOCodeValidator()
	{
		pattern = Pattern.compile(ICAO_PATTERN);
	}
 
	/**
	 * Validate ICAO code
	 * @param hex for validation
	 * @return true valid ICAO code
	 */
	public boolean validate(final String hex)
	{
		// A null argument throws inside the try, so it returns false.
		boolean ret = false;
		try 
		{
			matcher = pattern.matcher(hex);
			ret = matcher.matches();
		}
		catch( Exception e ) 
		{
		}
		return ret;
	}
}
