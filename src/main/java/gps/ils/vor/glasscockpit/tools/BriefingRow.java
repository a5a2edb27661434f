package gps.ils.vor.glasscockpit.tools;

/** One label/value line; attention=true renders the value in attention red. */
public class BriefingRow
{
	String label;
	String value;
	/**
	 * Set by isFuelShortage when fuel exceeds usable capacity.
	 */
	boolean attention;

	public BriefingRow(String label, String value, boolean attention)
	{
		this.label = label;
		this.value = value;
		this.attention = attention;
	}
}
