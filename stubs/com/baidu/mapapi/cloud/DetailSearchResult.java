// Plain stand-in for a cloud place store's answer about one place.
package com.baidu.mapapi.cloud;

public class DetailSearchResult {

	public int status;
	public CloudPoiInfo poiInfo;
}
