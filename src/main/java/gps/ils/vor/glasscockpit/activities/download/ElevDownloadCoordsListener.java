package gps.ils.vor.glasscockpit.activities.download;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DialogDismissListener;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.BoundingBox;

/** Fills the download area fields from the values entered in the coordinates dialog*/
public final class ElevDownloadCoordsListener implements DialogDismissListener
{
	final ElevDownload download;

	public ElevDownloadCoordsListener(final ElevDownload linkedElevDownload)
	{
		download = linkedElevDownload;
	}

	/** Called with the values entered by the user*/
	public final void onCoordinatesSelected(final float minLatitude, final float maxLatitude, final float latitudeRange)
	{
		download.hideKeyboard();
		// The three floats are passed unchanged to BoundingBox.fromCenter; a null result means the
		// entry was rejected and no field is touched.
		final BoundingBox box = BoundingBox.fromCenter(minLatitude, maxLatitude, latitudeRange);
		// Check the coordinates
		if (box == null)
		{
			InfoDialogManager.showToastResourceOnUi(download, R.string.elevData_BadCoordinates, Toast.LENGTH_LONG);
			return;
		}
		// Clamp the latitudes to +-85 degrees
		if (box.minLat > 85.0F)
			box.minLat = 85.0F;
		if (box.minLat < -85.0F)
			box.minLat = -85.0F;
		if (box.maxLat > 85.0F)
			box.maxLat = 85.0F;
		if (box.maxLat < -85.0F)
			box.maxLat = -85.0F;
		// Set the coordinates
		ElevDownload.setCoordinateText(download, R.id.latitudefrom, box.minLat);
		ElevDownload.setCoordinateText(download, R.id.latitudeto, box.maxLat);
		ElevDownload.setCoordinateText(download, R.id.longitudefrom, box.minLon);
		ElevDownload.setCoordinateText(download, R.id.longitudeto, box.maxLon);
		// Runs only after all four fields are set, so the file check sees the new area.
		download.checkFiles();
	}
}
