/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, writes a
 * text report to a timestamped file in a crash folder under the app's files directory. The report
 * holds the time, app version, device, thread name, the registered activities and the stack trace.
 * The crash is then passed on to the handler that was installed before. Each registration also
 * uploads every stored report, one request per file, and a file is deleted only when the server
 * answers with the success code. The activities registered and unregistered here are the ones
 * listed in the report.
 */
package com.selviro.small.log.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日志管理：记录打开的界面；程序崩溃时把崩溃信息（设备、版本、打开的界面、异常栈）写成文件，
 * 下次启动注册时用 uploadLogMessage 上传，上传成功后删除文件。
 */
public class LogManagerImpl implements ILogManager, Thread.UncaughtExceptionHandler {

	/** 崩溃日志目录（应用 files 目录下） */
	private static final String CRASH_DIR = "crash";

	private Context mContext;
	/**
	 * Kept in registration order. An activity added twice is listed twice, and remove takes out
	 * only its first occurrence, returning false when it is absent.
	 */
	private List<Activity> mActivities = new ArrayList<Activity>();
	/** 注册前的处理器，崩溃信息写完后交给它（系统的会结束进程） */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public LogManagerImpl(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public boolean registerActivity(Activity activity) {
		return mActivities.add(activity);
	}

	@Override
	public boolean unregisterActivity(Activity activity) {
		return mActivities.remove(activity);
	}

	/**
	 * Registering again keeps the first handed-on handler, so a crash is written once. The reports
	 * kept by earlier runs are uploaded now: a dying process cannot wait for the request.
	 */
	@Override
	public boolean registerCrashHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		// Runs on every call, also when this handler was already installed, so each call starts a
		// fresh request for every report still on disk.
		uploadCrashLogs();
		return true;
	}

	@Override
	public boolean unregisterCrashHandler() {
		// Undoes only its own installation: if another handler has replaced this one since,
		// nothing changes and false is returned.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			return false;
		}
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
		mDefaultHandler = null;
		return true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before handing on, because the handed-on handler may end the
		// process.
		saveCrashLog(thread, ex);
		// When no handler existed before registration, the crash goes no further than the report
		// file.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private File getCrashDir() {
		return new File(mContext.getFilesDir(), CRASH_DIR);
	}

	/**
	 * 崩溃信息写入 crash/crash-时间.log
	 */
	private void saveCrashLog(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// Uses the device's default time zone, while the file name below uses epoch milliseconds.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		sb.append("time=").append(time).append('\n');
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("package=").append(mContext.getPackageName()).append('\n');
		}
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread.getName()).append('\n');
		// Only activities still registered at the moment of the crash are listed, in registration
		// order.
		for (Activity activity : mActivities) {
			sb.append("activity=").append(activity.getClass().getName()).append('\n');
		}
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		sb.append(writer.toString());

		File dir = getCrashDir();
		// The result is ignored: if the folder cannot be created, the stream below throws and the
		// failure is only logged.
		dir.mkdirs();
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Encoded as UTF-8, the same charset readFile decodes with.
			out.write(sb.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtils.e("保存崩溃日志失败" + e);
		} finally {
			close(out);
		}
	}

	/**
	 * 上传保存的崩溃日志，每个文件一个请求
	 */
	private void uploadCrashLogs() {
		// Null when the crash folder does not exist yet (no crash recorded) or cannot be listed.
		File[] files = getCrashDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String log = readFile(file);
			// A file that cannot be read is skipped and stays on disk for the next registration.
			if (log == null) {
				continue;
			}
			Type type = new TypeToken<MessageDTO>() {
			}.getType();
			// Each request gets its own listener bound to its file, so a success deletes only that
			// report.
			new OxBixNetEnginClient().uploadLogMessage(log, new SelviroRequestCallBack(new UploadListener(file), type));
		}
	}

	private String readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtils.e("读取崩溃日志失败" + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Errors from close are swallowed; by then the data has already been read or written.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 上传成功才删除文件，失败的留到下次启动再传
	 */
	class UploadListener extends DefaultCallBackListener<String> {

		private File file;

		UploadListener(File file) {
			this.file = file;
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// Needs a non-null response whose return code maps to SUCCEE; any other answer, or a
			// failure that never reaches onSuccess, keeps the file.
			if (rp != null && ReturnCodeType.getType(rp.getReturnCode()) == ReturnCodeType.SUCCEE) {
				file.delete();
			}
		}
	}
}
