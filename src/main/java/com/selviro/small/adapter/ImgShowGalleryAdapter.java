/*
 * Pages through a list of image URLs, each page an item_net_img_show layout with a ZdpImageView
 * and a save button. getCount caps the pages at nine, so twelve URLs give nine pages. On each
 * bind, rend registers a one-time layout listener that hands the screen width to the image view.
 * It also tags the save button with that image view and loads the URL through DownLoadImageView.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selviro.small.R;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.view.ZdpImageView;

import java.util.List;

public class ImgShowGalleryAdapter extends BaseAdapter {
	private Activity context;
	private List<String> gallerylist;
	View.OnClickListener listener;
	public ImgShowGalleryAdapter(Activity context, List<String> gallerylist,View.OnClickListener listener) {
		this.listener = listener;
		this.context = context;
		this.gallerylist = gallerylist;
	}

	@Override
	public int getCount() {
		if (gallerylist != null && gallerylist.size() != 0) {

            //数量限制为9张
            if (gallerylist.size() > 9){
                return 9;
            }else{
                return gallerylist.size();
            }
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return gallerylist == null || gallerylist.size() == 0 ? null : gallerylist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ZdpImageView im;
		public ImageView iv_save_img;

		public ViewHolder(View v){
			im = (ZdpImageView) v.findViewById(R.id.im_show_gallery);
			iv_save_img = (ImageView) v.findViewById(R.id.iv_save_img);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A holder is stored in the tag on first inflation and read back for recycled pages.
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.item_net_img_show, null);
			viewHolder =new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		rend(position,viewHolder);

		return convertView;
	}

	private void rend(int position,ViewHolder viewHolder) {
		//关键: 监听屏幕大小，获取到屏幕的宽
		viewHolder.im.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						viewHolder.im.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						Rect frame = new Rect();

						context.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);

						WindowManager wm = context.getWindowManager();
						// The width comes from the default display of the activity's window
						// manager, so it is the full screen width rather than the view's own
						// width.
						int screen_W = wm.getDefaultDisplay().getWidth();

						int screen_H = wm.getDefaultDisplay().getHeight();

						int statusBarHeight = frame.top;

						viewHolder.im.setScreen_W(screen_W);

					}
				});

		// The save button's tag holds the image view, so the shared listener can reach the
		// displayed image.
		viewHolder.iv_save_img.setTag(viewHolder.im);
		viewHolder.iv_save_img.setOnClickListener(listener);

		// A null URL is not passed on; showImageView is called instead with the default banner
		// resource.
		if(gallerylist.get(position)!=null){
			DownLoadImageView.showImageViewNotError(context,viewHolder.im, R.mipmap.ico_default_banner, gallerylist.get(position));
		}else{
			DownLoadImageView.showImageView(context,viewHolder.im, R.mipmap.ico_default_banner, "");
		}
	}

}
