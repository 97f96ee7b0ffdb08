/*
 * Shows the signed-in member's chat contacts as a letter-sorted checklist and hands the ticked
 * ones back to the caller through the static Constant.friendList. Contact user names come from the
 * FriendsIn cache or, when that is empty, from MyTask, which reads them from the chat contact
 * manager in the background and fills the cache. getALLFrends joins the names with commas and asks
 * the server for their profiles. UserSimple drops users already held in FriendsIn's user list and
 * passes the rest to queryDatas, which stores them in the application's user map, assigns sort
 * letters, sorts and refreshes the single adapter. The side letter bar scrolls the list to a
 * section, and confirming returns result code 208.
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

public class SelectGroupFriendActivity extends BaseAdapterActivity
		implements View.OnClickListener {

	@ViewInject(R.id.right_letter)
	private MyLetterView right_letter;
	@ViewInject(R.id.list_friends)
	private ListView list_friends;

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.tv_config)
	private TextView tv_config;

	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;

	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;

	/**
	 * 分类ListView的适配器
	 */
	private SelectFriendAdapter userAdapter;

	/**
	 * 中文转拼音帮助类
	 */
	private CharacterParser characterParser;

	private MyMessageAdapter adapter;

	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;

	List<UserDTO> friends;

	/**
	 * 根据拼音排序ListView
	 */
	private PinyinComparatorUser pinyinComparator;
	UserDTO userDto;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so MyTask's background catch can post message 1 here to show its toast safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;

			switch (what) {

			case 1:
				Toast.makeText(SelectGroupFriendActivity.this, "获取好友列表失败",
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so it is already in place when
		// that call proceeds.
		setContentView(R.layout.activity_select_friend);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 绑定控件
	 */
	@Override
	public void findViewByID() {

		ViewUtils.inject(this);

	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

		// Created empty here; UserSimple hands it to DialogAdapter when a request starts and
		// cancels it on success or failure.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.wine_friend_text);

		// The stored member's token authorises the profile request in getALLFrends.
		userDto = SharePreferenceUser.readShareMember(this);

		friends = new ArrayList<UserDTO>();

		// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparatorUser();
		characterParser = CharacterParser.getInstance();

		// getUsers yields an empty list, so this first call attaches the adapter to the
		// still-empty friends list; every later queryDatas call only notifies it.
		queryDatas(getUsers());

		// 设置右侧触摸监听
		right_letter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// A cached name list skips the chat server; only when the cache is null does MyTask load
		// and cache the names.
		if (FriendsIn.getInstance().getFriendslist() != null) {
			getALLFrends(FriendsIn.getInstance().getFriendslist());
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * The adapter keeps a reference to friends, so the list is cleared and refilled in place
	 * rather than replaced. The given users first replace the application's user map, and the list
	 * is rebuilt from that map.
	 */
	private void queryDatas(List<UserDTO> lisr) {
		friends.clear();
		OxbixApplication.getApplication().setUserList(
				CollectionUtilsUser.list2map(lisr));
		Map<String, UserDTO> users = OxbixApplication.getApplication()
				.getUserList();

		filledDatas(CollectionUtilsUser.map2list(users));

		if (userAdapter == null) {
			userAdapter = new SelectFriendAdapter(this, friends);
			list_friends.setAdapter(userAdapter);
		} else {
			userAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 一些listener设定
	 */
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		tv_config.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ll_is_all_ck:
			// The tap lands on the row, not the box, so the box is toggled by hand and its new
			// state is applied to every row through reFresh.
			cb_is_ck.setChecked(!cb_is_ck.isChecked());

			userAdapter.reFresh(cb_is_ck.isChecked());
			break;
		case R.id.tv_config:
			config();
			break;

		case R.id.ll_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void config() {
		// Cleared first so picks from an earlier visit never carry over; only rows whose isSel
		// flag is set are copied.
		Constant.friendList.clear();
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				if (friends.get(i).isSel()) {
					Constant.friendList.add(friends.get(i));
				}
			}
		}
		// The caller tells this result apart by code 208 and then reads Constant.friendList.
		setResult(208);
		finish();
	}

	/**
	 * Appends each user to friends with a sort letter taken from the pinyin of the nickname, then
	 * sorts the whole list.
	 */
	private void filledDatas(List<UserDTO> users) {

		for (UserDTO sortModel : users) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringUtils.isEmpty(sortModel.getNickName()) ? "#" : sortModel.getNickName());
			// For example, a pinyin of "zhangsan" gives "Z"; any first character outside A to Z,
			// such as the "#" used for an empty nickname, lands in the "#" group.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			friends.add(sortModel);
		}

		// 根据a-z进行排序
		Collections.sort(friends, pinyinComparator);
	}

	/**
	 * Always returns a new empty list.
	 */
	private List<UserDTO> getUsers() {
		List<UserDTO> list = new ArrayList<UserDTO>();
		return list;
	}

	private void getALLFrends(List<String> list) {
		// A null or empty name list ends here, with no request and no toast.
		if (list == null || list.size() == 0)
			return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// For names a and b the buffer reads "a,b," and the trailing comma is cut to give
			// "a,b".
			sb.append(list.get(i) + ",");
		}
		String friend = sb.toString();
		if (friend.endsWith(","))
			friend = friend.substring(0, friend.length() - 1);
		// Reached only when every name is empty: a list holding one empty name gives "," and then
		// "", which shows the no-friends toast.
		if (StringUtils.isEmpty(friend)) {
			Toast.makeText(SelectGroupFriendActivity.this,
					R.string.isnot_friend_text, Toast.LENGTH_SHORT).show();
		} else {
			// The anonymous TypeToken subclass keeps the generic type MessageDTO<UserDTO> so the
			// callback can parse the reply into it.
			Type type = new TypeToken<MessageDTO<UserDTO>>() {
			}.getType();
			netEnginClient.getUserSimple(userDto.getToken(), "", "", friend,
					new SelviroRequestCallBack(new UserSimple(), type));
		}
	}

	/**
	 * Handles the profile reply; it runs the loading dialog and, on success, fills the list.
	 */
	class UserSimple extends DefaultCallBackListener<UserDTO> {

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog,
					SelectGroupFriendActivity.this, netEnginClient,
					R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// A null reply fails this test, so the dialog closes and nothing else happens.
			if (rp instanceof MessageDTO) {
				MessageDTO<UserDTO> dto = (MessageDTO<UserDTO>) rp;
				ReturnCodeType type = ReturnCodeType
						.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Each pass compares a server user with every user held in FriendsIn's user
					// list by usrid and removes any match before the list is shown.
					List<UserDTO> userList = dto.getList();
					// 去掉已在列表中的用户
					for (int i = 0; i < FriendsIn.getInstance()
							.getUserDtoList().size(); i++) {
						for (int j = 0; j < userList.size(); j++) {
							if (FriendsIn.getInstance().getUserDtoList().get(i)
									.getUsrid() == userList.get(j).getUsrid()) {
								userList.remove(j);
							}
						}
					}

					queryDatas(userList);
					break;
				// An expired token opens the login screen; this screen is not finished.
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case PSWDERROR:
					Toast.makeText(SelectGroupFriendActivity.this,
							R.string.return_pswd_error_error,
							Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(SelectGroupFriendActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR:
					Toast.makeText(SelectGroupFriendActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST:
					Toast.makeText(SelectGroupFriendActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST:
					Toast.makeText(SelectGroupFriendActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				// Any return code without its own case is shown raw in the toast.
				default:
					Toast.makeText(SelectGroupFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A network failure only closes the dialog; the list keeps what it showed before.
			alertDialog.cancel();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// REQUEST_ADD_FRIEND returning RESULT_ADD_FRIEND reloads contacts from the chat server,
		// skipping the FriendsIn cache and refreshing it.
		case RunActivityResult.REQUEST_ADD_FRIEND:
			if (resultCode == RunActivityResult.RESULT_ADD_FRIEND) {
				new MyTask().execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads contact user names off the main thread and passes them to getALLFrends on the main
	 * thread.
	 */
	private class MyTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.e("开始加载数据");
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				List<String> usernames = EMContactManager.getInstance()
						.getContactUserNames();
				if (usernames != null) {
					LogUtils.e("加载中" + usernames.size());
					// Caching the names lets later visits skip this task, until logout clears the
					// cache.
					FriendsIn.getInstance().setFriendslist(usernames);
					return usernames;
				}
			} catch (Exception ex) {
				// Toasts cannot be shown from the background thread, so the error goes to the
				// handler; the task then returns null, and getALLFrends returns early on null.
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
			// A null result, from an error or a missing name list, sends no request.
			getALLFrends(s);
		}
	}

	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The adapter maps the touched letter to the first row of its section; -1 means no
			// such section, and the list does not move.
			int position = userAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				list_friends.setSelection(position);
			}

		}

	}

}
