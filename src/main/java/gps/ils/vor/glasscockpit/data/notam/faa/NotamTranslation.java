package gps.ils.vor.glasscockpit.data.notam.faa;

import com.google.gson.Gson;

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

	/** The translations as stored in the NOTAM table (JSON). */
	public static String toJson(NotamTranslation[] translations)
	{
		return new Gson().toJson(translations);
	}

	/** Reads toJson's text back; null for an empty or bad text. */
	public static NotamTranslation[] fromJson(String json)
	{
		if (json == null || json.isEmpty())
			return null;
		try {
			return new Gson().fromJson(json, NotamTranslation[].class);
		} catch (Exception e) {
			return null;
		}
	}
}
