/*
 * Shows a gallery of images given as strings, one item_title_gallery cell per entry, and loads
 * each image into its cell with xUtils BitmapUtils.display.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.selviro.small.R;

import java.util.List;

public class GalleryBitmapAdapter extends BaseAdapter {
	private Context context;
	private List<String> gallerylist;

	public GalleryBitmapAdapter(Context context, List<String> gallerylist) {
		this.context = context;
		this.gallerylist = gallerylist;
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero cells, so getView only sees positions within the
		// list.
		if (gallerylist == null) {
			return 0;
		} else if (gallerylist.size() == 0) {
			return 0;
		} else {
			return gallerylist.size();
		}
	}

	@Override
	public String getItem(int position) {
		// The null and empty checks return null before get is reached.
		if (gallerylist == null) {
			return null;
		} else if (gallerylist.size() == 0) {
			return null;
		} else {
			return gallerylist.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_title_gallery, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A new BitmapUtils is built for each cell that is bound. display then loads the image
		// named by the entry's string into the holder's ImageView.
		BitmapUtils bu = new BitmapUtils(context);
		bu.display(viewHolder.im, gallerylist.get(position));

		return view;
	}

	class ViewHolder {
		public ImageView im;

		public ViewHolder(View convertView) {
			im = (ImageView) convertView.findViewById(R.id.im_show_gallery);
		}
	}

}
