/*
 * Loads each image file listed by path on a background thread, scales it to 200 by 200 through
 * BitmapUtil, and appends the result and its path to caller-owned lists. After each success, a
 * message with what=1 goes to the handler so the UI can refresh. A file that fails to load is
 * skipped and nothing is added for it, so both lists keep the same order and length.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class BitmapThread extends Thread{
    private Handler handler;
    private List<String>bitmapURL;
    private List<String> bitmapPathes;
    private List<Bitmap> bitmapSmall;
    Activity activity;
    public BitmapThread( Activity activity, Handler handler, List<String>bitmapURL,List<Bitmap> bitmapSmall,List<String> bitmapPathes) {
        this.handler = handler;
        this.bitmapURL= bitmapURL;
        this.bitmapSmall=bitmapSmall;
        this.activity=activity;
        this.bitmapPathes=bitmapPathes;
    }

    @Override
    public void run() {
        super.run();
        Bitmap bitmap;
        // The lists are shared with the caller and filled from this thread while the handler's
        // side may read them.
        for (int i = 0; i <bitmapURL.size() ; i++) {
            try {
                bitmap=MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(new File(bitmapURL.get(i))));
                bitmapSmall.add(BitmapUtil.resizeBitmap(bitmap,200,200));
                bitmapPathes.add(bitmapURL.get(i));
                Message msg=new Message();
                msg.what=1;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }
}
