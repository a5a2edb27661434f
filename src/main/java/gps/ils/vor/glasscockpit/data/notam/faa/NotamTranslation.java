package gps.ils.vor.glasscockpit.data.notam.faa;

/**
 * Mirrors one entry of the JSON notamTranslation array; field names match the JSON keys.
 */
public class NotamTranslation
{
	public String type;
	public String formattedText;
	public String simpleText;
	public NotamTranslation()
	{
		type = "";
		formattedText = "";
		simpleText = "";
	}
}
