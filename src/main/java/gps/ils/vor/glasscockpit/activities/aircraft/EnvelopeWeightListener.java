package gps.ils.vor.glasscockpit.activities.aircraft;

// Listener of the arm item adapter
public interface EnvelopeWeightListener
{
}
