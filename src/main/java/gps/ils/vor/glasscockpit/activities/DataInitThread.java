/*
 * Background startup work for the main activity, run in sequence on this thread. It reloads the
 * elevation headers and tells the UI, builds the FIR database once from a bundled KML asset, and
 * opens and closes the navigation, logbook and flight plan databases. It also purges expired and
 * old NOTAM and METAR/TAF records, loads the nav selections and cruise settings, builds the route
 * manager and starts a StartupTask. It then converts any missing elevation header sets, sets the
 * active aircraft, starts airspace thumbnail generation and finally posts progress message 39 to
 * the activity's handler.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.FirKmlSupport;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.AirspaceThumbRenderer;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import app.flightplan.FlightPlanDb;

public final class DataInitThread extends Thread {
  final FIFActivity activity;
  final Context context;

  public DataInitThread(FIFActivity fifActivity, FIFActivity contextActivity) {
		activity = fifActivity;
		context = contextActivity;
	}

	@Override
	public void run() {
		// Headers are read before any other step. The UI is notified through runOnUiThread because
		// views must not be touched from this background thread.
		ElevationField.reloadHeaders(context);
		activity.runOnUiThread(FIFActivity.getOnElevHeadersReadRunnable(activity));

		importFIRDatabase();

		// Create all databases
		final NavDatabase navDb = new NavDatabase();
		// Each database here is opened and closed at once with nothing read, so opening it is the
		// whole purpose of the step.
		navDb.open(context, true);
		navDb.close();

		LogbookDatabase logBookDb = new LogbookDatabase();
		logBookDb.openAndUpgrade(true);
		logBookDb.closeDatabase();

		// Delete expired ICAO NOTAMs
		gps.ils.vor.glasscockpit.data.notam.icao.NotamDatabase icaoDb = new gps.ils.vor.glasscockpit.data.notam.icao.NotamDatabase();
		icaoDb.open();
		icaoDb.deleteExpired();
		icaoDb.close();

		// Delete old FAA NOTAMs
		NotamDatabase faaDb = new NotamDatabase();
		faaDb.open(true);
		faaDb.deleteOldNotams();
		faaDb.close();

		MetarTafDatabase metarDb = new MetarTafDatabase();
		metarDb.openAndUpgrade();
		metarDb.deleteOldRecords();
		metarDb.close();

		FlightPlanDb flightPlanDb = new FlightPlanDb();
		flightPlanDb.openOrCreate();
		flightPlanDb.close();

		// Nav selections and cruise settings are loaded before resetAllData and before the route
		// manager is built from the activity.
		FIFActivity.getNavEngine(activity).loadSelectedNav1(false);
		FIFActivity.getNavEngine(activity).loadSelectedNav2();

		activity.updateCruiseSettings();

		FIFActivity.getNavEngine(activity).resetAllData();

		FIFActivity.setRouteMapEdit(activity, new RouteManager(activity, FIFActivity.hideUi));

		// The StartupTask is started before the elevation header conversion below, not after it.
		new StartupTask(activity, context).start();


		// Create the elevation header files that are still missing
		boolean reloadNeeded = false;
		// Each resolution is checked and converted on its own, so one missing set does not cause
		// the others to be converted; reloadNeeded records whether any conversion ran.
		if (!ElevationField.areAll9Present())
		{
			ElevationField.convert9Headers(activity, null);
			reloadNeeded = true;
		}
		if (!ElevationField.areAll30Present())
		{
			ElevationField.convert30Headers(activity, null);
			reloadNeeded = true;
		}
		if (!ElevationField.areAll60Present())
		{
			ElevationField.convert60Headers(activity, null);
			reloadNeeded = true;
		}
		if (!ElevationField.areAll120Present())
		{
			ElevationField.convert120Headers(activity, null);
			reloadNeeded = true;
		}
		if (!ElevationField.areAll240Present())
		{
			ElevationField.convert240Headers(activity, null);
			reloadNeeded = true;
		}

		// The second reload and UI notification happen only when a conversion ran, so a normal
		// start reads the headers once.
		if (reloadNeeded)
		{
			ElevationField.reloadHeaders(context);
			activity.runOnUiThread(FIFActivity.getOnElevHeadersReadRunnable(activity));
		}

		NavigationState.setActiveAircraft(Aircraft.getActiveAircraft(activity));

		AirspaceThumbRenderer.startGenerationIfNeeded(context, new AirspaceStyles(context, "FIFAllMaps3"));

		AppUtils.sendProgressMessage(39, 0, FIFActivity.getHandlerProgress(activity), "");
	}

	/**
	 * Builds fir.db by SAX-parsing the NOTAM/fir.kml asset and writing the parsed entries. If the
	 * file already exists, it returns at once, so the import runs only while fir.db is absent. A
	 * failure to parse or to write is logged and ends the method without throwing, so startup
	 * carries on.
	 */
	private void importFIRDatabase() {
		String firDbPath = DataFolders.getDatabaseDir() + "/fir.db";
		AssetManager assets = activity.getAssets();
		if (new File(firDbPath).exists()) {
			Log.d("NOTAM", "CountryCoordHelper: fir.db already exists, skipping.");
			return;
		}
		List entries;
		try {
			InputStream kmlStream = assets.open("NOTAM/fir.kml");
			FirKmlSupport.FirKmlHandler handler = new FirKmlSupport.FirKmlHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(kmlStream, handler);
			entries = handler.getEntries();
		} catch (Exception e) {
			Log.e("NOTAM", "CountryCoordHelper: failed to parse NOTAM/fir.kml: " + e.getMessage());
			return;
		}
		// This is a separate try block, so a write failure is logged with the target path and kept
		// apart from a parse failure.
		try {
			FirKmlSupport.writeFirDatabase(firDbPath, entries);
		} catch (Exception e) {
			Log.e("NOTAM", "CountryCoordHelper: failed to save to " + firDbPath + ": " + e.getMessage());
			return;
		}
		Log.d("NOTAM", "CountryCoordHelper: saved " + entries.size() + " FIR entries to " + firDbPath);
	}
}
