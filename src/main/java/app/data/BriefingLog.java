/*
 * Exposes one shared Settings instance as an interface constant, created once when the interface
 * is initialized.
 */
package app.data;

public interface BriefingLog
{
	Settings defaults = new Settings();

}
