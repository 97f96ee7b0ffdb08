/*
 * Shows the user's chat friends as a list grouped and sorted by the first letter of each
 * nickname's pinyin. Contact user names come either from the FriendsIn cache or from the Easemob
 * contact manager, loaded on a background AsyncTask. They are then sent as one comma-joined
 * request for user details. The UserSimple callback feeds the result to queryDatas, which rebuilds
 * the shared friends list behind the adapter. A broadcast receiver reloads the list when friends
 * change and refreshes the unread group-chat badge when new messages arrive.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.OxbixApplication;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.list.CharacterParser;
import com.selviro.small.list.CollectionUtilsUser;
import com.selviro.small.list.MyLetterView;
import com.selviro.small.list.PinyinComparatorUser;
import com.selviro.small.list.UserFriendAdapter;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyWineFriendActivity extends BaseAdapterActivity implements View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;

	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	@ViewInject(R.id.list_friends)
	private ListView list_friends;

	@ViewInject(R.id.rl_group_chat)
	private RelativeLayout rl_group_chat;

	@ViewInject(R.id.right_letter)
	private MyLetterView right_letter;

	@ViewInject(R.id.tv_new_message)
	private TextView tv_new_message;

	private CharacterParser characterParser;

	private PinyinComparatorUser pinyinComparator;

	private AlertDialog alertDialog;

	private UserFriendAdapter userAdapter;

	OxBixNetEnginClient netEnginClient;
	UserDTO userDto;

	List<UserDTO> friends;
	/** 读取好友失败后已重试的次数 */
	int taskRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate because the ViewInject fields are filled by
		// ViewUtils.inject in findViewByID and need these views to exist; the following
		// notifyDataSetChanged needs userAdapter, which is only created in queryDatas, called from
		// initData.
		setContentView(R.layout.activity_my_winefriend);
		super.onCreate(savedInstanceState);
		userAdapter.notifyDataSetChanged();

		// 注册一个广播，用于接收新消息的变化
		IntentFilter filter = new IntentFilter();
		// The two actions select the branches in receiver: new-message refreshes the badge, the
		// other reloads friends; the receiver is unregistered in onDestroy.
		filter.addAction("com.ycoco.small.ACTION_NEW_MSG");
		filter.addAction("com.ycoco.small.ACTION_FRIENDS_CHAGE");
		registerReceiver(receiver, filter);

	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {

		alertDialog = new AlertDialog.Builder(this).create();

		netEnginClient = new OxBixNetEnginClient();

		EMChatManager.getInstance().getChatOptions()
				.setUseRoster(true);

		((TextView) findViewById(R.id.title_tv)).setText(R.string.wine_friend_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.add_friend_text);
		userDto = SharePreferenceUser.readShareMember(this);
		friends = new ArrayList<UserDTO>();
		pinyinComparator = new PinyinComparatorUser();
		characterParser = CharacterParser.getInstance();
		// Starts with an empty list so the adapter is attached and the letter index works before
		// any network result arrives.
		queryDatas(getUsers());
		right_letter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// 已缓存好友列表时直接请求好友信息，否则先从环信加载
		if (FriendsIn.getInstance().getFriendslist() != null &&FriendsIn.getInstance().getFriendslist().size()>0){
            // Starting with netNumber 0 and isOne true means this first request shows the loading
            // dialog and may be retried up to three times.
            getALLFrends(0, true, FriendsIn.getInstance().getFriendslist());
        }else{
            new MyTask().execute();
        }

	}

	private class LetterListViewListener implements
			MyLetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// The section is the first character of the touched letter; -1 means no friend has
			// that letter, so the list keeps its position.
			int position = userAdapter
					.getPositionForSection(s.charAt(0));
			if (position != -1) {
				list_friends.setSelection(position);
			}
		}

	}

	private void queryDatas(List<UserDTO> lisr) {
		// The adapter holds this same list instance, so it is cleared and refilled in place rather
		// than replaced; replacing it would leave the adapter showing the old data.
		friends.clear();

		OxbixApplication.getApplication().setUserList(
				CollectionUtilsUser.list2map(lisr));

        Map<String, UserDTO> users = OxbixApplication.getApplication()
				.getUserList();
		filledDatas(CollectionUtilsUser.map2list(users));
		
		// The adapter is created only once; later calls just refill friends and notify it.
		if (userAdapter==null) {
			userAdapter = new UserFriendAdapter(this, friends, listener);
			list_friends.setAdapter(userAdapter);
		}
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		rl_group_chat.setOnClickListener(this);
		list_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserDTO itUserDto = (UserDTO) parent.getAdapter().getItem(
						position);

				Intent intent = new Intent(MyWineFriendActivity.this,
						ChatActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("userId", itUserDto.getUserName());
				intent.putExtra("chatName", itUserDto.getNickName());
				// The chat screen gets both participants keyed by user name, the friend and the
				// logged-in user, so it can look up either side of the conversation.
				HashMap<String, UserDTO> map = new HashMap<String, UserDTO>();
				map.put(itUserDto.getUserName(), itUserDto);
				map.put(userDto.getUserName(), userDto);
				intent.putExtra("chatUser", map);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_group_chat:
			groupChat();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			addFriend();
			break;
		default:
			break;
		}

	}

	private void addFriend() {
		Intent intent = new Intent(this, AddFriendActivity.class);
		startActivityForResult(intent, RunActivityResult.REQUEST_ADD_FRIEND);
	}

	private void groupChat() {
		Intent intent = new Intent(this, MyGroupActivity.class);
		startActivity(intent);
	}

	/**
	 * 填充数据并按首字母排序
	 * 
	 * @param users
	 */
	private void filledDatas(List<UserDTO> users) {
		for (UserDTO sortModel : users) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(StringUtils.isEmpty(sortModel.getNickName()) ? "#" : sortModel.getNickName());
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
	 * Always returns a new empty list; it is used only to attach the adapter before friends are
	 * loaded.
	 */
	private List<UserDTO> getUsers() {
		List<UserDTO> list = new ArrayList<UserDTO>();
		return list;
	}

	/**
	 * Joins the names into one request parameter: ["a","b"] builds "a,b," and the last comma is
	 * cut to "a,b". A null or empty list returns without a request.
	 */
	private void getALLFrends(int netNumber, boolean isOne, List<String> list) {
		if (list==null || list.size() ==0){
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i) + ",");
		}
		String userNames = sb.toString();
		if (userNames.endsWith(",")) {
			userNames = userNames.substring(0, sb.length()-1);
		}
		// Reached only when every joined name is empty, e.g. [""] gives "," which is trimmed to
		// "".
		if (StringUtils.isEmpty(userNames)) {//判断空
			Toast.makeText(this,R.string.isnot_friend_text, Toast.LENGTH_SHORT).show();
			return;
		}
		Type type = new TypeToken<MessageDTO<UserDTO>>() {
		}.getType();
		netEnginClient.getUserSimple(userDto.getToken(), "", "", userNames , new SelviroRequestCallBack(
				new UserSimple(netNumber, isOne, list), type));

	}

	/**
	 * Carries the retry count, the dialog flag and the original name list, so a FAIL response can
	 * resend the same request.
	 */
	class UserSimple extends DefaultCallBackListener<UserDTO> {
		private int netNumber;
		private boolean isOne;
		private List<String> list;

		public UserSimple(int netNumber, boolean isOne, List<String> list) {
			this.netNumber = netNumber;
			this.isOne = isOne;
			this.list = list;
		}

		@Override
		public void onStart() {
			// Only the first request shows the loading dialog; retries and broadcast reloads pass
			// false.
			if (isOne) {
				DialogAdapter.createDialog(alertDialog,
						MyWineFriendActivity.this, netEnginClient,
						R.string.login_load_text, false);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Success replaces the whole displayed list with the returned users.
					queryDatas((ArrayList<UserDTO>) dto.getList());
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					// netNumber goes 0 to 1 to 2 to 3, so one failing request is resent at most
					// three times, four attempts in all, before the failure toast appears.
					if (netNumber < 3) {
						netNumber++;
						getALLFrends(netNumber, false, list);
					} else {
						Toast.makeText(MyWineFriendActivity.this,
								R.string.return_fail_text, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					Toast.makeText(MyWineFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
		}

	}
    //异步加载
    private class MyTask extends AsyncTask<String,String,List<String>> {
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
                    FriendsIn.getInstance().setFriendslist(usernames);
                    return usernames;
                }
            } catch (Exception e) {
                // An exception cannot start a new task from this worker thread, so it posts to the
                // handler, which runs on the thread that created the activity.
                Message msg = new Message();
                msg.what =1;
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            LogUtils.e("加载成功");
            // On an error s is null, and getALLFrends returns at once; the retry comes from the
            // handler instead.
            getALLFrends(0, true, s);
        }
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    // taskRetry is post-incremented and never reset, so the values 0, 1 and 2
                    // pass: at most three extra loads for the activity's whole life.
                    if (taskRetry++ < 3)
                        new MyTask().execute();
                    break;
                default:
                    break;
            }
        }
    };
	/**
	 * Row views carry their UserDTO as the view tag; this listener opens that user's profile by
	 * user id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

            UserDTO userDto = (UserDTO) view.getTag();

			Intent intent = new Intent(MyWineFriendActivity.this,
					ItsInfoActivity.class);
			intent.putExtra("userID", userDto.getUsrid());
			startActivityForResult(intent, RunActivityResult.REQUEST_ADD_FRIEND);

		}
	};

	/**
	 * 广播监听
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ycoco.small.ACTION_NEW_MSG")) {
				// 消息变动，刷新界面
				hasGroupInfo();
				userAdapter.notifyDataSetChanged();
			}else{
                // Unlike initData, this only checks for null: an empty cached list reaches
                // getALLFrends, which returns without a request.
                if (FriendsIn.getInstance().getFriendslist() != null){
                    getALLFrends(0, false, FriendsIn.getInstance().getFriendslist());
                }else{
                    new MyTask().execute();
                }

            }
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

	}

	/**
	 * 检测是否有群信息
	 */
	private boolean hasGroupInfo() {
		// Stops at the first group conversation with unread messages and shows the badge;
		// otherwise the badge is hidden and false is returned.
		boolean hasGroup = false;
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		Set<String> emcKey = conversations.keySet();
		for (String key : emcKey) {
			EMConversation emc = conversations.get(key);
			if (emc.getIsGroup()) {
				int length = emc.getUnreadMsgCount();
				if (length > 0) {
					tv_new_message.setVisibility(View.VISIBLE);
					return true;
				}
			}
		}
		tv_new_message.setVisibility(View.GONE);
		return hasGroup;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows and rechecks the group badge each time the screen returns to the
		// foreground, since messages may have been read elsewhere.
		userAdapter.notifyDataSetChanged();

		hasGroupInfo();
	}

}
