// Stand-in for the Baidu location SDK: the options the app sets; LocationClient here asks every provider without a minimum interval, so none of them changes anything.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Battery_Saving }

	public void setLocationMode(LocationMode mode) {}

	public void setCoorType(String coorType) {}

	public void setScanSpan(int span) {}

	public void setIsNeedAddress(boolean need) {}

	public void setOpenGps(boolean open) {}

	public void setLocationNotify(boolean notify) {}

	public void setIgnoreKillProcess(boolean ignore) {}
}
