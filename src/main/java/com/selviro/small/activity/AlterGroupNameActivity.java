/*
 * Lets the user rename a group and hands a changed name back to the activity that started it; the
 * field is filled from the "groupName" extra. On save the name is trimmed, and an empty result
 * shows a toast and keeps the screen open. A name equal to the original finishes without
 * setResult, so the caller receives RESULT_CANCELED. Any other name goes back in the "groupName"
 * extra with RESULT_ALTER_GROUP.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.utils.StringUtils;

public class AlterGroupNameActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alter_groupname);
		super.onCreate(savedInstanceState);
	}

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	OxBixNetEnginClient netEnginClient;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.et_nickName)
	private EditText et_nickName;
	private String groupName;
	private AlertDialog alertDialog;

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) this.findViewById(R.id.title_tv))
				.setText(R.string.alter_groupname_text);
		// The right side of the title bar shows the save text instead of its icon.
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.sava_text);
		Intent intent = getIntent();
		// Without the extra, groupName stays null and the field starts empty, so in sava any
		// non-empty name counts as changed.
		if (intent != null && intent.hasExtra("groupName")) {
			groupName = intent.getStringExtra("groupName");
			et_nickName.setText(groupName);
		}
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_right: // 保存
			sava();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void sava() {
		String nickName = et_nickName.getText().toString().trim();
		if (StringUtils.isEmpty(nickName)) {
			Toast.makeText(this, R.string.groupname_isnull_text,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (nickName.equals(groupName)) {
			finish();
		} else {
			// The returned name is already trimmed, so entering " Team " sends back "Team".
			Intent intent = new Intent();
			intent.putExtra("groupName", nickName);
			setResult(RunActivityResult.RESULT_ALTER_GROUP, intent);
			finish();
		}
	}
}
