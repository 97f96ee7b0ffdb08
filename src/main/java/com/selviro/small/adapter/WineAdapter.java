/*
 * Each item draws a row of two images side by side, taking their sizes, drawables and tags from
 * the item's fields. getView reuses row views through a holder in the view tag, then sets layout
 * params, image resources and tags for both images on every call. Both images share the listener
 * passed in, which can tell them apart by the string tag resolved from the item's tag resource
 * ids.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.base.ArrayListAdapter;
import com.selviro.small.entity.WineImageEntity;

public class WineAdapter extends ArrayListAdapter<WineImageEntity> {

    private View.OnClickListener mListener;

    public WineAdapter(Activity c, View.OnClickListener listener) {
        super(c);
        mListener = listener;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        @ViewInject(R.id.image1)
        ImageView image1;
        @ViewInject(R.id.image2)
        ImageView image2;

        public ViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_wine, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        WineImageEntity item = mList.get(position);

        // New layout params on every bind give each row its own item's width and height instead of
        // a size left by a recycled view.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(item.width1, item.height1);
        holder.image1.setLayoutParams(param1);
        holder.image1.setImageResource(item.imageId1);
        // The tag is the text of a string resource, resolved through the context, so the click
        // listener can compare it as a string.
        holder.image1.setTag(mContext.getString(item.tagId1));

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(item.width2, item.height2);
        // The second image gets a 15-pixel gap from the first, since LayoutParams margins are
        // measured in pixels.
        param2.leftMargin = 15;
        holder.image2.setLayoutParams(param2);
        holder.image2.setImageResource(item.imageId2);
        holder.image2.setTag(mContext.getString(item.tagId2));

        // With no listener nothing is attached; because the listener is fixed for the whole
        // adapter, a recycled view never holds a different one.
        if (mListener != null) {
            holder.image1.setOnClickListener(mListener);
            holder.image2.setOnClickListener(mListener);
        }

        return v;
    }
}
