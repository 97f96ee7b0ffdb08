package com.selviro.small;

import com.selviro.small.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间共享的数据
 */
public class Constant {
	/** 选中的好友,选择好友页面写入,调用页面读取 */
	public static List<UserDTO> friendList = new ArrayList<UserDTO>();
	/** 图片选择页面还可选的张数(最多9张) */
	public static int more = 9;
}
