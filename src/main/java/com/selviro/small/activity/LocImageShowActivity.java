/*
 * Shows a swipeable, zoomable gallery of the images passed as a list of path strings in the "data"
 * extra, opening on the page given by the "position" extra. Each page is created lazily by the
 * pager adapter and is also stored in mImageViews, so the save button can reach the bitmap on the
 * current page. The save flow runs in three steps: the click listener stores that bitmap in the
 * shared bitmap field and opens ImageSaveUtils' popup with handler, handler starts a worker thread
 * on what == 1, and the worker writes a JPEG and hands a result text to messageHandler for a
 * toast.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.selviro.small.R;
import com.selviro.small.utils.ActivityCollectorUtils;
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

/**
 * 本地图片展示类
 */
public class LocImageShowActivity extends FragmentActivity {
    private static final String ALBUM_PATH = "/sdcard/small/";
    private List<String> imgList;

    private ViewPager mViewPager;
    private int position = 0;

    private ImageView iv_save_img;
    /**
     * Sized to the image count in onCreate and filled slot by slot in instantiateItem, so an index
     * here matches a pager index; a slot stays null until its page has been created.
     */
    private ImageView[] mImageViews;
    Bitmap bitmap;

    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            int i = mViewPager.getCurrentItem();
            // The drawable is not a BitmapDrawable until BitmapUtils has finished loading, and
            // instanceof is false for null, so nothing happens for a page that is still loading.
            if (!(mImageViews[i].getDrawable() instanceof BitmapDrawable)) return;
            bitmap = ((BitmapDrawable) mImageViews[i].getDrawable()).getBitmap();
            if (bitmap != null) {
                ImageSaveUtils.showPopwindow(LocImageShowActivity.this, handler);
            }
        }
    };
    /**
     * Written by SaveFileRunnable on its worker thread just before it sends to messageHandler, and
     * read in messageHandler's handleMessage on the main thread.
     */
    private String message;
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(LocImageShowActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what == 1 starts a save; other messages from the popup are ignored.
                case 1:
                    if (bitmap != null) {
                        // The bitmap is handed to the runnable at this moment, so a later tap that
                        // replaces the field does not change the file being written.
                        new Thread(new SaveFileRunnable(bitmap)).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityCollectorUtils.addActivity(this);
        setContentView(R.layout.vp);
        imgList = new ArrayList<String>();
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            ArrayList<String> listBitmap = (ArrayList<String>) intent
                    .getSerializableExtra("data");
            imgList.addAll(listBitmap);
            // Array length equals the list size, so each adapter position from 0 to getCount() - 1
            // has a slot.
            mImageViews = new ImageView[imgList.size()];
        }
        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position", 0);
        }

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        iv_save_img = (ImageView) findViewById(R.id.iv_save_img);
        iv_save_img.setOnClickListener(listener);

        mViewPager.setAdapter(new PagerAdapter() {
            // 删除页卡
            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                // Only detaches the view; the array slot keeps its reference until instantiateItem
                // overwrites it.
                container.removeView(mImageViews[pos]);// 删除页卡
            }

            @Override
            public int getCount() {
                return imgList.size(); // 获取页卡数
            }

            // 这个方法用来实例化页卡
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView imageView = new ZoomImageView(LocImageShowActivity.this);
                BitmapUtils bu = new BitmapUtils(LocImageShowActivity.this);
                bu.display(imageView, imgList.get(position));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.MATCH_PARENT);
                container.addView(imageView, params);
                // Recorded so the save listener can look up the view by
                // mViewPager.getCurrentItem().
                mImageViews[position] = imageView;
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        mViewPager.setCurrentItem(position);
    }

    /**
     * 保存图片
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            // mkdir creates a single directory level, and its result is not checked; if the
            // directory is missing, the FileOutputStream below throws an IOException, which the
            // runnable reports as a failure.
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        try {
            // Quality 80 on the 0–100 JPEG scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            bos.close();
        }
    }

    class SaveFileRunnable implements Runnable {
        private Bitmap bitmap;

        public SaveFileRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                String fileName = getPhotoFileName();
                saveFile(bitmap, fileName);
                message = "图片成功保存" + ALBUM_PATH + fileName + "文件夹";
            } catch (IOException e) {
                message = "图片保存失败";
            }
            // The toast has to be shown from the main thread, so the worker only posts an empty
            // message and messageHandler reads the message field.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    }

    /**
     * 以当前时间作为照片文件名
     */
    private static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // 'IMG' is quoted as literal text, so a save at 14:05:09 gives IMG_<yyyyMMdd>_140509.jpg;
        // two saves within the same second get the same name, and the second overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
}
