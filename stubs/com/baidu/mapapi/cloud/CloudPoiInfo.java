// Plain stand-in for a cloud place store's entry: title, position and the extra columns kept with it.
package com.baidu.mapapi.cloud;

import java.util.HashMap;
import java.util.Map;

public class CloudPoiInfo {

	public String title;
	public double latitude;
	public double longitude;
	public Map<String, Object> extras = new HashMap<String, Object>();
}
