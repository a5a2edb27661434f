package gps.ils.vor.glasscockpit.tools;

/**
 * Reports the end of an initialisation (Google Drive sign-in): onInitError with the failure, or onInitOk.
 */
public interface InitCallback
{
public void onInitError (OperationResult opRes);
public void onInitOk();
}
