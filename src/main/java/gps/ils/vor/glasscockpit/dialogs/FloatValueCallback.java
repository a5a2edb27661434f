/*
 * Callback that receives a new float value through onValueChanged.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface FloatValueCallback
{
	public void onValueChanged(float newValue);
}
