// Plain stand-in for a map renderer's description of something to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
