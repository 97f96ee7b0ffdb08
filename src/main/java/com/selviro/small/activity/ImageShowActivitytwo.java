/*
 * Shows a list of image path strings, passed in the launching intent, in a swipeable gallery that
 * opens at a chosen index and closes when any item is tapped. The listener handed to the adapter
 * takes the tapped page's loaded bitmap and opens a save/share popup built by ImageSaveUtils,
 * which is given the handler. When that handler gets message 1, the last taken bitmap is written
 * as a JPEG into a fixed album folder on a worker thread. The worker then stores a result text in
 * a field and signals a second handler, which shows it as a toast.
 */
package com.selviro.small.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.ImgShowGalleryAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.utils.ImageSaveUtils;
import com.selviro.small.view.UGallery;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageShowActivitytwo extends BaseAdapterActivity implements View.OnClickListener {

	@ViewInject(R.id.ugl_img_show)
	private UGallery ugl_img_show;		//相册控件
	private List<String> imgList;		//存储图片列表
	private ImgShowGalleryAdapter adapter;
	private ProgressDialog myDialog = null;
	
	/**
	 * Index of the image to show first; it stays 0 when the intent has no "position" extra.
	 */
	private int position = 0;
	
	/**
	 * Bitmap from the most recently tapped page; each tap replaces it, and the handler saves
	 * whatever it holds when message 1 arrives.
	 */
	Bitmap bitmap;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_img_show);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		imgList = new ArrayList<String>();
		Intent intent = getIntent();
		if(intent.hasExtra("data")){
			List<String> listBitmap = (ArrayList<String>)intent.getSerializableExtra("data");
			imgList.addAll(listBitmap);
			
		}
		
		
		if(intent.hasExtra("position")){
			position = getIntent().getIntExtra("position", 0);
		}
		adapter=new ImgShowGalleryAdapter(this, imgList,listener);
		ugl_img_show.setAdapter(adapter);
		// An index past the end is skipped, e.g. position 5 with 3 images, so the gallery stays on
		// its first item.
		if(position<imgList.size()){
			//选中图片
			ugl_img_show.setSelection(position);
		}
	}
	
	private View.OnClickListener listener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the page's ImageView; until its image has loaded as a
			// BitmapDrawable there is nothing to save.
			ImageView iv = (ImageView)v.getTag();
			if (!(iv.getDrawable() instanceof BitmapDrawable)) return;
			bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
			
			
			if(bitmap!=null){
				// 显示popwindow图片下载与分享
				ImageSaveUtils.showPopwindow(ImageShowActivitytwo.this, handler);
			}
		}
	}; 
	
	@Override
	public void setListener() {
		// Tapping any gallery item closes the screen.
		ugl_img_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();
			}
		});
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message code 1 is the only one acted on here; any other code is ignored.
			switch (msg.what) {
			case 1:
				// The JPEG encode and file write run on a new thread, and the runnable keeps its
				// own reference, so a later tap cannot change which bitmap this save writes.
				if(bitmap!=null){
					//保存图片
					new Thread(new SaveFileRunnable(bitmap)).start();
				}

				break;

			default:
				break;
			}
		};
	};
	class SaveFileRunnable implements Runnable{

    	private Bitmap bitmap;
    	public SaveFileRunnable(Bitmap bitmap){
    		this.bitmap=bitmap;
    	}
		@Override
		public void run() {
			
			try {
				saveFile(bitmap, getPhotoFileName());
				message = "图片保存成功";
			} catch (IOException e) {
				message = "图片保存失败";
			}
			// The result text is set before the signal is sent, so the toast on the UI thread
			// reads the text for this save.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
    	
    }
	/**
	 * Absolute folder that every saved image is written into.
	 */
	private static final String ALBUM_PATH = "/sdcard/small/";  
	private String message;
    private Handler messageHandler = new Handler() {    
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(ImageShowActivitytwo.this, message, Toast.LENGTH_SHORT).show();
        }
    };
	public void saveFile(Bitmap bm, String fileName) throws IOException {  
        File dirFile = new File(ALBUM_PATH);  
        // mkdir creates only the last folder level; if it fails, opening the file throws
        // IOException, which the caller reports as a failed save.
        if(!dirFile.exists()){  
            dirFile.mkdir();  
        }  
        File myCaptureFile = new File(ALBUM_PATH + fileName);  
        // The stream is closed in finally even when compress or flush throws, so the file handle
        // is released on failure too.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
        try {
            // Quality 80 on the 0 to 100 JPEG scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);  
            bos.flush();  
        } finally {
            bos.close();  
        }
    }  
	
	private static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The name is IMG_, then 8 date digits, an underscore and 6 time digits. Two saves within
        // the same second get the same name, and the second overwrites the first file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }  
}
