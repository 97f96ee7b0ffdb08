// Plain stand-in for a marker on a map renderer: image, position and the extras the app attaches.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final BitmapDescriptor icon;
	private final LatLng position;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		icon = options.icon;
		position = options.position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
