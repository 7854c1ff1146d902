/*
 * Lets a view report its metering usage type and service, and accept an exit path.
 */
package flipboard.util;

public interface MeterView {
	public MeteringHelper$MeteringViewUsageType getViewType();
	public String getService();
	public void setExitPath(MeteringHelper$ExitPath exitPath);
}
