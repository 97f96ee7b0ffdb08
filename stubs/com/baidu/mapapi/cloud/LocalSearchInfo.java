// Plain stand-in for a cloud place store's query by region.
package com.baidu.mapapi.cloud;

public class LocalSearchInfo {

	public String ak;
	public int geoTableId;
	public String tags;
	public String region;
}
