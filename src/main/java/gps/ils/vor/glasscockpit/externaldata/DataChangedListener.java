package gps.ils.vor.glasscockpit.externaldata;

/**
* A listener for the data being received. Used to pass data to the app from UDP thread.
*/
public interface DataChangedListener {
}
