// Plain stand-in for a reverse geocoding service's query (the place to name); the stand-in answers what a caller set, so the query is not kept.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	public ReverseGeoCodeOption location(LatLng location) {
		return this;
	}
}
