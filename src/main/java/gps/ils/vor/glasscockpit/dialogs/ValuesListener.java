/*
 * Declares a callback that receives four float values at once.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface ValuesListener {
	abstract public void onValuesChanged(float value1, float value2, float value3, float value4);
}
