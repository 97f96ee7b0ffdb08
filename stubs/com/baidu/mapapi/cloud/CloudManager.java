// Plain stand-in for a cloud place store: answers the registered listener with the places a caller set with setTestPois, those within the radius for a nearby search.
package com.baidu.mapapi.cloud;

import java.util.ArrayList;
import java.util.List;

public class CloudManager {

	private static final CloudManager instance = new CloudManager();
	private static volatile List<CloudPoiInfo> testPois = new ArrayList<CloudPoiInfo>();

	private CloudListener listener;

	public static CloudManager getInstance() {
		return instance;
	}

	/** The places the store holds from now on. */
	public static void setTestPois(List<CloudPoiInfo> pois) {
		testPois = new ArrayList<CloudPoiInfo>(pois);
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	/** The stand-in's places carry no region, so all of them are answered. */
	public void localSearch(LocalSearchInfo info) {
		answer(new ArrayList<CloudPoiInfo>(testPois));
	}

	public void nearbySearch(NearbySearchInfo info) {
		String[] lngLat = info.location.split(",");
		double lng = Double.parseDouble(lngLat[0]);
		double lat = Double.parseDouble(lngLat[1]);
		List<CloudPoiInfo> found = new ArrayList<CloudPoiInfo>();
		for (CloudPoiInfo poi : testPois) {
			if (metres(lat, lng, poi.latitude, poi.longitude) <= info.radius) {
				found.add(poi);
			}
		}
		answer(found);
	}

	private void answer(List<CloudPoiInfo> pois) {
		CloudSearchResult result = new CloudSearchResult();
		result.poiList = pois;
		listener.onGetSearchResult(result, 0);
	}

	/** Great-circle distance on a sphere of the Earth's mean radius. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
