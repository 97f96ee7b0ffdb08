// Plain stand-in for a cloud place store's listener.
package com.baidu.mapapi.cloud;

public interface CloudListener {

	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}
