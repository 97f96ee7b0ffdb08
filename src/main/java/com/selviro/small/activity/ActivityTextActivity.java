/*
 * Text editor screen: the incoming "content" extra fills the box, and the done button returns the
 * trimmed text under RESULT_CONTENT and closes the screen.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.log.RunActivityResult;

/**
 * 编辑活动内容：收到 "content"，完成时以 RESULT_CONTENT 把 "content" 交回
 */
public class ActivityTextActivity extends BaseAdapterActivity {

	@ViewInject(R.id.et_text_content)
	private EditText et_text_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_text);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// A missing extra gives null, which TextView shows as empty text.
		et_text_content.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void setListener() {
	}

	@OnClick(R.id.btn_text_done)
	private void doneClick(View v) {
		Intent intent = new Intent();
		// Trimmed, so input made only of spaces comes back as an empty string, not as null.
		intent.putExtra("content", et_text_content.getText().toString().trim());
		setResult(RunActivityResult.RESULT_CONTENT, intent);
		finish();
	}

	// 返回不带数据，调用方保留原内容
	@OnClick(R.id.ll_title_left)
	private void backClick(View v) {
		finish();
	}
}
