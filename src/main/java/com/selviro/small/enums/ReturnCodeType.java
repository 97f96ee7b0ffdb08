package com.selviro.small.enums;

/**
 * 服务器返回码(MessageDTO的returnCode)
 * 
 */
public enum ReturnCodeType {
	/**
	 * 操作失败 0
	 */
	FAIL(0),
	/**
	 * 成功 1
	 */
	SUCCEE(1),
	/**
	 * token失效,需要重新登录 2
	 */
	TOKEN(2),
	/**
	 * 密码错误 3
	 */
	PSWDERROR(3),
	/**
	 * 验证码错误 4
	 */
	RECOIDERROR(4),
	/**
	 * 不存在 5
	 */
	NOTEXIST(5),
	/**
	 * 已存在 6
	 */
	EXIST(6),
	/**
	 * 结束应用 7
	 */
	FINSH(7);

	private int code;

	private ReturnCodeType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Unknown codes give FAIL, so the result is never null. A reply without returnCode reads 0,
	 * which is FAIL too.
	 */
	public static ReturnCodeType getType(int code) {
		ReturnCodeType type = ReturnCodeType.FAIL;
		switch (code) {
		case 1:
			type = ReturnCodeType.SUCCEE;
			break;
		case 2:
			type = ReturnCodeType.TOKEN;
			break;
		case 3:
			type = ReturnCodeType.PSWDERROR;
			break;
		case 4:
			type = ReturnCodeType.RECOIDERROR;
			break;
		case 5:
			type = ReturnCodeType.NOTEXIST;
			break;
		case 6:
			type = ReturnCodeType.EXIST;
			break;
		case 7:
			type = ReturnCodeType.FINSH;
			break;
		default:
			break;
		}
		return type;
	}
}
