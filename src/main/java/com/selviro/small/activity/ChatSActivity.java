/*
 * Holds one static method whose body is empty.
 */
package com.selviro.small.activity;

public class ChatSActivity
{
	public static void testChat()
	{
	}
}
