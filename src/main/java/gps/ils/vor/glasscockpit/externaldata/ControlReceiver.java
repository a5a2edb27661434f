/*
 * Stops the active Wi-Fi data source when any broadcast reaches this receiver. A Stratux source
 * stops the owner's GDL90 decoder, an NMEA source stops its AeolusSenseData, and other source
 * types keep running. The intent's contents are not read.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver stopping the active external data source
 */
public final class ControlReceiver extends BroadcastReceiver {

    final ExternalData owner;

    public ControlReceiver(ExternalData externalData)
    {
        super();
        owner = externalData;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        switch(ExternalData.getSourceType()) {

            case ExternalData.WIFI_STRATUX:
                ExternalData.getGdl90Decoder(owner).stop();
                break;

            case ExternalData.WIFI_NMEA:
                ExternalData.getAeolusSenseData(owner).stop();
                break;

        }


    }
}
