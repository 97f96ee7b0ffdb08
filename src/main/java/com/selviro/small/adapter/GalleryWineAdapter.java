/*
 * Feeds a list of WineCarouselDTO entries to an AdapterView. Each row is an inflated
 * item_title_gallery layout whose image view shows the entry's img through DownLoadImageView, with
 * a default banner as placeholder. getView and getItemId fold any position past the end back into
 * the list by modulo. For example, position 7 of a three-entry list gives 7 % 3 = 1, so entry 1 is
 * shown.
 */
package com.selviro.small.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selviro.small.R;
import com.selviro.small.dto.WineCarouselDTO;
import com.selviro.small.utils.DownLoadImageView;

import java.util.List;

public class GalleryWineAdapter extends BaseAdapter {
	private Context context;
	private List<WineCarouselDTO> gallerylist;

	public GalleryWineAdapter(Context context, List<WineCarouselDTO> gallerylist) {
		this.context = context;
		this.gallerylist = gallerylist;
	}

	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		if (gallerylist == null || gallerylist.size() == 0) {
			return 0;
		}
		return gallerylist.size();
	}

	@Override
	public WineCarouselDTO getItem(int position) {
		return gallerylist != null && gallerylist.size() != 0 && position >= gallerylist.size() ? null : gallerylist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return gallerylist == null || gallerylist.size() == 0 ? position : position >= gallerylist.size() ? position % gallerylist.size() : position;
	}

	class ViewHolder {
		public ImageView im;

		public ViewHolder(View v){
			im = (ImageView) v.findViewById(R.id.im_show_gallery);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(gallerylist != null && gallerylist.size() != 0){
			if (position >= gallerylist.size()) {
				position = position % gallerylist.size();
			}
		}

		ViewHolder viewHolder = null;
		// A recycled row hands back the holder stored in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.item_title_gallery, null);
			viewHolder =new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DownLoadImageView.showImageViewNotError(context,viewHolder.im, R.mipmap.ico_default_banner,gallerylist.get(position).getImg());
		return convertView;
	}

}
