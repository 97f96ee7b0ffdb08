/*
 * Stores and reads a single first-login flag in the "selviro_small_shar" preferences: the write
 * method sets "isFrist" to true, and the read method returns false until that write has happened.
 */
package com.selviro.small.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    public static void WriteFristLogin(Context context){
        SharedPreferences  sp =  context.getSharedPreferences("selviro_small_shar", context.MODE_APPEND);
        sp.edit().putBoolean("isFrist",true).commit();
    }
    public static  boolean  readFristLogin(Context context){
        SharedPreferences  sp = context.getSharedPreferences("selviro_small_shar", context.MODE_APPEND);
        return sp.getBoolean("isFrist",false);
    }
}
