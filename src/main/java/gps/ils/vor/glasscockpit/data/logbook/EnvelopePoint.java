/*
 * One envelope point, with arm in metres and weight in kilograms, each -1E06F until set. The
 * format helpers convert a value into the display unit chosen by code through NavigationEngine;
 * they return an empty string for an unset value and "?" for an unknown unit code.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class EnvelopePoint {
	public float arm_m = -1E06F;
	public float weight_kg = -1E06F;

	public boolean validate() {
		return (arm_m != -1E06F) && (weight_kg != -1E06F);
	}
	
	public static String formatArm(float arm_m, int armUnit, boolean addUnit) {
		if (arm_m == -1E06F)
			return "";
		String unitStr = addUnit ? " " + NavigationEngine.getArmUnitStr(armUnit) : "";
		// The stored metres are passed in as unit 1; unit 0 is printed as a whole number, and
		// units 1 and 2 with two decimals.
		switch (armUnit) {
			case 0:
				return String.format("%.0f%s", NavigationEngine.convertArm(arm_m, 1, armUnit), unitStr);
			case 1: {
				return String.format("%.2f%s", NavigationEngine.convertArm(arm_m, 1, armUnit), unitStr);
			}
			case 2: {
				return String.format("%.2f%s", NavigationEngine.convertArm(arm_m, 1, armUnit), unitStr);
			}
		}
		return "?";
	}
	
	public static String formatWeight(float weight_kg, int weightUnit, boolean addUnit) {
		if (weight_kg == -1E06F)
			return "";
		String unitStr = addUnit ? " " + NavigationEngine.getWeightUnitStr(weightUnit) : "";
		// Unit 0 prints the stored kilograms directly; unit 1 converts from unit 0 and is rounded
		// to a whole number.
		switch (weightUnit) {
			case 0:
				return String.format("%.0f%s", weight_kg, unitStr);
			case 1: {
				return String.format("%.0f%s", NavigationEngine.convertWeight(weight_kg, 0, weightUnit), unitStr);
			}
		}
		return "?";
	}
	
	public String formatArm(int armUnit, boolean addUnit) {
		return formatArm(arm_m, armUnit, addUnit);
	}
	
	public String formatWeight(int weightUnit, boolean addUnit) {
		return formatWeight(weight_kg, weightUnit, addUnit);
	}

	@Override
	public String toString() {
		return arm_m + " m, " + weight_kg + " kg";
	}
}
