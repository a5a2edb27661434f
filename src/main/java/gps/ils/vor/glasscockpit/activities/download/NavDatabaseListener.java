package gps.ils.vor.glasscockpit.activities.download;

/**
 * Row listener that carries the navigation database screen for delete requests.
 */
public final class NavDatabaseListener implements CountryRowListener {

	final DownloadNavDatabase navDatabase;

	public NavDatabaseListener(DownloadNavDatabase f) {
		navDatabase = f;
	}

	@Override
	public final void onCountryChecked(int position, boolean checked) {
		// The row's check box selects the country for the next download.
		DownloadNavDatabase.getViewModel(navDatabase).list.get(position).isSelected = checked;
		navDatabase.updateSelectedCountries();
	}

}
