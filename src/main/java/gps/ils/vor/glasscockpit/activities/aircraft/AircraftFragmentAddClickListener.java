/*
 * Forwards a click on its view to the AircraftFplFragment given at construction by calling that
 * fragment's showSurveillanceDialog method.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftFragmentAddClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        fragment.showSurveillanceDialog();
    }

    final AircraftFplFragment fragment;

    public AircraftFragmentAddClickListener(AircraftFplFragment aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
