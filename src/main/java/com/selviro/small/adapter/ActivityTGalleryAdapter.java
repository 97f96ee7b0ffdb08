/*
 * Backs a photo-picking grid of bitmaps with a trailing add tile. Positions inside gallerylist
 * show the bitmap with a visible delete icon, and the one extra position shows ico_add_img with
 * the delete icon hidden. Both the image and the delete icon carry their position as a tag and
 * share one listener, so the caller can tell which cell was tapped by reading the tag.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.selviro.small.R;

import java.util.List;

public class ActivityTGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> gallerylist;

	private View.OnClickListener listener;

	public ActivityTGalleryAdapter(Context context, List<Bitmap> gallerylist,
			View.OnClickListener listener) {
		this.context = context;
		this.gallerylist = gallerylist;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1 (the add tile alone). 1 to 8 bitmaps give size + 1, and 9
		// or more give size, which drops the add tile. With 3 bitmaps, positions 0 to 2 are photos
		// and position 3 is the add tile.
		return gallerylist == null ? 1 : gallerylist.size() == 0 ? 1
				: gallerylist.size() < 9 ? gallerylist.size() + 1 : gallerylist
						.size();
	}

	@Override
	public Bitmap getItem(int position) {
		// The add-tile position lies past the list and returns null, as do null and empty lists.
		return gallerylist == null ? null : gallerylist.size() == 0 ? null
				: gallerylist.size() > position ? gallerylist.get(position)
						: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_essay_gallery, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (position < gallerylist.size()) {
			@SuppressWarnings("unused")
			BitmapUtils bu = new BitmapUtils(context);
			viewHolder.im.setImageBitmap(gallerylist.get(position));
			viewHolder.img_del.setVisibility(View.VISIBLE);
		} else {
			viewHolder.im.setImageResource(R.mipmap.ico_add_img);
			viewHolder.img_del.setVisibility(View.INVISIBLE);
		}
		viewHolder.img_del.setTag(position);
		viewHolder.img_del.setOnClickListener(listener);
		viewHolder.im.setTag(position);
		viewHolder.im.setOnClickListener(listener);
		return view;
	}

	class ViewHolder {
		public ImageView im;
		public ImageView img_del;

		public ViewHolder(View convertView) {
			im = (ImageView) convertView.findViewById(R.id.im_show_gallery);
			img_del = (ImageView) convertView.findViewById(R.id.iv_del);
		}
	}

}
