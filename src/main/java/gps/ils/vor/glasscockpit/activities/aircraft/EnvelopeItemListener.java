package gps.ils.vor.glasscockpit.activities.aircraft;

// Listener interface without members
public interface EnvelopeItemListener
{
}
