/*
 * Holds the main activity's per-instance objects: renderer, position source, touch handling,
 * navigation state, route editor, info dialogs, licence and NOTAM display time filter. The launch
 * time is reached only through static accessors that take the instance as their first argument.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class FifActivityState {
  final FIFActivity activity;
  InfoDialogManager infoEngine;
  RouteManager routeMapEdit;
  LicenceManager fifLicence = null;

	GlScreenRenderer renderer;
	PositionSource locationEngine;
	MapTouchHandler touchEngine;
	NotamTimeFilter mapDisplayTime;
	NavigationState navEngine;
	/**
	 * Stays 0 until setLaunchTime is called for this instance.
	 */
	private long launchTime = 0;

	public FifActivityState(FIFActivity fifActivity) {
	  activity = fifActivity;
	}

	public static long getLaunchTime(FifActivityState instance) {
		return instance.launchTime;
	}

	public static void setLaunchTime(FifActivityState instance, long time) {
		instance.launchTime = time;
	}
}
