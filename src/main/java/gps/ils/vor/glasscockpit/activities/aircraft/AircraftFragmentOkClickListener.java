/*
 * Forwards a click on its view to the AircraftFplFragment given at construction by calling that
 * fragment's showTypeOfFlightDialog method.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftFragmentOkClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        fragment.showTypeOfFlightDialog();
    }

    final AircraftFplFragment fragment;

    public AircraftFragmentOkClickListener(AircraftFplFragment aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
