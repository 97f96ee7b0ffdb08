package com.selviro.small.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的基本消息
 * 
 * Every reply carries returnCode, read through ReturnCodeType.getType. A list reply fills list and
 * next (whether another page follows); a reply with a single value fills data. The subclasses add
 * their own fields to the same JSON object.
 */
public class MessageDTO<T> implements Serializable {
	/** 返回码 见ReturnCodeType */
	private int returnCode;
	/** 是否还有下一页 */
	private boolean next;
	/** 列表数据 */
	private List<T> list;
	/** 单个返回值 */
	private T data;

	public int getReturnCode() {
		return returnCode;
	}

	public boolean getNext() {
		return next;
	}

	public List<T> getList() {
		return list;
	}

	public T getData() {
		return data;
	}
}
