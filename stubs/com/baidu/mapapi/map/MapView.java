// Plain stand-in for a map renderer's view: draws nothing; its BaiduMap keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
