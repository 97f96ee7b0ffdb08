/*
 * Shows rows for wines to be identified, each with a year field, a search button and two
 * alternative layouts, and passes user actions to a MyClickListener set by the caller. getView
 * reuses row views through a tagged ViewHolder. rend binds the year text, the listeners and which
 * layout is visible, and getView then attaches the item-click listeners. Each inner listener
 * captures the row position (and, for search, the year) at bind time and does nothing while no
 * MyClickListener is set.
 */
package com.selviro.small.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.base.ArrayListAdapter;
import com.selviro.small.dto.SelectWineDTO;
import com.selviro.small.utils.ToastTool;

import java.util.ArrayList;

public class SelectDiscrenAdapter extends ArrayListAdapter<SelectWineDTO> {

	private Context context;
	/**
	 * Null until setMyClickClickListener is called; every row listener reads it at click time, so
	 * setting it later also takes effect on rows that are already bound.
	 */
	private MyClickListener clickListener = null;

	public SelectDiscrenAdapter(Activity activity,
			ArrayList<SelectWineDTO> data) {
		super(activity);
		context = activity;
		mList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_discern, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		rend(viewHolder, position);
		// Three views of the row share the item-click callback; new listener objects on each bind
		// keep the position current for recycled views.
		viewHolder.win_ll.setOnClickListener(new ItemOnClickListener(position));
		viewHolder.my_wine_en_name_tv.setOnClickListener(new ItemOnClickListener(position));
		viewHolder.my_wine_china_name_tv.setOnClickListener(new ItemOnClickListener(position));
		return convertView;
	}

	private void rend(ViewHolder viewHolder, int position) {
		if (mList.get(position) != null) {

		}
		/**显示年份*/
		viewHolder.select_year_rl.setOnClickListener(new MyYeayClickListener(position));
		viewHolder.select_year_et.setOnClickListener(new MyYeayClickListener(position));
		// The year field is rewritten every time and left blank when the item has no year, so a
		// recycled row never shows another item's year.
		if (!TextUtils.isEmpty(mList.get(position).getYear())) {
			viewHolder.select_year_et.setText(mList.get(position).getYear());
		} else {
			viewHolder.select_year_et.setText("");
		}
		/**实现搜索功能*/
		viewHolder.select_wine_btn.setOnClickListener(new SubmitOnClickListener(mList.get(position).getYear(),position));
		/**所属视图显示*/
		if (!mList.get(position).isSetGoneType()) {
			viewHolder.my_wine_one_ll.setVisibility(View.GONE);
			viewHolder.my_wine_two_ll.setVisibility(View.VISIBLE);
		} else {
			viewHolder.my_wine_one_ll.setVisibility(View.VISIBLE);
			viewHolder.my_wine_two_ll.setVisibility(View.GONE);
		}
	}

		/**
		 * Reports taps on the row's content with the position captured when the row was bound.
		 */
		private class ItemOnClickListener implements View.OnClickListener {
			int position;

			public ItemOnClickListener(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.itemOnClick(position);
				}
			}
		}

	/*********************************************************** 点击查询 ***********************************************************/

	private class SubmitOnClickListener implements View.OnClickListener {
		String mYear;
		int position;

		public SubmitOnClickListener(String year, int position) {
			this.position = position;
			this.mYear = year;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// An empty captured year shows a toast asking the user to pick a time, and no
				// search is sent.
				if (TextUtils.isEmpty(mYear)) {
					ToastTool.showNormalShort("请选择时间");
				} else {
					clickListener.searchWine(mYear, position);
				}
			}
		}
	}
	/*********************************************************** 时间选择 *********************************************************/

	private class MyYeayClickListener implements View.OnClickListener {
		int position;
		
		public MyYeayClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.getYear(position);
			}
		}
	}

	/**按钮点击的回调方法*/
	public interface MyClickListener {
		void getYear(int position);
		void searchWine(String mYear,int position);
		void itemOnClick(int position);
	}
	/**
	 * Replaces any earlier listener; passing null makes every row tap do nothing.
	 */
	public void setMyClickClickListener(MyClickListener listener) {
		clickListener = listener;
	}

	private class ViewHolder {
		/**输入年份*/
		@ViewInject(R.id.select_year_et)
		public EditText select_year_et;
		/**选取年份*/
		@ViewInject(R.id.select_year_rl)
		public RelativeLayout select_year_rl;
		/**查询功能*/
		@ViewInject(R.id.select_wine_btn)
		public Button select_wine_btn;
		/**搜索到*/
		@ViewInject(R.id.my_wine_one_ll)
		public LinearLayout my_wine_one_ll;
		@ViewInject(R.id.my_wine_two_ll)
		public LinearLayout my_wine_two_ll;
		@ViewInject(R.id.win_ll)
		public LinearLayout win_ll;
		
		/**搜索到的酒*/
		@ViewInject(R.id.my_wine_en_name_tv)
		public TextView my_wine_en_name_tv;
		@ViewInject(R.id.my_wine_china_name_tv)
		public TextView my_wine_china_name_tv;
		
		@SuppressWarnings("unused")
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
