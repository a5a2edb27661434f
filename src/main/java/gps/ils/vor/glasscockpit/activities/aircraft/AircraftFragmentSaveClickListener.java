/*
 * Forwards a click on its view to the AircraftFplFragment given at construction by calling that
 * fragment's showEquipmentDialog method.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftFragmentSaveClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        fragment.showEquipmentDialog();
    }

    final AircraftFplFragment fragment;

    public AircraftFragmentSaveClickListener(AircraftFplFragment aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
