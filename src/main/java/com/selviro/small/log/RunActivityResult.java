/*
 * Defines integer codes in two bands. Each REQUEST_ code from 102 to 106 has a RESULT_ code
 * exactly 100 higher with the same suffix, for example REQUEST_TIME 104 and RESULT_TIME 204.
 * RESULT_CONTENT 101 has no REQUEST_ partner.
 */
package com.selviro.small.log;

/**
 * Activity Result CODE
 */
public class RunActivityResult {
	public static final int RESULT_CONTENT = 101;
	public static final int REQUEST_ADDRESS = 102;
	public static final int REQUEST_CONTACT = 103;
	public static final int REQUEST_TIME = 104;
	public static final int REQUEST_ADD_FRIEND = 105;
	public static final int REQUEST_ALTER_GROUP = 106;
	public static final int RESULT_ADDRESS = 202;
	public static final int RESULT_CONTACT = 203;
	public static final int RESULT_TIME = 204;
	public static final int RESULT_ADD_FRIEND = 205;
	public static final int RESULT_ALTER_GROUP = 206;
}
