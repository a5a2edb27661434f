/*
 * Checks that a string is exactly four uppercase letters A–Z; a null or any other string gives
 * false, since a null makes the matcher call throw and the exception is caught.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICAOCodeValidator
{

  private Pattern pattern;
  private Matcher matcher;

  private static final String      ICAO_PATTERN =  "[A-Z][A-Z][A-Z][A-Z]";


  public ICAOCodeValidator()
  {
    pattern = Pattern.compile(ICAO_PATTERN);
  }

  public boolean validate(final String text)
  {
    try
    {
      matcher = pattern.matcher(text);
      return matcher.matches();
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
