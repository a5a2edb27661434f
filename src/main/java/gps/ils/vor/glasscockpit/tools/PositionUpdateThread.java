/*
 * Runs one airspace and NOTAM warning pass on a background thread for a position, speed and track
 * captured at construction. While it runs it marks the engine as busy, derives a look-ahead
 * distance from ground speed, checks airspaces and then NOTAMs against it, and shows queued alerts
 * through the renderer if either check reported something. It finishes by recording the refresh
 * time and clearing the busy flag.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * A thread started from airspace engine.
 */
 
public final class PositionUpdateThread extends Thread
  {
  /** Parent engine */
  final AirspaceWarningEngine engine; 
  /** Our ground speed */
  final float gsKmh;
  /** Location */
  final float lat, lon; 
  /** Track */
  final float trkTrue;
  /** Source of altitudes */
  final AirDataHelper altEngine; 
  /** GL renderer to be informed about results */
  final GlScreenRenderer renderer; 

  //***************************************************************************
  
  public PositionUpdateThread
    (final AirspaceWarningEngine engine,
     final float gsKmh,
     final float lat, final float lon,
     final float trkTrue,
     final AirDataHelper altEngine,
     final GlScreenRenderer renderer)
    {
    this.engine = engine;
    this.gsKmh = gsKmh;
    this.lat = lat;
    this.lon = lon;
    this.trkTrue = trkTrue;
    this.altEngine = altEngine;
    this.renderer = renderer;
    }
    
  //***************************************************************************

  @Override
  public final void run()
    {
    // Busy flag stays set for the whole pass and is cleared only as the last step.
    AirspaceWarningEngine.setInNewLocationThread(engine, true);
    
    final float distance = AirspaceWarningEngine.distanceInWarningTime(gsKmh);

    // Both checks are separate statements, so NOTAMs are checked even when airspaces already
    // reported.
    boolean airspaceRep = AirspaceWarningEngine.warnAirspaces
     (engine, lat, lon, trkTrue, renderer, distance);       
     
    boolean notamsRep = AirspaceWarningEngine.warnNotams
     (engine, lat, lon, trkTrue, renderer, distance);   
    
    if (airspaceRep || notamsRep)
      AirspaceWarningEngine.getQueue(engine).showAlerts(renderer);
    
    // Refresh time is stored before the busy flag is cleared.
    AirspaceWarningEngine.setLastRefreshTime(engine, SystemClock.elapsedRealtime());
    AirspaceWarningEngine.setInNewLocationThread(engine, false);
    }
  }
