/*
 * Runs on the UI thread, posted there by CountryCodeLoader, and gives its country codes and
 * interval to the route edit dialog. It first checks that no newer request has started, that the
 * activity is not finishing, and that the dialog exists and is showing.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.RouteEditDialog;

import java.util.ArrayList;

public final class CountryDialogUpdater implements Runnable {
    final CountryCodeLoader loader;
    final ArrayList countries;

    public CountryDialogUpdater(CountryCodeLoader countryCodeLoader, ArrayList countries) {
        this.loader = countryCodeLoader; this.countries = countries;}

    @Override
    public final void run() {
        // A newer request bumps the activity's sequence value, so results from an older loader are
        // dropped here.
        if( this.loader.seq != FIFActivity.getRouteAupCountriesSeq( this.loader.activity ) )       // Request superseded?
            return;
        if( this.loader.activity.isFinishing() )
            return;
        RouteEditDialog dlg = FIFActivity.getRouteMapEditDlg( this.loader.activity );
        if( dlg == null || ! dlg.isShowing() )
            return;
        dlg.updateAupCountries( countries, this.loader.interval );
    }
}
