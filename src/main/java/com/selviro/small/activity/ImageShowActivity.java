/*
 * Shows a swipeable set of images, whose URLs come in the "data" extra, starting at the page given
 * by the "position" extra. A tap on the save icon takes the current page's bitmap and opens
 * ImageSaveUtils' popup with `handler`. Message 1 from that popup starts SaveFileRunnable on a
 * worker thread. The thread writes a JPEG, asks the media scanner to index it, and passes the
 * result text through the shared `message` field to messageHandler, which shows it as a toast on
 * the main thread.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.selviro.small.R;
import com.selviro.small.utils.ActivityCollectorUtils;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.ImageSaveUtils;
import com.selviro.small.view.ZoomImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageShowActivity extends FragmentActivity {


	private List<String> imgList;
	private ViewPager mViewPager;
	private ImageView iv_save_img;
	/**
	 * One slot per URL, filled as the pager builds pages, so destroyItem and the save tap can find
	 * a page's view by index. Allocated only when "data" is present.
	 */
	private ImageView[] mImageViews;
	private int position=0;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ActivityCollectorUtils.addActivity(this);
		setContentView(R.layout.vp);
		imgList = new ArrayList<String>();
		Intent intent = getIntent();
		// Without "data" the list stays empty and the pager has no pages.
		if(intent.hasExtra("data")){
			ArrayList<String> listBitmap = (ArrayList<String>) intent.getSerializableExtra("data");
			imgList.addAll(listBitmap);
			mImageViews = new ImageView[imgList.size()];
		}
		if (intent.hasExtra("position")){
			position = intent.getIntExtra("position",0);

		}
		

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		iv_save_img = (ImageView) findViewById(R.id.iv_save_img);
		iv_save_img.setOnClickListener(listener);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageView = new ZoomImageView(ImageShowActivity.this);
				DownLoadImageView.showImageViewNotError(ImageShowActivity.this,imageView,R.mipmap.ico_default_banner,imgList.get(position));
				container.addView(imageView);
				mImageViews[position] = imageView;
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				container.removeView(mImageViews[position]);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return imgList.size();
			}
		});

		mViewPager.setCurrentItem(position);
	}


	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					if(bitmap!=null){
						new Thread(new SaveFileRunnable(bitmap)).start();
					}

					break;
			}
		}
	};

	// 保存文件到指定路径
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if(!dirFile.exists()){
			// mkdir creates only the last directory, so its parent must already exist.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Quality 80 on a 0–100 scale. close runs in finally even if compress throws. The
			// scanner broadcast below is reached only after a successful write.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}

		// 通知图库更新
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ALBUM_PATH+fileName)));
	}

	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, followed by the date and the time to the second. Two saves
		// within the same second get the same name, and the later file replaces the earlier one.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i = mViewPager.getCurrentItem();
			// A page still showing a drawable that is not a bitmap can't be saved, so the tap is
			// ignored.
			if (!(mImageViews[i].getDrawable() instanceof BitmapDrawable)) return;
			bitmap =  ((BitmapDrawable)mImageViews[i].getDrawable()).getBitmap();
			if(bitmap!=null){
				ImageSaveUtils.showPopwindow(ImageShowActivity.this,handler);
			}
		}
	};



	private static final String ALBUM_PATH = "/sdcard/small/";
	class SaveFileRunnable implements Runnable{

		private Bitmap bitmap;

		public SaveFileRunnable(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			String fileName = getPhotoFileName();
			try {
				saveFile(bitmap,fileName);
				message = "图片成功保存"+ALBUM_PATH+fileName+"文件夹";
			} catch (IOException e) {
				message = "图片保存失败";
			}
			// message is set before this send, so the toast on the main thread shows this run's
			// text.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	}

	private String message;

	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ImageShowActivity.this,message,Toast.LENGTH_SHORT).show();
		}
	};
}
