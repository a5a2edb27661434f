/*
 * Forwards a click on its view to the AircraftFplFragment given at construction by calling that
 * fragment's showWakeTurbulenceDialog method.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftFragmentCancelClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        fragment.showWakeTurbulenceDialog();
    }

    final AircraftFplFragment fragment;

    public AircraftFragmentCancelClickListener(AircraftFplFragment aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
