/*
 * Lets the user pick friends from an alphabetically grouped list and returns the choice to the
 * caller. Friend user names come from a cached singleton or, if there is none, from the chat
 * contact manager on a background task. The names are joined into one comma-separated string and
 * sent to the server, whose reply becomes UserDTOs. queryDatas rebuilds the friends list from
 * those users, sorts it by pinyin first letter and refreshes the adapter, while the letter bar on
 * the right jumps the list to a section. Confirming copies the checked users into the static
 * Constant.friendList and finishes with result 208.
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

public class SelectFriendActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.tv_config)
	private TextView tv_config;
	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;
	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;
	private MyMessageAdapter adapter;
	@ViewInject(R.id.list_friends)
	private ListView list_friends;
	private SelectFriendAdapter userAdapter;
	@ViewInject(R.id.right_letter)
	private MyLetterView right_letter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	private PinyinComparatorUser pinyinComparator;
	/**
	 * Backs the adapter. queryDatas clears and refills this same list object instead of assigning
	 * a new one, so the adapter built with it sees each refresh.
	 */
	List<UserDTO> friends;
	OxBixNetEnginClient netEnginClient;
	UserDTO userDto;
	private AlertDialog alertDialog;
	/**
	 * Lets the background task report a failed contact load on the main thread; only what == 1 is
	 * handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(SelectFriendActivity.this, "获取好友列表失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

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
		((TextView) findViewById(R.id.title_tv)).setText(R.string.wine_friend_text);
		userDto = SharePreferenceUser.readShareMember(this);
		friends = new ArrayList<UserDTO>();
		pinyinComparator = new PinyinComparatorUser();
		characterParser = CharacterParser.getInstance();
		// getUsers returns an empty list, so this call only creates the adapter over an empty
		// friends list before any data arrives; later calls just refresh it.
		queryDatas(getUsers());
		right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// A friend list cached by an earlier load is reused; the chat server is asked only when
		// there is none.
		if (FriendsIn.getInstance().getFriendslist() != null) {
			getALLFrends(FriendsIn.getInstance().getFriendslist());
		} else {
			new MyTask().execute();
		}
	}

	private void queryDatas(List<UserDTO> lisr) {
		friends.clear();
		// The users are stored in the application-wide user map and then read back as a list, so
		// the list shown is built from that map.
		OxbixApplication.getApplication().setUserList(CollectionUtilsUser.list2map(lisr));
		Map<String, UserDTO> users = OxbixApplication.getApplication().getUserList();
		filledDatas(CollectionUtilsUser.map2list(users));
		if (userAdapter == null) {
			userAdapter = new SelectFriendAdapter(SelectFriendActivity.this, friends);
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
			// Toggles the select-all box and passes its new state to the adapter.
			cb_is_ck.setChecked(!cb_is_ck.isChecked());
			userAdapter.reFresh(cb_is_ck.isChecked());
			break;
		case R.id.tv_config:
			config();
			break;
		case R.id.ll_title_left:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	private void config() {
		// The static list is cleared first so that it holds only the users checked at this
		// confirm.
		Constant.friendList.clear();
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				if (friends.get(i).isSel()) {
					Constant.friendList.add(friends.get(i));
				}
			}
		}

		setResult(208);
		finish();
	}

	/**
	 * 为ListView填充数据
	 */
	private void filledDatas(List<UserDTO> users) {
		// Each user gets a sort letter from the first character of its nickname's pinyin,
		// uppercased: a first letter 'l' gives 'L', while a digit or any other non-letter gives
		// '#'. Users are appended to friends, and the whole list is then sorted.
		for (UserDTO sortModel : users) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringUtils.isEmpty(sortModel.getNickName()) ? "#" : sortModel.getNickName());
			// An empty nickname is read as "#", so getSelling returns at least one character for
			// substring.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			friends.add(sortModel);
		}

		// 根据a-z进行排序源数据
		Collections.sort(friends, pinyinComparator);

	}

	private List<UserDTO> getUsers() {
		List<UserDTO> list = new ArrayList<UserDTO>();
		return list;
	}

	/**
	 * 获取所有好友
	 */
	private void getALLFrends(List<String> list) {
		// Null or empty input ends here with no request, including the null that MyTask passes
		// after a failed load.
		if (list == null || list.size() == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i) + ",");
		}
		String userNames = sb.toString();
		// Every name was followed by a comma, so the last comma is cut: ["a", "b"] builds "a,b,"
		// and becomes "a,b". A list of empty names such as [""] ends as an empty string and gets
		// the no-friends toast.
		if (userNames.endsWith(",")) {
			userNames = userNames.substring(0, userNames.length() - 1);
		}
		if (StringUtils.isEmpty(userNames)) {
			Toast.makeText(this, R.string.isnot_friend_text, Toast.LENGTH_SHORT).show();
		} else {
			Type type = new TypeToken<MessageDTO<UserDTO>>() {
			}.getType();
			// The token comes from the stored member read in initData; UserSimple receives the
			// reply parsed as MessageDTO<UserDTO>.
			netEnginClient.getUserSimple(userDto.getToken(), "", "", userNames, new SelviroRequestCallBack(new UserSimple(), type));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RunActivityResult.REQUEST_ADD_FRIEND:
			// Contacts are reloaded from the chat server only for REQUEST_ADD_FRIEND answered with
			// RESULT_ADD_FRIEND.
			if (resultCode == RunActivityResult.RESULT_ADD_FRIEND) {
				new MyTask().execute();
			}
			break;
		}
	}

	class UserSimple extends DefaultCallBackListener<UserDTO> {

		@Override
		public void onStart() {
			// Shows a loading dialog on alertDialog; both onSuccess and onFailure cancel it.
			DialogAdapter.createDialog(alertDialog, SelectFriendActivity.this, netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO<?>) {
				MessageDTO<UserDTO> dto = (MessageDTO<UserDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:// 成功
					ArrayList<UserDTO> userList = (ArrayList<UserDTO>) dto.getList();
					// Users already in Constant.friendList from an earlier confirm are matched by
					// usrid and marked selected, so earlier picks show as checked.
					for (int i = 0; i < Constant.friendList.size(); i++) {
						for (int j = 0; j < userList.size(); j++) {
							if (Constant.friendList.get(i).getUsrid()==userList.get(j).getUsrid()) {
								userList.get(j).setIsSel(true);
							}
						}
					}
					queryDatas(userList);
					break;
				case TOKEN:// 登录超时
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					// An expired token opens LoginActivity, and this screen is not finished.
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case PSWDERROR:
					Toast.makeText(SelectFriendActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(SelectFriendActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(SelectFriendActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(SelectFriendActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(SelectFriendActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(SelectFriendActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}

		@Override
		public void onFailure(Exception ex) {
			// On failure only the dialog is closed; no message is shown.
			alertDialog.cancel();
		}
	}

	private class MyTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.e("开始加载数据");
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				// Runs off the main thread. The names are cached in FriendsIn so that later
				// openings skip this call.
				List<String> usernames = EMContactManager.getInstance().getContactUserNames();
				if (usernames != null) {
					LogUtils.e("加载中" + usernames.size());
					FriendsIn.getInstance().setFriendslist(usernames);
					return usernames;
				}
			} catch (Exception e) {
				// Toasts need the main thread, so the failure goes through the handler; a null
				// result without an exception shows no message.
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
			// Runs on the main thread with either the names or null.
			getALLFrends(s);
		}

	}

	/**
	 * 设置右侧字母栏触摸监听
	 *
	 */
	private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The first character of the touched letter is mapped to the adapter position of its
			// section. A result of -1 means no friend is in that section, and the list stays where
			// it is.
			int position = userAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				list_friends.setSelection(position);
			}
		}
	}
}
