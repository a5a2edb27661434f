/*
 * Holds a stored PDF's name, path and integer type, defaulting to empty or zero.
 */
package gps.ils.vor.glasscockpit.tools;

public class StoredPDFInfo
{
	public String mName = "";
	public String mPath = "";
	public int mType= 0;
}
