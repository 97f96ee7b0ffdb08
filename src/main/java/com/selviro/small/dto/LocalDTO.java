package com.selviro.small.dto;

import java.io.Serializable;

/**
 * 本地对象
 * 
 */
public class LocalDTO implements Serializable {
}
