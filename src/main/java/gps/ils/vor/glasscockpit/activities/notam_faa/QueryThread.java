/*
 * Runs one NOTAM query on a background thread and posts the outcome back to the activity on the UI
 * thread. An ICAO query and a radius query each need a single download. A rectangle query is split
 * into search circles whose centers cover the area, followed by optional alternate-airport
 * downloads and a download for the FIRs the area crosses. The query's inserted and updated
 * counters are reset before any download. QueryResultRunnable receives the first failure or, when
 * a rectangle fully succeeds, a plain OK.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamPoint;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public final class QueryThread extends Thread
{
    final NotamFaaQueryActivity activity;
    final NotamQuery query;
    final ProgressDlg progressDlg;

    public QueryThread(NotamFaaQueryActivity queryActivity, NotamQuery notamQuery, ProgressDlg progressDialog )
    {
        super();
        activity = queryActivity;
        query = notamQuery;
        progressDlg = progressDialog;
    }

    @Override
    public final void run()
    {
        OperationResult errorResult = null;
        Context context = activity;
        query.inserted = 0;
        query.updated = 0;
        int type = query.type;
        OperationResult result = null;
        queryType:
        switch (type)
        {
            case NotamQuery.ICAO:
            {
                result = NotamFaaHelper.downloadByIcao( context, query );
                break;
            }
            case NotamQuery.RADIUS:
            {
                result = NotamFaaHelper.downloadNearLocation( context, query, query.latitude, query.longitude, query.radius_nm );
                break;
            }
            case NotamQuery.RECTANGLE:
            {
                BoundingBox area = query.rectArea;
                Integer okCode = OperationResult.OK;
                // Grid cells are sized for a radius of 95, while each download asks for 100, so
                // every cell lies inside its download circle with some margin.
                float searchRadiusNm = (float) (100.0F * 0.95);
                ArrayList<NotamPoint> centers = new ArrayList<>( 16 );
                double minLat = area.minLat;
                double southWidth = UnitConverter.calculateDistance( minLat, area.minLon, minLat, area.maxLon );
                double maxLat = area.maxLat;
                double northWidth = UnitConverter.calculateDistance( maxLat, area.minLon, maxLat, area.maxLon );
                // The wider of the southern and northern edges is used, since lines of latitude
                // shorten toward the poles; this lets the grid span the whole area.
                float width = (float) (southWidth > northWidth ? southWidth : northWidth);
                double minLon = area.minLon;
                float height = (float) UnitConverter.calculateDistance( area.minLat, minLon, area.maxLat, minLon );
                // Cell side is r·√2, the side of the square that fits inside a circle of radius r,
                // scaled by the same factor used for distances here. With r = 95 it is about
                // 248,769.
                float edgeMargin = (float) (searchRadiusNm * 1.4142 * 1851.6600341796875);
                if (width <= edgeMargin && height <= edgeMargin)
                {
                    double midLat = (area.maxLat + area.minLat) / 2.0F;
                    double midLon = (area.maxLon + area.minLon) / 2.0F;
                    centers.add( new NotamPoint( midLat, midLon ) );
                }
                else
                {
                    // an area larger than one search circle is covered by a grid of search centers
                    int columns = (int) Math.ceil( width / edgeMargin );
                    // Example: a width of 600,000 and a height of 200,000 give 3 columns (about
                    // 2.41, rounded up) and 1 row (about 0.80), so 3 search centers.
                    int rows = (int) Math.ceil( height / edgeMargin );
                    double[] position = new double[2];
                    // The grid is centered on the area. Starting at the south-west corner, the
                    // point moves west by half the excess width and south by half the excess
                    // height. It then moves north-east by r, which is half a cell's diagonal
                    // (r·√2·√2/2), and so lands on the first cell's center.
                    UnitConverter.computeDestination( area.minLat, area.minLon, 270.0, (columns * edgeMargin - width) / 2.0F, position );
                    UnitConverter.computeDestination( position[0], position[1], 180.0, (rows * edgeMargin - height) / 2.0F, position );
                    UnitConverter.computeDestination( position[0], position[1], 45.0, searchRadiusNm * 1851.66F, position );
                    float firstLat = (float) position[0];
                    float firstLon = (float) position[1];
                    float centerLat = (float) ((area.minLat + area.maxLat) / 2.0F);
                    // A fixed factor turns the cell side into a latitude step. The longitude step
                    // is widened by 1/cos of the area's middle latitude, because meridians
                    // converge away from the equator.
                    float stepLat = edgeMargin / 111229.836F;
                    float stepLon = (float) (stepLat / Math.cos( Math.toRadians( centerLat ) ));
                    for (int row = 0; row < rows; row++)
                    {
                        float rowLat = row * stepLat + firstLat;
                        for (int lon = 0; lon < columns; lon++)
                        {
                            float rowLon = lon * stepLon + firstLon;
                            centers.add( new NotamPoint( rowLat, rowLon ) );
                        }
                    }
                }
                int centerCount = centers.size();
                for (int idx = 0; idx < centerCount; idx++)
                {
                    NotamPoint center = centers.get( idx );
                    // The first failed download leaves the whole switch with that failure as the
                    // result, skipping later centers, alternates and FIRs.
                    result = NotamFaaHelper.downloadNearLocation( context, query, (float) center.latitude, (float) center.longitude, 100 );
                    if (!result.isSuccess())
                    {
                        break queryType;
                    }
                }
                if (query.altAirports != null)
                {
                    // When alternate airports are present, they are fetched for the same centers
                    // in two passes, chosen by the last argument 0 and 1.
                    result = NotamFaaHelper.downloadAltAirport( context, query, centers, 0 );
                    if (!result.isSuccess())
                    {
                        break;
                    }
                    result = NotamFaaHelper.downloadAltAirport( context, query, centers, 1 );
                    if (!result.isSuccess())
                    {
                        break;
                    }
                }
                // The crossed FIRs are fetched in one separate ICAO query listing their codes
                // separated by spaces. Its inserted and updated counts are then added to the main
                // query.
                AbstractCollection<String> firCodes = NotamFaaHelper.getIntersectedFirCodes( query.rectArea, centers );
                if (firCodes.isEmpty())
                {
                    result = new OperationResult( "", okCode );
                }
                else
                {
                    StringBuilder stringBuilderCodes = new StringBuilder();
                    Iterator<String> codeIterator = firCodes.iterator();
                    while (codeIterator.hasNext())
                    {
                        String code = codeIterator.next();
                        if (stringBuilderCodes.length() > 0)
                        {
                            stringBuilderCodes.append( ' ' );
                        }
                        stringBuilderCodes.append( code );
                    }
                    NotamQuery firQuery = new NotamQuery( NotamQuery.ICAO );
                    firQuery.icao = stringBuilderCodes.toString();
                    result = NotamFaaHelper.downloadByIcao( context, firQuery );
                    if (result.isSuccess())
                    {
                        query.inserted += firQuery.inserted;
                        query.updated += firQuery.updated;
                        result = new OperationResult( "", okCode );
                    }
                }
                // A fully successful rectangle query ends with an OK result and an empty message,
                // whatever message the last download carried.
                if (result.isSuccess())
                {
                    result = new OperationResult( "", okCode );
                }
                break;
            }
            default:
            {
                errorResult = new OperationResult( context.getString( R.string.error_Internal ), OperationResult.ERROR );
                result = errorResult;
            }
        }
        // The result goes to the UI thread, where the progress dialog, toasts and activity result
        // are handled.
        activity.runOnUiThread( new QueryResultRunnable( this, result ) );
    }
}
