/*
 * Callback pair: onResult receives an operation outcome, onNotamFetched receives fetched NOTAM
 * data.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;

// --- Public Callbacks -------------------------------------------------------
public interface ResultListener
{
    void onResult( OperationResult result );
    void onNotamFetched( NotamFilter data );
}
