// Stand-in for the Baidu location SDK: receives each fix that LocationClient hands on from Android's LocationManager.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
