/*
 * Holds one flag per kind of data to include in a backup; every flag starts false until a caller
 * sets it.
 */
package gps.ils.vor.glasscockpit.tools;

public class BackupJob
{
	public boolean database;
	public boolean logbook;
	public boolean flightPlans;
	public boolean settings;
	public boolean listOfMaps;
	public boolean listOfTerrain;
	public boolean listOfPdfs;

	public BackupJob() {
		database = false;
		logbook = false;
		flightPlans = false;
		settings = false;
		listOfMaps = false;
		listOfTerrain = false;
		listOfPdfs = false;
	}

	/**
	 * Checks if something is selected for backup
	 */
	public final boolean hasSelection() {
		// True if at least one of the seven flags is set, so a freshly built job reports no
		// selection.
		return database || logbook || flightPlans || settings || listOfMaps || listOfTerrain || listOfPdfs;
	}
}
