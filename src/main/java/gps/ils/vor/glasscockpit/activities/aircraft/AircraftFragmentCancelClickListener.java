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

    final AircraftEditFragment2 fragment;

    public AircraftFragmentCancelClickListener(AircraftEditFragment2 aircrafteditfragment2)
    {
        super();
        fragment = aircrafteditfragment2;
    }
}
