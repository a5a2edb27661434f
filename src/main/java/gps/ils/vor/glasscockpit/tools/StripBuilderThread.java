package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Background worker that computes one altitude per leg with RouteManager.computeLegAutoAltitude and
 * posts the results to the Handler. On failure it calls RouteManager.autoAltitudeFinished and posts nothing.
 */
public final class StripBuilderThread extends Thread
{
    final ArrayList legs; // list of double[] legs
    final float stripWidth;
    final float stripOverlap;
    final float height;
    final float roundStep;
    final int altUnit;
    final Handler handler;

    public StripBuilderThread(ArrayList legs, float stripWidth, float stripOverlap,
                              float height, float roundStep, int altUnit, Handler handler)
    {
        this.legs = legs;
        this.stripWidth = stripWidth;
        this.stripOverlap = stripOverlap;
        this.height = height;
        this.roundStep = roundStep;
        this.altUnit = altUnit;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // One slot per leg, filled in list order, so ret[i] belongs to legs.get(i) when the
        // updater reads it.
        float[] ret = new float[legs.size()];
        try
            {
                // A single checker is shared by all legs of this run rather than built per leg.
                StripClearanceChecker cc = new StripClearanceChecker();
                for (int i = 0; i < legs.size(); i++)
                    {
                        double[] leg = (double[])legs.get(i);
                        ret[i] = RouteManager.computeLegAutoAltitude(cc, leg, stripWidth, stripOverlap, height, roundStep, altUnit);
                    }
            }
        catch (Exception e) { RouteManager.autoAltitudeFinished(); return; } // abort without posting a result
        handler.post(new RouteAltitudeUpdater(this, ret));
    }
}
