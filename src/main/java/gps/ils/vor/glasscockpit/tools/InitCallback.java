package gps.ils.vor.glasscockpit.tools;

/**
 * Reports each received item through onItemReceived, then calls onFinished at the end.
 */
public interface InitCallback
{
public void onItemReceived (OperationResult opRes);
public void onFinished();
}
