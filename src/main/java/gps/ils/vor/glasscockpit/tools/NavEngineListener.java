package gps.ils.vor.glasscockpit.tools;

import android.location.Location;

import gps.ils.vor.glasscockpit.externaldata.DataChangedListener;
import gps.ils.vor.glasscockpit.location.PositionSource;

/**
 * Forwards events of the navigation engine (location data, status, sensor readings) to the
 * navigation state; all of them are ignored while the simulator is active.
 */
public final class NavEngineListener implements DataChangedListener
{
    final NavigationState navigation;

    public NavEngineListener(NavigationState navigation)
    {
        this.navigation = navigation;
    }


    // Location fix lost: warn and reset the navigation data
    @Override
    public final void onFixLost()
    {
        // The simulator drives navigation itself, so a real fix loss must neither warn nor reset.
        if (PositionSource.isSimActive())
        {
            return;
        }

        NavigationState.showGpsSignalLostDialog(navigation);
        // The warning is shown before the reset.
        navigation.resetAllData();
    }

    @Override
    public final void onStatusTick()
    {
        if (PositionSource.isSimActive())
        {
            return;
        }
        navigation.altEngine.resetBaroState();
    }

    @Override
    public final void onAltitudeChanged(float alt, int altAlg)
    {
        if (PositionSource.isSimActive())
        {
            return;
        }

        switch (altAlg)
        {
            // altAlg picks which air-data value alt carries: 42 is the indicated airspeed, 80 the
            // outside temperature; other values are ignored.
            case 42:
                // getClass() has no effect beyond failing with an exception if altEngine is null.
                navigation.altEngine.getClass();
                AirDataHelper.updateAirspeed(alt);
                break;

            case 80:
                navigation.altEngine.getClass();
                AirDataHelper.updateTemperature(alt);
                break;
        }
    }

    // New location data: hide the signal-lost warning and update the navigation
    @Override
    public final void onLocationChanged(Location loc)
    {
        if (PositionSource.isSimActive())
        {
            return;
        }

        // Any new location dismisses the lost-signal warning, then updates the position before the
        // route switch check, which works on the updated state.
        NavigationState.dismissGpsSignalLostDialog(navigation);
        navigation.updateFromLocation(loc, false);
        navigation.checkRouteSwitch();
    }

    @Override
    public final void onNewFix()
    {
        if (PositionSource.isSimActive())
        {
            return;
        }
    }

    @Override
    public final void onSensorUpdate(float pressure, float altitude, float temperature, long baroTime)
    {
        if (PositionSource.isSimActive())
        {
            return;
        }
        navigation.altEngine.updateBaro(pressure, altitude, baroTime, false, temperature);
    }
}
