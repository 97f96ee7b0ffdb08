/*
 * Backs an essay image grid of bitmaps that adds an add tile while fewer than nine are present.
 * Photo cells show their bitmap with a visible delete icon, and the add tile shows ico_add_img
 * with the delete icon hidden. Only the delete icon carries a position tag and the caller's
 * listener.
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

public class EssayGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> gallerylist;

	private View.OnClickListener listener;

	public EssayGalleryAdapter(Context context, List<Bitmap> gallerylist, View.OnClickListener listener) {
		this.context = context;
		this.gallerylist = gallerylist;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1 cell, 1 to 8 bitmaps give size + 1, and 9 or more give
		// size. With 8 bitmaps there are 9 cells and the last one is the add tile. With 9 bitmaps
		// there are 9 photos and no add tile.
		return gallerylist == null ? 1 : gallerylist.size() == 0 ? 1 : gallerylist.size() < 9 ? gallerylist.size() + 1 : gallerylist.size();
	}

	@Override
	public Bitmap getItem(int position) {
		// Positions past the list, such as the add tile, return null.
		return gallerylist == null ? null : gallerylist.size() == 0 ? null : gallerylist.size() > position ? gallerylist.get(position) : null;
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
		// The delete icon's tag is its position, so the listener can find which bitmap the tap
		// refers to. The image view itself gets no listener here.
		viewHolder.img_del.setTag(position);
		viewHolder.img_del.setOnClickListener(listener);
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
