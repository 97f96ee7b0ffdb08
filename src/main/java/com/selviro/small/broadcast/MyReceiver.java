/*
 * Handles push broadcasts from the JPush SDK. Every received intent first goes through
 * printBundle. When the extras carry an extra string longer than 10 characters, printBundle parses
 * it as JSON into a JpushEntity and stamps it with the stored user's id if a user is saved. It
 * then clears all shown notifications, inserts the entity through JpushDBUtils and broadcasts
 * MESSAGE_RECEIVED_ACTION. After that, only for a notification-opened action and when
 * SystemUtils.isTopActivity returns false, onReceive starts MainActivity if MainActivity.isExist
 * is set, otherwise WelcomeActivity.
 */
package com.selviro.small.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.JpushEntity;
import com.selviro.small.utils.JpushDBUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.SystemUtils;

import java.lang.reflect.Type;

/**
 * 自己定义的一个广播接收器，作用是将用户的自定义消息保存到数据库
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.e("接收到了推送消息");
		//获取推送数据
		printBundle(context,bundle);
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtils.e("[MyReceiver] 用户点击打开了通知");
			if(!SystemUtils.isTopActivity(context)){
			Intent intent1=new Intent();  
			if(MainActivity.isExist){
				ComponentName cmp=new ComponentName("com.selviro.small","com.selviro.small.activity.MainActivity");  
            	intent1.setComponent(cmp);  
            	// A BroadcastReceiver's context is not an activity, so starting an activity from
            	// it needs FLAG_ACTIVITY_NEW_TASK.
            	intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            	context.startActivity(intent1);  
			}else{
            	ComponentName cmp=new ComponentName("com.selviro.small","com.selviro.small.activity.WelcomeActivity");  
                intent1.setComponent(cmp);  
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                context.startActivity(intent1);  
			}
		}
		}
	}

	// 解析推送的附加数据并保存到数据库
	private static void printBundle(Context context,Bundle bundle) {
		if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
			String extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtils.e("推送的数据为:"+extra);
			// Extras of 10 characters or fewer, or that are not a push entity's JSON, are ignored.
			if(!StringUtils.isEmpty(extra)&&extra.length()>10){
			Type type = new TypeToken<JpushEntity>(){}.getType();
			Gson gson = new Gson();
			JpushEntity j;
			try {
				j = gson.fromJson(extra,type);
			} catch (JsonSyntaxException e) {
				// On malformed JSON nothing is saved, no notifications are cleared and no
				// broadcast is sent.
				return;
			}
			UserDTO dto = SharePreferenceUser.readShareMember(context);
			// Without a stored user, the entity keeps whatever user id the JSON gave it.
			if(dto!=null)j.setUserId(dto.getUsrid());
			//全部通知清除
			JPushInterface.clearAllNotifications(context);
			//将获取的内容保存到数据库
			JpushDBUtils.insertWaste(j);
			// The broadcast is sent after the insert, so listeners that read the database find the
			// new entry.
			Intent intent = new Intent("com.selviro.small.MESSAGE_RECEIVED_ACTION");
			context.sendBroadcast(intent);
			}
		}
		
	}
}
