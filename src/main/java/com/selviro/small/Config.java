package com.selviro.small;

/**
 * 服务器地址配置
 * 
 * The server root is a setting (system property selviro.server), by default the replacement server
 * on this machine.
 */
public class Config {
	/** 服务器根地址 */
	public static final String URL_ROOT = System.getProperty("selviro.server", "http://127.0.0.1:8086");
	/** 文章页面地址,后接文章ID */
	public static final String WINE_URL = URL_ROOT + "/article/page/";
}
