package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.Coordinate2;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Background thread that downloads NOTAMs for one query and hands the result to
 * QueryResultRunnable on the UI thread.
 */
public final class QueryThread extends Thread
{
    final NotamFaaQueryActivity activity;
    final NotamQuery query;
    final ProgressDlg progressDlg;

    public QueryThread(NotamFaaQueryActivity notamFaaQueryActivity1, NotamQuery notamQuery2, ProgressDlg progressDialog3 )
    {
        super();
        activity = notamFaaQueryActivity1;
        query = notamQuery2;
        progressDlg = progressDialog3;
    }

    @Override
    public final void run()
    {
        OperationResult operationResult1 = null;
        Context context7 = activity;
        // The counters are reset so the totals reported at the end cover only this run.
        query.inserted = 0;
        query.updated = 0;
        int i2 = query.type;
        OperationResult operationResult2 = null;
        // The label lets a failed grid download break out of the whole switch and skip the
        // alternate and FIR steps.
        queryType:
        switch (i2)
        {
            case 0:
            {
                operationResult2 = NotamFaaHelper.downloadByIcao( context7, query );
                break;
            }
            case 1:
            {
                operationResult2 = NotamFaaHelper.downloadNearLocation( context7, query, query.latitude, query.longitude, query.radius_nm );
                break;
            }
            case 2:
            {
                BoundingBox boundingBox3 = query.rectArea;
                Integer zeroValue1 = 0;
                // Search radius of 95 NM, a 5 percent margin under the 100 NM radius used for each
                // request below.
                float f4 = (float) (100.0F * 0.95);
                ArrayList<Coordinate2> list1 = new ArrayList<>( 16 );
                double d3 = boundingBox3.minLat;
                // The box is measured along both the southern and northern edges because meridians
                // converge. The wider of the two is used.
                double width1 = UnitConverter.calculateDistance( d3, boundingBox3.minLon, d3, boundingBox3.maxLon );
                double d4 = boundingBox3.maxLat;
                double width2 = UnitConverter.calculateDistance( d4, boundingBox3.minLon, d4, boundingBox3.maxLon );
                float f5 = (float) (width1 > width2 ? width1 : width2);
                double d8 = boundingBox3.minLon;
                float height1 = (float) UnitConverter.calculateDistance( boundingBox3.minLat, d8, boundingBox3.maxLat, d8 );
                // Side of a square that fits inside one search circle: 95 × 1.4142 × 1851.66 m is
                // about 248.8 km. The 1.4142 is √2, since a square's diagonal equals the circle's
                // diameter.
                float edgeMargin = (float) (f4 * 1.4142 * 1851.6600341796875);
                // An area no larger than one square in both directions is served by a single
                // center at the box midpoint.
                if (f5 <= edgeMargin && height1 <= edgeMargin)
                {
                    double d12 = (boundingBox3.maxLat + boundingBox3.minLat) / 2.0F;
                    double d13 = (boundingBox3.maxLon + boundingBox3.minLon) / 2.0F;
                    list1.add( new Coordinate2( d12, d13 ) );
                }
                else
                {
                    // an area larger than one search circle is covered by a grid of search centers
                    int i10 = (int) Math.ceil( f5 / edgeMargin );
                    int i11 = (int) Math.ceil( height1 / edgeMargin );
                    double[] doubleArray1 = new double[2];
                    // The grid is moved west and south by half of its excess size so that it stays
                    // centered on the box.
                    UnitConverter.computeDestination( boundingBox3.minLat, boundingBox3.minLon, 270.0, (i10 * edgeMargin - f5) / 2.0F, doubleArray1 );
                    UnitConverter.computeDestination( doubleArray1[0], doubleArray1[1], 180.0, (i11 * edgeMargin - height1) / 2.0F, doubleArray1 );
                    // Moving half a diagonal at 45° puts the first point at the center of the
                    // first cell.
                    UnitConverter.computeDestination( doubleArray1[0], doubleArray1[1], 45.0, f4 * 1851.66F, doubleArray1 );
                    float f11 = (float) doubleArray1[0];
                    float f13 = (float) doubleArray1[1];
                    float centerLat = (float) ((boundingBox3.minLat + boundingBox3.maxLat) / 2.0F);
                    // Metres are converted to degrees of latitude (about 111.23 km per degree).
                    // The longitude step is widened by 1/cos of the center latitude, so a 2.24°
                    // latitude step at 60° becomes about 4.47° of longitude.
                    float stepLat = edgeMargin / 111229.836F;
                    float stepLon = (float) (stepLat / Math.cos( Math.toRadians( centerLat ) ));
                    for (int i12 = 0; i12 < i11; i12++)
                    {
                        float rowLat = i12 * stepLat + f11;
                        for (int lon = 0; lon < i10; lon++)
                        {
                            float rowLon = lon * stepLon + f13;
                            list1.add( new Coordinate2( rowLat, rowLon ) );
                        }
                    }
                }
                int size1 = list1.size();
                for (int idx = 0; idx < size1; idx++)
                {
                    Coordinate2 coordinate4 = list1.get( idx );
                    // Each request uses a 100 NM radius. The first failure stops the loop and
                    // keeps that error.
                    operationResult2 = NotamFaaHelper.downloadNearLocation( context7, query, (float) coordinate4.latitude, (float) coordinate4.longitude, 100 );
                    if (!operationResult2.isSuccess())
                    {
                        break queryType;
                    }
                }
                if (query.altAirports != null)
                {
                    // Alternate airports are fetched in two passes, 0 and 1, over the same
                    // centers. A failure in either pass ends the query with that error.
                    operationResult2 = NotamFaaHelper.downloadAltAirport( context7, query, list1, 0 );
                    boolean success3 = operationResult2.isSuccess();
                    if (!success3)
                    {
                        break;
                    }
                    operationResult2 = NotamFaaHelper.downloadAltAirport( context7, query, list1, 1 );
                    boolean success4 = operationResult2.isSuccess();
                    if (!success4)
                    {
                        break;
                    }
                }
                // NOTAMs for the flight information regions touching the area are fetched as one
                // ICAO query, with the codes joined by spaces.
                AbstractCollection<String> intersectedFirCodes1 = NotamFaaHelper.getIntersectedFirCodes( query.rectArea, list1 );
                boolean emptyCheck1 = intersectedFirCodes1.isEmpty();
                if (emptyCheck1)
                {
                    // No regions at all still counts as success.
                    operationResult2 = new OperationResult( "", zeroValue1 );
                }
                else
                {
                    StringBuilder stringBuilderCodes = new StringBuilder();
                    Iterator<String> iteratorCodes4 = intersectedFirCodes1.iterator();
                    while (iteratorCodes4.hasNext())
                    {
                        String iterateCode5 = iteratorCodes4.next();
                        int iterLen6 = stringBuilderCodes.length();
                        if (iterLen6 > 0)
                        {
                            stringBuilderCodes.append( ' ' );
                        }
                        stringBuilderCodes.append( iterateCode5 );
                    }
                    // A separate query is used so its counters can be added to this query's totals
                    // only if the download succeeds.
                    NotamQuery notamQuery21 = new NotamQuery( 0 );
                    notamQuery21.icao = stringBuilderCodes.toString();
                    operationResult2 = NotamFaaHelper.downloadByIcao( context7, notamQuery21 );
                    boolean success6 = operationResult2.isSuccess();
                    if (success6)
                    {
                        query.inserted += notamQuery21.inserted;
                        query.updated += notamQuery21.updated;
                        operationResult2 = new OperationResult( "", zeroValue1 );
                    }
                }
                // Any success is replaced by an empty result, so a success never carries a
                // message.
                boolean success8 = operationResult2.isSuccess();
                if (success8)
                {
                    operationResult2 = new OperationResult( "", zeroValue1 );
                }
                break;
            }
            default:
            {
                // An unknown query type is reported as an internal error.
                operationResult1 = new OperationResult( context7.getString( R.string.error_Internal ), 2 );
                operationResult2 = operationResult1;
            }
        }
        activity.runOnUiThread( new QueryResultRunnable( this, operationResult2 ) );
    }
}
