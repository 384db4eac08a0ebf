// Stand-in for the Baidu location SDK: one fix from Android's LocationManager, coordinates as the device gave them.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;

	BDLocation(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }

	/**
	 * This is the device's raw value, where Baidu's SDK converts it to the coordinate type set in
	 * the option.
	 */
	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }
}
