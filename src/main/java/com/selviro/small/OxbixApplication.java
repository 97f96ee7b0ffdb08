/*
 * Process-wide start-up object. On start it stores itself in a static field, registers the crash
 * handler, opens the local database and copies the bundled banner image into app-private storage,
 * so that sharing has a file path. Other code reaches the instance through getApplication, and
 * reaches the database and the image path through the static fields, which hold values only once
 * onCreate has run. The two maps are plain holders that other code fills and reads through the
 * getters and setters.
 */
package com.selviro.small;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.list.Contact;
import com.selviro.small.log.manager.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class OxbixApplication extends Application {

	/**
	 * Set in onCreate; it is null until the framework calls onCreate.
	 */
	private static OxbixApplication application;

	/** 本地数据库（推送消息、定位地址） */
	public static DbUtils mDbUtils;

	/** 分享时带的图片：启动时把应用自带的默认图写到 files 目录 */
	public static String TEST_IMAGE;

	/** 好友，按用户名 */
	private Map<String, UserDTO> userList;
	/** 通讯录联系人，按名字 */
	private Map<String, Contact> contactList;

	public static OxbixApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getApplication returns this instance during the steps that follow.
		application = this;
		LogManager.getManager(this).registerCrashHandler();
		mDbUtils = DbUtils.create(this);
		initImagePath();
	}

	private void initImagePath() {
		// The file is rewritten on each start. If copying throws, TEST_IMAGE is not assigned.
		File file = new File(getFilesDir(), "share_image.png");
		InputStream in = getResources().openRawResource(R.mipmap.ico_default_banner);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream;
			// only the len bytes actually read are written.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			TEST_IMAGE = file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e("分享图片保存失败" + e);
		} finally {
			// Errors while closing are ignored. out is still null if opening the file threw.
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public Map<String, UserDTO> getUserList() {
		return userList;
	}

	public void setUserList(Map<String, UserDTO> userList) {
		this.userList = userList;
	}

	public Map<String, Contact> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, Contact> contactList) {
		this.contactList = contactList;
	}
}
