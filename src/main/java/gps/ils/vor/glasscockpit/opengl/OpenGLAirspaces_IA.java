/*
 * Empty final class with no members, fields or methods declared.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class OpenGLAirspaces_IA {
}
