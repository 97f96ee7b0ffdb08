// Plain stand-in for a geocoding service's answer: where an address lies.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final LatLng location;

	public GeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
