/*
 * Mutable record for one map or document file offered in a list: display strings, AIRAC and type,
 * a check flag, a visibility flag and a download status.
 */
package gps.ils.vor.glasscockpit.data;

public class MapFileInfo 
{
	/**
	 * Values for downloaded, which starts as NOT_VERIFIED.
	 */
	public	static final int NOT_VERIFIED = 0;
	public	static final int NO_USING = 1;
	public	static final int OUTDATED = 2;
	public	static final int OK = 3;
	
	public	String listBoxPath = "";
	public	String fileName = "";
	public	String fileSize = "";
	public	String fileTime = "";
	public	String wwwPath = "";
	public	String description = "";
	public	String countryCode = "";
	public	String languageCode = "";
	public	String sourceUrl = "";
	public	String notes = "";
	
	public	int	downloaded = NOT_VERIFIED;
	public	String airac = "";
	public	String type = "";
	public	String name = "";
	public	boolean	isChecked = false;
	public	boolean	show = true;
}
