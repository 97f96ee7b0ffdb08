package com.selviro.small.dto;

/**
 * 酒款详情的开瓶记录行(本地)
 */
public class WineInfoHasOpenDTO extends LocalDTO {
}
