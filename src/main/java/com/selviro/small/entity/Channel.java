package com.selviro.small.entity;

/**
 * 酒文化频道
 */
public class Channel {
}
