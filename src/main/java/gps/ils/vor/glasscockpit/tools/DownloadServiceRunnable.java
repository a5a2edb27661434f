package gps.ils.vor.glasscockpit.tools;

public class DownloadServiceRunnable implements Runnable
  {
  @Override
  public final void run()
    {
    // The service may not be running, in which case there is nothing to update.
    DownloadForegroundService service = DownloadForegroundService.getInstance();
    if(null != service)
      DownloadForegroundService.updateService(service);
    }
  }
