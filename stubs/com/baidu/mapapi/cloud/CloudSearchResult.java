// Plain stand-in for a cloud place store's search answer: the places found.
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {

	public List<CloudPoiInfo> poiList;
}
