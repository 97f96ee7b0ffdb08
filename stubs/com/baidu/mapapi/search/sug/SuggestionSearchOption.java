// Plain stand-in for a place suggestion service's query: the typed keyword (the city is not used by the stand-in).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String keyword;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		return this;
	}
}
