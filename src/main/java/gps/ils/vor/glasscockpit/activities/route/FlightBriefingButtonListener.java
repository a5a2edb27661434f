/*
 * Click listener that shares the PDF of the FlightBriefing given at construction through
 * FlightBriefing.sharePdf, whichever view was clicked.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

/**
* Button listener
*/
public final class FlightBriefingButtonListener implements View.OnClickListener
  {
  final FlightBriefing briefing;

  public FlightBriefingButtonListener(FlightBriefing briefing)
    { this.briefing = briefing; }

  /** Event handler */
  @Override public final void onClick(View v)
    { FlightBriefing.sharePdf(briefing); }
  }
