/*
 * Empty marker interface: it declares no methods, so implementing it adds no behaviour.
 */
package gps.ils.vor.glasscockpit.tools;

public interface CheckingListener
{
}
