// Plain stand-in for a map renderer's view options: the stand-in draws no controls, so they change nothing.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}
}
