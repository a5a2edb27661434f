package gps.ils.vor.glasscockpit.tools;

public class DownloadServiceRunnable implements Runnable
  {
  @Override
  public final void run()
    {
    // Stops the service unless a download asked for it again (the body of requestStop's posted
    // runnable); the service may not be running, in which case there is nothing to stop.
    DownloadForegroundService service = DownloadForegroundService.getInstance();
    if(null != service)
      DownloadForegroundService.stopIfNotRequested(service);
    }
  }
