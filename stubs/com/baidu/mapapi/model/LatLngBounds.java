// Plain stand-in for a map renderer's bounds; the app only makes its builder.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public static class Builder {
	}
}
