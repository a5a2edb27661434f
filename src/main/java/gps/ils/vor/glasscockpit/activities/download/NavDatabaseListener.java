package gps.ils.vor.glasscockpit.activities.download;

/**
 * Row listener that carries the navigation database screen for delete requests.
 */
public final class NavDatabaseListener implements CountryRowListener {

	final DownloadNavDatabase navDatabase;

	public NavDatabaseListener(DownloadNavDatabase f) {
		navDatabase = f;
	}

}
