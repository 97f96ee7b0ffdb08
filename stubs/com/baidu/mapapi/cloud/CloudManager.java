// Plain stand-in for a cloud place store: holds the places its owner (the app's backend, here the replacement server) puts in it, and answers the registered listener with them, those within the radius for a nearby search.
package com.baidu.mapapi.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudManager {

	private static final CloudManager instance = new CloudManager();
	private static final Map<Object, CloudPoiInfo> pois = new LinkedHashMap<Object, CloudPoiInfo>();

	private CloudListener listener;

	public static CloudManager getInstance() {
		return instance;
	}

	/** The store's own side, for its owner: the place kept under the key from now on; null takes it out. */
	public static synchronized void putPoi(Object key, CloudPoiInfo poi) {
		if (poi == null) {
			pois.remove(key);
		} else {
			pois.put(key, poi);
		}
	}

	private static synchronized List<CloudPoiInfo> pois() {
		return new ArrayList<CloudPoiInfo>(pois.values());
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	/** Lets go of the listener; a search after this answers no one until init is called again. */
	public void destroy() {
		listener = null;
	}

	/** The stand-in's places carry no region, so all of them are answered. */
	public void localSearch(LocalSearchInfo info) {
		answer(pois());
	}

	public void nearbySearch(NearbySearchInfo info) {
		String[] lngLat = info.location.split(",");
		double lng = Double.parseDouble(lngLat[0]);
		double lat = Double.parseDouble(lngLat[1]);
		List<CloudPoiInfo> found = new ArrayList<CloudPoiInfo>();
		for (CloudPoiInfo poi : pois()) {
			if (metres(lat, lng, poi.latitude, poi.longitude) <= info.radius) {
				found.add(poi);
			}
		}
		answer(found);
	}
	private void answer(List<CloudPoiInfo> pois) {
		CloudSearchResult result = new CloudSearchResult();
		result.poiList = pois;
		if (listener != null) {
			listener.onGetSearchResult(result, 0);
		}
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
