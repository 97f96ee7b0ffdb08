/*
 * Lets the user choose an address and returns it to the caller with result code RESULT_ADDRESS
 * under the "address" extra. The address is either a saved address of the signed-in user, tapped
 * in the list, or typed text confirmed with the title-bar button. Saved addresses are loaded once
 * in initData by LocalAdressUtils.findAll using the stored user's id.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.SelAddressAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.LocalAdressEntity;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.utils.LocalAdressUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelAddressActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.lv_new_address)
	private ListView lv_new_address;
	private View head;
	private List<LocalAdressEntity> data;
	SelAddressAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sel_address);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}
	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.where_address_text);
		ll_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.config_text);
		iv_title_right.setVisibility(View.GONE);
		data = new ArrayList<LocalAdressEntity>();
		adapter=new SelAddressAdapter(this, data);
		head = LayoutInflater.from(this).inflate(R.layout.head_sel_address, null);
		// The header is added before setAdapter, so the ListView wraps the adapter and the header
		// takes position 0; getItem on parent.getAdapter() then gives null for the header and the
		// matching entity for the rows below it.
		lv_new_address.addHeaderView(head);
		lv_new_address.setAdapter(adapter);
		init();
	}
	private void init() {
		UserDTO dto = SharePreferenceUser.readShareMember(this);
		ArrayList<LocalAdressEntity> dat = (ArrayList<LocalAdressEntity>) LocalAdressUtils
				.findAll(dto.getUsrid());
		// A null result leaves the list empty and only the header shows.
		if (dat != null) {
			LogUtils.e("dat.size" + dat.size());
			data.addAll(dat);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		lv_new_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LocalAdressEntity entity=(LocalAdressEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// Tapping the header row has no entity, so an empty address is returned.
				if(entity == null){
					intent.putExtra("address", "");
				}else{
					intent.putExtra("address", entity.getAddress());
				}
				setResult(RunActivityResult.RESULT_ADDRESS, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			configAdress();
			break;
		}
	}
	private void configAdress() {
		String address = et_address.getText().toString().trim();
		// An empty typed address shows a toast and keeps the screen open without setting a result.
		if (StringUtils.isEmpty(address)) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RunActivityResult.RESULT_ADDRESS, intent);
			finish();
		}
	}
}
