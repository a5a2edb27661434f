/*
 * Forwards a click on its view to the AircraftFplFragment given at construction by calling that
 * fragment's showLevelDialog method.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftFragmentEngineClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        fragment.showLevelDialog();
    }

    final AircraftFplFragment fragment;

    public AircraftFragmentEngineClickListener(AircraftFplFragment aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
