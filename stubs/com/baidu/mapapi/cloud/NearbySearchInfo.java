// Plain stand-in for a cloud place store's query around a point: location is "longitude,latitude", radius in metres.
package com.baidu.mapapi.cloud;

public class NearbySearchInfo {

	public String ak;
	public int geoTableId;
	public int radius;
	public String location;
}
