/*
 * Holds a name, path and integer type for one PDF entry.
 */
package gps.ils.vor.glasscockpit;

public class PDFInfo
//===========================
{
	String mName = "";
	String mPath = "";
	int mType = 0;
}
