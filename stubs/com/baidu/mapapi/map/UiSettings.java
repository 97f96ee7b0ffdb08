// Plain stand-in for a map renderer's gesture settings; the app only fetches them.
package com.baidu.mapapi.map;

public class UiSettings {
}
