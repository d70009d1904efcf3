/*
 * Holds one measured value together with its reference value and display texts.
 */
package valdator.commons.statistic;

public class PerformanceValueHolder {
	public String detail;
	public String title;
	public String unit;

	public double performanceValue;
	public double performanceReferenceValue;

	public double getPerformanceValuePercent() {
		// Example: value 50 against reference 200 gives 25.0; a zero reference yields infinity or
		// NaN.
		return (100.0 / performanceReferenceValue) * performanceValue;
	}
}
