// Plain stand-in for a map renderer's screen projection: the stand-in has no extent on screen, so every point is the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return map.getMapStatus().target;
	}
}
