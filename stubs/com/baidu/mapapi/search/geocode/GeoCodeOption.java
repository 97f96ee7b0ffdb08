// Plain stand-in for a geocoding service's query (city and address); the stand-in answers what a caller set, so the query is not kept.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		return this;
	}
}
