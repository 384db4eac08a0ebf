// Stand-in for the SwitchLayout library: an activity that plays its own enter and exit animations.
package com.tandong.swichlayout;

public interface SwichLayoutInterFace {
	void setEnterSwichLayout();

	void setExitSwichLayout();
}
