/*
 * Runnable that hands a route wind result to the task's callback. The task's cancelled token is
 * read when run executes, not at construction, so a cancel in between turns the result into null.
 */
package gps.ils.vor.glasscockpit.tools;

public final class ResultNotifier implements Runnable
{
	final WindRouteTask windRouteTask;
	final RouteWindCalculator.WindResult result;
	final int msgId;
	final boolean offline;

	public ResultNotifier( final WindRouteTask windRouteTask, final RouteWindCalculator.WindResult result, final int msgId, final boolean offline )
	{
		super();
		this.windRouteTask = windRouteTask;
		this.result = result;
		this.msgId = msgId;
		this.offline = offline;
	}

	@Override public final void run()
	{
		windRouteTask.callback.onFinished( windRouteTask.token.cancelled ? null : result, msgId, windRouteTask.token.cancelled, offline );
	}
}
