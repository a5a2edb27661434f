/*
 * Plain mutable holder for a build number and airacCycle string.
 */
package gps.ils.vor.glasscockpit.tools;

public final class BuildInfo
{
	public int builtNum;
	public String airacCycle;
}
