package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DmeAlertDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.NumericValueDialog;
import gps.ils.vor.glasscockpit.dialogs.StopWatchDialog;
import gps.ils.vor.glasscockpit.dialogs.WindForecastDialog;
import gps.ils.vor.glasscockpit.dialogs.WindSetDialog;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.opengl.GlRuler;
import gps.ils.vor.glasscockpit.opengl.MapButtonRenderer;
import gps.ils.vor.glasscockpit.opengl.NotepadScreen;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * The touch listener of the cockpit's GL view: hands each touch to the MapTouchHandler, moves and
 * zooms the geo map with the finger, switches the screen on a quick sideways swipe and, on a
 * release over the area it went down on, carries out the area's action (a map tap selects the
 * object there, a tool's area opens its dialog). The long tap comes from the handler's own timer
 * (its long-tap listener, MapLongTapListener). On the geo map a press on an end of the shown ruler
 * drags that end, and a press in the vertical cut drags the cut.
 */
public final class MapTouchDispatcher implements View.OnTouchListener
{
	final FIFActivity activity;
	// The press went down in the vertical cut where it has no route cut to drag: the drag sets its height
	private boolean vcHeightDrag = false;

	public MapTouchDispatcher(FIFActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		MapTouchHandler touch = activity.touchEngine;
		GlScreenRenderer renderer = activity.renderer;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				int down = touch.onTouchDown(event);
				if (down == MapTouchHandler.NOTEPAD && renderer.getScreenType() == GlScreenRenderer.SCREEN_NOTEPAD)
					renderer.notepad.clearStrokes();	// a new pen line
				else if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP)
					onMapDown(renderer.geoMap, down);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				GlRuler.cancelDrag();
				touch.markMultiTouch();
				touch.onSecondPointerDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				int action = touch.onTouchMove(event);
				touch.checkMoveCancelsTap();
				// a point of the route edited on the map, held by a long tap, follows the finger
				if (!activity.routeLongPressMove(event.getX(), event.getY()))
					onMove(renderer, action);
				break;
			case MotionEvent.ACTION_UP:
				touch.onTouchUp(event);
				if (touch.findActionAtDown().action == MapTouchHandler.NOTEPAD && renderer.getScreenType() == GlScreenRenderer.SCREEN_NOTEPAD)
				{
					NotepadScreen.getNotepad(renderer.notepad).finishLine();
					renderer.notepad.saveNotepad();
				}
				if (activity.routeLongPressUp(event.getX(), event.getY()))
					break;
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP && onMapUp(renderer, touch.findActionAtDown().action))
				{
					touch.resetDownTime();
					break;
				}
				int direction = touch.getSwitchScreenDirection(renderer.getScreenType() == GlScreenRenderer.SCREEN_NOTEPAD);
				if (direction != 0)
					renderer.switchScreen(direction);
				else if (touch.getDownDuration() < MapTouchHandler.LONG_PRESS_TIME)	// a long tap was handled by its timer
					onRelease(renderer, touch.getReleaseAction());
				touch.resetDownTime();
				break;
			case MotionEvent.ACTION_CANCEL:
				touch.onTouchUp(event);
				break;
		}
		GlScreenRenderer.requestRenderIfDirty();
		return true;
	}

	/**
	 * One finger moves the geo map, two fingers zoom (and turn) it; either leaves the centring on
	 * the aircraft. On the notepad the finger draws with the pen or the eraser.
	 */
	private void onMove(GlScreenRenderer renderer, int action)
	{
		if (action == MapTouchHandler.NOTEPAD && renderer.getScreenType() == GlScreenRenderer.SCREEN_NOTEPAD)
			renderer.notepad.onPause();	// adds the finger's point to the line
		if (renderer.getScreenType() != GlScreenRenderer.SCREEN_GEO_MAP)
			return;
		GeoMap geoMap = renderer.geoMap;
		MapTouchHandler touch = activity.touchEngine;
		double[] latLon = new double[2];
		float[] gl = new float[2];
		touch.screenToGl(touch.prevX, touch.prevY, gl);
		if (GlRuler.isDragging())
		{
			if (geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], latLon))
				GlRuler.moveDraggedEndpoint(gl, latLon);
		}
		else if (action == MapTouchHandler.VERTICAL_CUT)
		{
			if (vcHeightDrag)
			{
				touch.getMoveDeltaGl(gl);
				geoMap.adjustVcHeight(gl[1]);
			}
			else if (geoMap.updateVc(gl[1], FIFActivity.getHandlerProgress(activity)) == 0)	// a waypoint's altitude, else the route or the guide box
				geoMap.onVcDrag(gl[0], gl[1]);
		}
		else if (action == MapTouchHandler.VERTICAL_CUT_SCALE)
		{
			if (geoMap.tryZoom(touch.getVcPinchDistRatioX()))
				touch.resetVcPinchDistStart();
		}
		else if (action == MapTouchHandler.GEO_MAP)
		{
			if (!geoMap.mMapCoordinates.isManual())
				geoMap.toggleCenterLock();
			geoMap.handleDrag(latLon, MapTouchHandler.GEO_MAP);
		}
		else if (action == MapTouchHandler.MAP_SCALE_CHANGE)
			geoMap.handleTap(latLon);
	}

	/**
	 * A press on the geo map: on an end of the shown ruler it takes that end (on its line it clears
	 * the ruler); in the vertical cut it starts the cut's drag (route, guide box or waypoint).
	 */
	private void onMapDown(GeoMap geoMap, int action)
	{
		float[] gl = new float[2];
		double[] latLon = new double[2];
		activity.touchEngine.getDownTouchGl(gl);
		if (action == MapTouchHandler.GEO_MAP && geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], latLon))
			GlRuler.startDrag(gl, latLon, geoMap.getScaleDiameterMetre());
		else if (action == MapTouchHandler.VERTICAL_CUT)
		{
			vcHeightDrag = !geoMap.isVerticalCutHit(gl[0], gl[1]);
			geoMap.onVcTouchDown(gl[0], gl[1]);
		}
	}

	/** The finger leaves the geo map: a dragged ruler end is placed (true: the touch ends here); a drag in the vertical cut ends. */
	private boolean onMapUp(GlScreenRenderer renderer, int action)
	{
		if (GlRuler.isDragging())
		{
			GlRuler.endDrag(renderer.geoMap.getScaleDiameterMetre(), renderer);
			return true;
		}
		if (action == MapTouchHandler.VERTICAL_CUT)
		{
			float[] gl = new float[2];
			activity.touchEngine.getUpTouchGl(gl);
			renderer.geoMap.onVcTouchUp(gl[0], gl[1]);
			if (vcHeightDrag)
			{
				renderer.geoMap.saveVerticalCutHeight();
				renderer.markReloadScreen();	// the touch areas follow the new height
			}
		}
		return false;
	}

	/** The map buttons do what the map buttons setting shows on them: zoom, the route's previous or next waypoint, or resume the route. */
	private void onMapButton(GlScreenRenderer renderer, boolean right)
	{
		switch (MapButtonRenderer.getMapButtonMode())
		{
			case MapButtonRenderer.SHOW_PLUS_MINUS:
				renderer.geoMap.updateScaleDiameter(right, null);	// left: plus (in), right: minus (out)
				break;
			case MapButtonRenderer.SHOW_PREV_NEXT:
				activity.activateRouteWpt("" + (RouteOpener.getActiveWpt() + (right ? 1 : -1)));
				break;
			case MapButtonRenderer.SHOW_RESTORE_ROUTE:
				activity.resetRouteNav();
				break;
		}
	}

	/** The keypad that sets the bug, the course or the altitude correction, one at a time. */
	private void showValueDialog(int type)
	{
		if (!NumericValueDialog.isDialogOpened())
			new NumericValueDialog(activity, activity.navEngine, type, FIFActivity.hideUi).show();
	}

	/**
	 * A long tap on an instrument: the altitude strip sets the altitude correction, the speed strip
	 * the speed it shows (GS, IAS or TAS).
	 */
	public static void onLongTap(FIFActivity activity, int action)
	{
		if (action == MapTouchHandler.ALTITUDE_STRIP)
			new MapTouchDispatcher(activity).showValueDialog(NumericValueDialog.TYPE_ALTITUDE_CORRECTION);
		else if (action == MapTouchHandler.SPEED_STRIP && !ListDialog.isMenuOpened())
		{
			ContextMenuBuilder builder = new ContextMenuBuilder(activity);
			builder.setRootTitleRes(R.string.cockpitTaps_SpeedStripSpeed);
			builder.addItem(activity.getString(R.string.cockpitTaps_GS), R.id.useGS, -1, -1, "");
			builder.addItem(activity.getString(R.string.cockpitTaps_IAS), R.id.useIAS, -1, -1, "");
			builder.addItem(activity.getString(R.string.cockpitTaps_TAS), R.id.useTAS, -1, -1, "");
			new ListDialog(activity, builder, -1, new OptionSpeedListener(activity), new FIFEmptyCallback(activity), FIFActivity.hideUi).show();
		}
	}

	private void onRelease(GlScreenRenderer renderer, int action)
	{
		NavigationState navEngine = activity.navEngine;
		switch (action)
		{
			case MapTouchHandler.GEO_MAP:
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP)
				{
					float[] tap = new float[2];
					double[] latLon = new double[2];
					renderer.geoMap.updateTouchArea(tap);
					if (renderer.geoMap.mMapCoordinates.mapToGeo(tap[0], tap[1], latLon))
						renderer.geoMap.selectAt(latLon[0], latLon[1], FIFActivity.getHandlerProgress(activity), false);
				}
				break;
			case MapTouchHandler.TERRAIN_MAP:
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_TERRAIN_MAP)
				{
					float[] tap = new float[2];
					double[] latLon = new double[2];
					renderer.terrainMap.updateTouchTransform(tap);
					if (renderer.terrainMap.getBearingDistanceAt(tap[0], tap[1], latLon))
						renderer.terrainMap.onMapTap(latLon[0], latLon[1], FIFActivity.getHandlerProgress(activity), false);
				}
				break;
			case MapTouchHandler.LEFT_MAP_BUTTON:
			case MapTouchHandler.RIGHT_MAP_BUTTON:
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP)
					onMapButton(renderer, action == MapTouchHandler.RIGHT_MAP_BUTTON);
				break;
			case MapTouchHandler.NAV_INFO:
				activity.showPositionInfo();
				break;
			case MapTouchHandler.NORTH:
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP)
					renderer.geoMap.applyMapScale();	// the next map orientation
				break;
			case MapTouchHandler.VERTICAL_CUT:
				if (renderer.getScreenType() == GlScreenRenderer.SCREEN_GEO_MAP)
				{
					float[] tap = new float[2];
					renderer.geoMap.updateTouchArea(tap);
					// on the scale label it steps the vertical scale; on a route cut it moves the cut there
					if (renderer.geoMap.isInVcArea(tap[0], tap[1]))
						renderer.geoMap.onVerticalCutMoved(renderer.geoMap.getVerticalCutPosition(tap[0], tap[1]));
				}
				break;
			case MapTouchHandler.BTN_PEN:
				renderer.notepad.activatePen();
				break;
			case MapTouchHandler.BTN_RUBBER:
				renderer.notepad.activateRubber();
				break;
			case MapTouchHandler.BTN_UNDO:
				NotepadScreen.getNotepad(renderer.notepad).undo();
				renderer.notepad.saveNotepad();
				break;
			case MapTouchHandler.BTN_DELETE:
				renderer.notepad.toggleEraser();	// the first tap arms it, the second deletes the page
				renderer.notepad.saveNotepad();
				break;
			case MapTouchHandler.BTN_SETTINGS:
				renderer.notepad.showDialog();
				break;
			case MapTouchHandler.BTN_PAGE:
				renderer.notepad.newPage();
				break;
			case MapTouchHandler.ALTITUDE_STRIP:
				showValueDialog(NumericValueDialog.TYPE_ALTITUDE_BUG);
				break;
			case MapTouchHandler.SPEED_STRIP:
				showValueDialog(NumericValueDialog.TYPE_SPEED_BUG);
				break;
			case MapTouchHandler.HEADING_BUG:
			case MapTouchHandler.COMPASS_CIRCLE:
				showValueDialog(NumericValueDialog.TYPE_HEADING_BUG);
				break;
			case MapTouchHandler.COURSE_SET:
			case MapTouchHandler.COURSE_SET_MAP:
				showValueDialog(NumericValueDialog.TYPE_COURSE);
				break;
			case MapTouchHandler.SW1:
				new StopWatchDialog(activity, navEngine.stopWatch1, FIFActivity.hideUi).show();
				break;
			case MapTouchHandler.SW2:
				new StopWatchDialog(activity, navEngine.stopWatch2, FIFActivity.hideUi).show();
				break;
			case MapTouchHandler.NAV1_DME:
				new DmeAlertDialog(activity, true, navEngine, FIFActivity.hideUi).show();
				break;
			case MapTouchHandler.NAV2_DME:
				new DmeAlertDialog(activity, false, navEngine, FIFActivity.hideUi).show();
				break;
			case MapTouchHandler.WIND:
				new WindSetDialog(activity, navEngine, FIFActivity.hideUi, new FIFActivityCallbackA(activity)).show();
				break;
			case MapTouchHandler.WIND_FORECAST:
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				WindGridSettings settings = new WindGridSettings();
				settings.load(prefs, "GeoMap");
				View root = activity.getWindow().getDecorView();
				new WindForecastDialog(activity, root.getWidth(), root.getHeight(), FIFActivity.hideUi, settings,
						new FIFActivityInsetsListener(activity)).show();
				break;
		}
	}
}
