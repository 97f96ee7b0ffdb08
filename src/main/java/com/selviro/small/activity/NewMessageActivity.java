/*
 * Shows the logged-in user's new-message list in an adapter that starts with an empty data list.
 * While setting up, it passes the user's id to JpushDBUtils.deleteSel. The title bar's back button
 * closes the screen. Tapping an item opens the profile of that item's author unless the author is
 * the logged-in user.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.MyMessageAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.EssayDTO;
import com.selviro.small.dto.NewMessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.JpushDBUtils;
import com.selviro.small.utils.SharePreferenceUser;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends BaseAdapterActivity implements View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;

	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	@ViewInject(R.id.lv_new_message)
	private ListView lv_new_message;

	private MyMessageAdapter adapter;

	private List<NewMessageDTO> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the views exist when findViewByID
		// injects the ViewInject fields.
		setContentView(R.layout.activity_new_message);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.message_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.clear_text);
		
		dataList=new ArrayList<NewMessageDTO>();
		// The adapter keeps this dataList instance, so any entries must be added to it in place
		// for them to show.
		adapter=new MyMessageAdapter(this, dataList,itsListener,false);
		lv_new_message.setAdapter(adapter);
		
		//获取登陆用户信息
		UserDTO userDto=SharePreferenceUser.readShareMember(this);
		JpushDBUtils.deleteSel(userDto.getUsrid());
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	View.OnClickListener itsListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each item view carries its EssayDTO as the tag; its usrid is compared with the
			// logged-in user's id.
			EssayDTO momentDto=(EssayDTO) v.getTag();
			UserDTO userDto=SharePreferenceUser.readShareMember(NewMessageActivity.this);
			Log.e("", "momentDto.getUsrid()"+momentDto.getUsrid()+"userDto.getUsrid()"+userDto.getUsrid());
			// The profile opens only for another user's item; tapping one of the user's own items
			// does nothing.
			if (momentDto.getUsrid()!=userDto.getUsrid()) {
				Intent intent=new Intent(NewMessageActivity.this, ItsInfoActivity.class);
				intent.putExtra("userID", momentDto.getUsrid());
				startActivity(intent);
			}
		}
	};
}
