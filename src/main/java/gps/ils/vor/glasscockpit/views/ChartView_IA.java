/*
 * Empty final class with no members that cannot be subclassed.
 */
package gps.ils.vor.glasscockpit.views;

public final class ChartView_IA
	{
	}
