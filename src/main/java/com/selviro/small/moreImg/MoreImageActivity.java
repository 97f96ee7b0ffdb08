/*
 * Lists every image in external storage, newest modified first, in a grid and lets the user tick
 * up to Constant.more of them. The ticks live in MyAdapter's static list, which the adapter reads
 * to draw check boxes and the caller reads after the result. The done button returns result code
 * 209; the title's back area finishes without a result.
 */
package com.selviro.small.moreImg;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.selviro.small.Constant;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册多选图片：最多 Constant.more 张，完成时选中的路径留在 MyAdapter.mSelectedImage，
 * 结果码 209（另把第一张的 Uri 放进返回数据）
 */
public class MoreImageActivity extends BaseAdapterActivity {

	@ViewInject(R.id.gv_more_img)
	private GridView gv_more_img;
	@ViewInject(R.id.btn_more_img_done)
	private Button btn_more_img_done;

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_img_grid);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// 调用方每次都把整个列表加进去，所以每次打开从空选择开始
		MyAdapter.mSelectedImage.clear();
		List<String> images = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// If the query gives no cursor the grid stays empty and the counter shows 0.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new MyAdapter(this, images);
		gv_more_img.setAdapter(adapter);
		showCount();
	}

	@Override
	public void setListener() {
	}

	@OnItemClick(R.id.gv_more_img)
	public void imageClick(AdapterView<?> parent, View view, int position, long id) {
		String path = adapter.getItem(position);
		// Unticking is always allowed; only additions are limited. For example, with Constant.more
		// = 3 and three ticked, a fourth tap shows the toast and changes nothing.
		if (MyAdapter.mSelectedImage.contains(path)) {
			MyAdapter.mSelectedImage.remove(path);
		} else if (MyAdapter.mSelectedImage.size() < Constant.more) {
			MyAdapter.mSelectedImage.add(path);
		} else {
			Toast.makeText(this, "最多选择" + Constant.more + "张图片", Toast.LENGTH_SHORT).show();
		}
		// Redraws the cells so every check box follows the updated selection.
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		btn_more_img_done.setText("完成(" + MyAdapter.mSelectedImage.size() + "/" + Constant.more + ")");
	}

	@OnClick(R.id.btn_more_img_done)
	private void doneClick(View v) {
		Intent data = new Intent();
		// With nothing ticked the result is still 209, but the returned intent carries no Uri.
		if (MyAdapter.mSelectedImage.size() > 0) {
			data.setData(Uri.fromFile(new File(MyAdapter.mSelectedImage.get(0))));
		}
		setResult(209, data);
		finish();
	}

	@OnClick(R.id.ll_title_left)
	private void backClick(View v) {
		// No setResult here, so the caller receives RESULT_CANCELED, while the static selection
		// keeps whatever was ticked.
		finish();
	}
}
