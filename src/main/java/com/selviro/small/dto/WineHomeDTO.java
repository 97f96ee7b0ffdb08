/*
 * Home page reply for wine culture: a carousel list held in index and a channel list held in
 * channel. Both are read-only and sit on top of the MessageDTO reply fields.
 */
package com.selviro.small.dto;

import com.selviro.small.entity.Channel;

import java.util.List;

/**
 * 酒文化首页:轮播与频道
 */
public class WineHomeDTO extends MessageDTO {
	/** 轮播 */
	private List<WineCarouselDTO> index;
	/** 频道 */
	private List<Channel> channel;

	public List<WineCarouselDTO> getIndex() {
		return index;
	}

	public List<Channel> getChannel() {
		return channel;
	}
}
