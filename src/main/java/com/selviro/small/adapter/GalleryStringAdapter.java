/*
 * Shows a gallery of image strings, each loaded by DownLoadImageView into an item_title_gallery
 * cell with ico_default_banner as its default image. getCount is the list size, while getItem and
 * getItemId use a modulo to fold positions past the end back into range.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selviro.small.R;
import com.selviro.small.utils.DownLoadImageView;

import java.util.List;

public class GalleryStringAdapter extends BaseAdapter {
	private Context context;
	private List<String> gallerylist;

	public GalleryStringAdapter(Context context, List<String> gallerylist) {
		this.context = context;
		this.gallerylist = gallerylist;
	}

	@Override
	public int getCount() {
		if (gallerylist == null) {
			return 0;
		} else if (gallerylist.size() == 0) {
			return 0;
		} else {
			return gallerylist.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// getItem returns a position index, not the string. With a null or empty list, the
		// position comes back unchanged.
		if (gallerylist == null) {
			return position;
		} else if (gallerylist.size() == 0) {
			return position;
		} else {
			if (position >= gallerylist.size()) {
				// With 3 entries, position 7 maps to 7 % 3 = 1, and positions 0 to 2 are returned
				// as they are.
				return position % gallerylist.size();
			} else {
				return position;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Follows the same folding as getItem, so an item's id and its item value are always
		// equal.
		if (gallerylist == null) {
			return position;
		} else if (gallerylist.size() == 0) {
			return position;
		} else {
			if (position >= gallerylist.size()) {
				return position % gallerylist.size();
			} else {
				return position;
			}
		}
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
		// Concatenating with an empty string hands the loader a String, and the banner mipmap is
		// passed as the default image.
		DownLoadImageView.showImageViewNotError(context, viewHolder.im,
				R.mipmap.ico_default_banner, "" + gallerylist.get(position));

		return view;
	}

	class ViewHolder {
		public ImageView im;

		public ViewHolder(View convertView) {
			im = (ImageView) convertView.findViewById(R.id.im_show_gallery);
		}
	}

}
