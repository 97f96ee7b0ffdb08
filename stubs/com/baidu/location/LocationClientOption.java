// Plain stand-in for a location device's settings: the stand-in has no GPS, scan interval or coordinate choice, so they change nothing.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}
}
