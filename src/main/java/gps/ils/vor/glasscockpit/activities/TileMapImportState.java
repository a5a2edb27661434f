package gps.ils.vor.glasscockpit.activities;

public final class TileMapImportState {
  final TileMapImportActivity activity;

  public TileMapImportState(TileMapImportActivity importActivity) {
		activity = importActivity;

		// Starts with all zoom levels from 0 to MAX_ZOOM inclusive deselected; the array holds
		// MAX_ZOOM+1 entries.
		for (int zoomIndex = 0; zoomIndex <= MAX_ZOOM; zoomIndex++)
			zooms[zoomIndex] = false;
		sourceRootPath = "";
		size = 0;
		mapFileName = "";
		mapPath = "";
	}

	static final int MAX_ZOOM = 15;

	// One flag for each zoom level from 0 to MAX_ZOOM
	boolean[] zooms = new boolean[MAX_ZOOM+1];

	// Root directory of source map
	String sourceRootPath;

	// Size of source map
	long size;

	// Source map file name
	String mapFileName;

	// Source map full path name
	String mapPath;
}
