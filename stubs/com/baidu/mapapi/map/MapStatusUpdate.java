// Plain stand-in for a map renderer's camera change: a whole new camera, or a new centre at the same zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return new MapStatus(status.target != null ? status.target : current.target, status.zoom);
		}
		return new MapStatus(target, current.zoom);
	}
}
