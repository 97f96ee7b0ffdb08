// Plain stand-in for a map renderer's map: draws nothing; keeps the markers, the camera and the listeners the app sets, and tells the camera listener of each change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus mapStatus);

		void onMapStatusChange(MapStatus mapStatus);

		void onMapStatusChangeFinish(MapStatus mapStatus);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private MapStatus mapStatus = new MapStatus(null, 0);
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(mapStatus);
			statusListener.onMapStatusChange(mapStatus);
			statusListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** The markers on the map now. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Stands in for a tap on the marker: the click listener's answer, false without one. */
	public boolean clickMarker(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}
}
