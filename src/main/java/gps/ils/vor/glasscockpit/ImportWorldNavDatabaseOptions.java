/*
 * Holds the import choices: a country list, whether to reuse downloaded data, one flag per data
 * category, and a build number that starts at -1.
 */
package gps.ils.vor.glasscockpit;

class ImportWorldNavDatabaseOptions
{
	String     	countryList    	= "";
	boolean	   	useDownloaded  	= false;
	boolean		importObstacles	= false;
	boolean		importAirspaces	= false;

	boolean     importFIX    	= false;
	boolean     importNavAid 	= false;
	boolean     importAirport 	= false;
	boolean     importAirportHeli = false;

	boolean		importIFRTWPT	= false;
	boolean		importVFRTWPT	= false;
	boolean		importIFR_HP	= false;

	int			builtNum		= -1; 
}
