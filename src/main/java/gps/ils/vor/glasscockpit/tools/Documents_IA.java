/*
 * Empty final class with no fields, methods or behaviour.
 */
package gps.ils.vor.glasscockpit.tools;

public final class Documents_IA
    {

    }
