// Plain stand-in for a geocoding service: answers the registered listener with the results a caller set with the static setters, or "not found" without one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private static volatile GeoCodeResult testGeoCodeResult;
	private static volatile ReverseGeoCodeResult testReverseGeoCodeResult;

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** The answer to every address query from now on; null for "not found". */
	public static void setTestGeoCodeResult(GeoCodeResult result) {
		testGeoCodeResult = result;
	}

	/** The answer to every place query from now on; null for "not found". */
	public static void setTestReverseGeoCodeResult(ReverseGeoCodeResult result) {
		testReverseGeoCodeResult = result;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Lets go of the listener; a query after this answers no one. */
	public void destroy() {
		listener = null;
	}

	public void geocode(GeoCodeOption option) {
		GeoCodeResult result = testGeoCodeResult;
		if (result == null) {
			result = new GeoCodeResult(null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		if (listener != null) {
			listener.onGetGeoCodeResult(result);
		}
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		ReverseGeoCodeResult result = testReverseGeoCodeResult;
		if (result == null) {
			result = new ReverseGeoCodeResult(null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		if (listener != null) {
			listener.onGetReverseGeoCodeResult(result);
		}
	}
}
