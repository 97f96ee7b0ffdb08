/*
 * Shows the user's friends sorted by the pinyin initial of their nicknames, with a letter index,
 * and lets the user tick some of them. The ticked friends go back to the caller through the static
 * Constant.friendList, with result code 208. Friend user names come from the FriendsIn cache if it
 * holds a list, or else from the Easemob contact list, which MyTask loads in the background and
 * also stores in the cache. getALLFrends joins the names and asks the server for user details.
 * UserSimple then removes anyone already in Constant.friendList and hands the rest to queryDatas,
 * which rebuilds friends and refreshes the adapter. The friends list is shared by the adapter, the
 * letter index and config.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Constant;
import com.selviro.small.OxbixApplication;
import com.selviro.small.R;
import com.selviro.small.adapter.MyMessageAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.list.CharacterParser;
import com.selviro.small.list.CollectionUtilsUser;
import com.selviro.small.list.MyLetterView;
import com.selviro.small.list.PinyinComparatorUser;
import com.selviro.small.list.SelectFriendAdapter;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 选择群成员
 * 
 */
public class GroupAddFriendActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_config)
	private TextView tv_config;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.list_friends)
	private ListView list_friends;
	@ViewInject(R.id.right_letter)
	private MyLetterView right_letter;
	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;
	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;

	OxBixNetEnginClient netEnginClient;

	/**
	 * Read from shared preferences in initData; its token is sent with the getUserSimple request.
	 */
	UserDTO userDto;

	private AlertDialog alertDialog;

	/**
	 * Created by the first queryDatas call and reused afterwards, so later loads only need
	 * notifyDataSetChanged.
	 */
	private SelectFriendAdapter userAdapter;

	/**
	 * The same list instance is handed to the adapter, so changes made here show up after
	 * notifyDataSetChanged; config reads each entry's isSel flag from it.
	 */
	List<UserDTO> friends;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparatorUser pinyinComparator;
	private MyMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_friend);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText(R.string.wine_friend_text);
		userDto = SharePreferenceUser.readShareMember(this);
		friends = new ArrayList<UserDTO>();
		pinyinComparator = new PinyinComparatorUser();
		characterParser = CharacterParser.getInstance();
		// 获取好友列表
		queryDatas(getUsers());
		right_letter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// A cached name list skips the background contact load.
		if (FriendsIn.getInstance().getFriendslist() != null) {
			getALLFrends(FriendsIn.getInstance().getFriendslist());
		} else {
			new MyTask().execute();
		}
	}

	private void queryDatas(List<UserDTO> lisr) {
		// Cleared first because filledDatas appends, so a second load would otherwise add every
		// row again.
		friends.clear();
		// 得到首字母和name的map
		OxbixApplication.getApplication().setUserList(
				CollectionUtilsUser.list2map(lisr));
		Map<String, UserDTO> users = OxbixApplication.getApplication()
				.getUserList();
		filledDatas(CollectionUtilsUser.map2list(users));
		if (userAdapter == null) {
			userAdapter = new SelectFriendAdapter(GroupAddFriendActivity.this,
					friends);
			list_friends.setAdapter(userAdapter);
		} else {
			userAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		tv_config.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_is_all_ck:
			// The checkbox flips first, and its new state is then passed to the adapter's reFresh.
			cb_is_ck.setChecked(!cb_is_ck.isChecked());
			userAdapter.reFresh(cb_is_ck.isChecked());
			break;

		case R.id.tv_config:
			config();
			break;

		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	// 提交选中的列表。将选中的friendList保存起来
	private void config() {
		// Cleared first so that it holds only the current selection, not entries from an earlier
		// visit.
		Constant.friendList.clear();
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				if (friends.get(i).isSel()) {
					Constant.friendList.add(friends.get(i));
				}
			}
		}
		// No Intent is attached; the caller reads the selection from Constant.friendList.
		setResult(208);
		finish();
	}

	private void filledDatas(List<UserDTO> users) {
		for (UserDTO sortModel : users) {
			String pinyin = characterParser.getSelling(StringUtils.isEmpty(sortModel.getNickName()) ? "#" : sortModel.getNickName());
			// An empty nickname is read as "#", so getSelling returns at least one character for
			// substring. A result starting with a letter files under that letter, e.g. "zhangsan"
			// gives "Z"; anything else, e.g. "3com", files under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			friends.add(sortModel);
		}
		// Sorting covers the whole list after the append, so rows already present are placed again
		// too.
		Collections.sort(friends, pinyinComparator);
	}

	/**
	 * 获取指定好友
	 */
	private List<UserDTO> getUsers() {
		List<UserDTO> list = new ArrayList<UserDTO>();
		return list;
	}

	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// getPositionForSection returns -1 when no row carries that letter, and then the list
			// does not scroll.
			int position = userAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				list_friends.setSelection(position);
			}
		}
	}

	/**
	 * Created on the main thread, so a failure posted from doInBackground shows its toast on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(GroupAddFriendActivity.this, "获取好友列表失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class MyTask extends AsyncTask<String, String, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.e("开始加载数据");
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// The cache is updated only when the contact list loads; an exception or a null list
			// returns null and leaves the cache unchanged.
			try {
				List<String> usernames = EMContactManager.getInstance()
						.getContactUserNames();
				if (usernames != null) {
					LogUtils.e("加载中" + usernames.size());
					FriendsIn.getInstance().setFriendslist(usernames);
					return usernames;
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String> s) {
			super.onPostExecute(s);
			LogUtils.e("加载成功");
			// A null result reaches getALLFrends, which returns at once without any request or
			// message.
			getALLFrends(s);
		}
	}

	// 获取全部好友
	private void getALLFrends(List<String> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Joins the names with commas and cuts the trailing comma: ["a","b"] becomes "a,b," and
		// then "a,b".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i) + ",");
		}
		String userNames = sb.toString();
		if (userNames.endsWith(",")) {
			userNames = userNames.substring(0, userNames.length() - 1);
		}
		// Reached only if every name is empty; for example, [""] becomes "," and then "", which
		// shows the no-friends toast.
		if (StringUtils.isEmpty(userNames)) {
			Toast.makeText(this, R.string.isnot_friend_text,
					Toast.LENGTH_SHORT).show();
		} else {
			Type type = new TypeToken<MessageDTO<UserDTO>>() {
			}.getType();
			netEnginClient.getUserSimple(userDto.getToken(), "", "", userNames,
					new SelviroRequestCallBack(new UserSimple(), type));
		}
	}

	// 获取群用户回调
	class UserSimple extends DefaultCallBackListener<UserDTO> {
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog,
					GroupAddFriendActivity.this, netEnginClient,
					R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE: // 返回成功
					List<UserDTO> userList = (ArrayList<UserDTO>) dto.getList();
					// Removes users who are already selected by matching usrid. j counts down so
					// that removing an entry does not shift the ones still to be checked; for
					// example, ids [5,7,9] with 7 already selected leave [5,9].
					for (int i = 0; i < Constant.friendList.size(); i++) {
						for (int j = userList.size() - 1; j >= 0; j--) {// 从后往前取
							if (Constant.friendList.get(i).getUsrid() == userList
									.get(j).getUsrid()) {
								userList.remove(j);
							}
						}
					}
					// The filtered server list replaces the current rows.
					queryDatas(userList);
					break;
				case TOKEN: // token过期
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					// Unlike the other cases, this opens LoginActivity, while this screen stays
					// open underneath.
					startActivity(intentL);
					break;
				case PSWDERROR: // 密码错误
					Toast.makeText(GroupAddFriendActivity.this,
							R.string.return_pswd_error_error,
							Toast.LENGTH_SHORT).show();
					break;
				case FAIL: // 返回失败
					Toast.makeText(GroupAddFriendActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR: // 验证码错误
					Toast.makeText(GroupAddFriendActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST: // 用户不存在
					Toast.makeText(GroupAddFriendActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST: // 用户存在
					Toast.makeText(GroupAddFriendActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(GroupAddFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// Failure only closes the dialog; the list keeps what it already showed.
			alertDialog.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RunActivityResult.REQUEST_ADD_FRIEND:
			// After a friend has been added, the contacts are reloaded from Easemob, which also
			// refreshes the FriendsIn cache.
			if (resultCode == RunActivityResult.RESULT_ADD_FRIEND) {
				new MyTask().execute();
			}
			break;

		default:
			break;
		}
	}
}
