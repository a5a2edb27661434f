/*
 * Declares a single conversion from a net Request to a Color2 value.
 */
package app.data;

import net.Request;

public interface Converter {

	Color2 convert(Request snowpack);
}
