// Plain stand-in for a place suggestion service: answers the registered listener with those of the places a caller set with setTestSuggestions whose key holds the keyword, or, when none does, with no list (the service's "not found").
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private static volatile List<SuggestionResult.SuggestionInfo> testSuggestions = new ArrayList<SuggestionResult.SuggestionInfo>();

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	/** The places the service knows from now on. */
	public static void setTestSuggestions(List<SuggestionResult.SuggestionInfo> suggestions) {
		testSuggestions = new ArrayList<SuggestionResult.SuggestionInfo>(suggestions);
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Lets go of the listener; a request after this answers no one. */
	public void destroy() {
		listener = null;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (SuggestionResult.SuggestionInfo info : testSuggestions) {
			if (info.key != null && info.key.contains(option.keyword)) {
				found.add(info);
			}
		}
		if (listener != null) {
			listener.onGetSuggestionResult(new SuggestionResult(found.isEmpty() ? null : found));
		}
	}
}
