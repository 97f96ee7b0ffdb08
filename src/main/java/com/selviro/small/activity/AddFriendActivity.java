/*
 * Lets the signed-in user add friends in three ways: by typing a phone number, by picking one from
 * the contacts screen, or by tapping a recommended user. It also shares an invite through
 * ShareSDK's WeChat, QQ and Sina Weibo platforms. The stored user read in initData supplies the
 * token for every server request. The shared handler fetches the recommended list at startup and
 * again whenever the sort popup posts to it. List replies go to UserSimple, which refills
 * dataList. Add-friend replies go to AddFriendListener, which updates the recommended list and
 * FriendsIn and opens a chat; every callback shows and cancels the single alertDialog.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.easeui.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.adapter.RecommenFriendAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.IsAddFriUtils;
import com.selviro.small.utils.RecommFriendUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.utils.UtilsTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 加好友Activity
 */
public class AddFriendActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	/**
	 * setContentView comes before super.onCreate so that any view lookups made while the base
	 * class sets up can already find this layout's views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_friend);
		super.onCreate(savedInstanceState);
	}

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_contact)
	private LinearLayout ll_contact;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.btn_config_add)
	private Button btn_config_add;
	@ViewInject(R.id.rl_please_wechat)
	private RelativeLayout rl_please_wechat;
	@ViewInject(R.id.rl_please_qq)
	private RelativeLayout rl_please_qq;
	@ViewInject(R.id.rl_please_sinla)
	private RelativeLayout rl_please_sinla;
	@ViewInject(R.id.lv_recommen_friend)
	private ListView lv_recommen_friend;
	@ViewInject(R.id.ll_recomm)
	private LinearLayout ll_recomm;
	private RecommenFriendAdapter adapter;
	/**
	 * Backs the recommended-users list: UserSimple replaces its contents and AddFriendListener
	 * removes single rows, each followed by notifyDataSetChanged on adapter.
	 */
	private List<UserDTO> dataList;
	/**
	 * One dialog shared by every request callback: each onStart shows a loading message in it and
	 * each onSuccess or onFailure cancels it.
	 */
	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	@ViewInject(R.id.rl_please_address)
	private RelativeLayout rl_please_address;
	/**
	 * Title, invite text and download link handed to ThirdPartyLoginUtils by each of the three
	 * share buttons.
	 */
	private ShareEntity mShareEntity;
	UserDTO userDto;

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {
		// This may be null. The add-friend and recommended-list requests check it and are skipped
		// when it is null.
		userDto = SharePreferenceUser.readShareMember(this);
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) this.findViewById(R.id.title_tv))
				.setText(R.string.add_friend_text);
		dataList = new ArrayList<UserDTO>();
		adapter = new RecommenFriendAdapter(this, dataList, listener);
		lv_recommen_friend.setAdapter(adapter);
		// Posted rather than handled inline, so the first list fetch runs on the main looper after
		// initData returns; what = 1 asks for users ranked by points.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
		mShareEntity = new ShareEntity();
		mShareEntity.setTitle("小酒窝-星辰工坊出品");
		mShareEntity.setContent("用美酒连接生活，用美酒沟通你我葡萄美酒，尽在小酒窝,一起来玩吧。");
		mShareEntity.setUrl(Config.URL_ROOT+"/public/download/index.html");
	}

	/**
	 * Opens a user's profile when a row's own click target is tapped; the adapter has to store
	 * that row's UserDTO as the view's tag for the cast and getUsrid call to work.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserDTO userDTo = (UserDTO) v.getTag();
			Intent intent = new Intent(AddFriendActivity.this,
					ItsInfoActivity.class);
			intent.putExtra("userID", userDTo.getUsrid());
			startActivity(intent);
		}
	};

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		btn_config_add.setOnClickListener(this);
		rl_please_wechat.setOnClickListener(this);
		rl_please_qq.setOnClickListener(this);
		rl_please_sinla.setOnClickListener(this);
		rl_please_address.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_recomm.setOnClickListener(this);

		lv_recommen_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adding from the list sends the user's name in place of a phone number and passes
				// the row position, so a successful reply can drop that row.
				UserDTO us = (UserDTO) parent.getAdapter().getItem(position);
				// The reply is parsed as a bare UserDTO, which is why AddFriendListener tests for
				// UserDTO rather than MessageDTO.
				Type type = new TypeToken<UserDTO>() {
				}.getType();
				if (userDto != null)
					netEnginClient.addFriend(userDto.getToken(),
							us.getUserName(), new SelviroRequestCallBack(
									new AddFriendListener(true, position, us
											.getUserName()), type));

			}
		});

		ll_recomm.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
					}
				});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_contact: // 手机通讯录
			contact();
			break;
		case R.id.btn_config_add: // 提交
			config();
			break;
		case R.id.rl_please_wechat: // 微信
			new ThirdPartyLoginUtils(AddFriendActivity.this, mShareEntity)
					.shared(ShareSDK.getPlatform(Wechat.NAME));

			break;
		case R.id.rl_please_qq:
			new ThirdPartyLoginUtils(AddFriendActivity.this, mShareEntity)
					.shared(ShareSDK.getPlatform(QQ.NAME));

			break;
		case R.id.rl_please_sinla:
			new ThirdPartyLoginUtils(AddFriendActivity.this, mShareEntity)
					.shared(ShareSDK.getPlatform(SinaWeibo.NAME));

			break;
		// Opens the same contacts screen as ll_contact but with request code 303; onActivityResult
		// treats both codes alike.
		case R.id.rl_please_address:
			Intent intent = new Intent(this, ContactActivity.class);
			startActivityForResult(intent, 303);
			break;
		case R.id.ll_recomm:
			// The popup receives this activity's handler so it can post back; handleMessage
			// reloads the list for what codes 1 to 3.
			RecommFriendUtils.showPopwindow(AddFriendActivity.this, handler, ll_recomm);

			break;
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void contact() {
		Intent intent = new Intent(this, ContactActivity.class);
		startActivityForResult(intent, RunActivityResult.REQUEST_CONTACT);// 调用转向界面
	}

	/**
	 * Checks the typed number in two steps, first empty and then format, with a different toast
	 * for each, before sending it. isRecomm is false, so the position argument 1 is never read,
	 * and a NOTEXIST reply offers an invite instead of being ignored.
	 */
	private void config() {
		String mobile = et_mobile.getText().toString().trim();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, R.string.mobile_input_text, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!UtilsTools.isMobileNO(mobile)) {
			Toast.makeText(this, R.string.toast_config_phone_text,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Type type = new TypeToken<UserDTO>() {
		}.getType();
		if (userDto != null)
			netEnginClient.addFriend(userDto.getToken(), mobile,
					new SelviroRequestCallBack(new AddFriendListener(false,1, mobile),
							type));
	}

	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		@SuppressWarnings("null")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes 1 and 2 both load users ranked by points and code 3 by wines; every reply goes
			// to a new UserSimple, which replaces the whole list.
			switch (msg.what) {
			case 1: // 推荐好友

				Type type = new TypeToken<MessageDTO<UserDTO>>() {
				}.getType();
				if (userDto != null)
					netEnginClient.getUserSimple(userDto.getToken(), "points",
							null, null, new SelviroRequestCallBack(new UserSimple(),
									type));
				break;
			case 2:

				Type type1 = new TypeToken<MessageDTO<UserDTO>>() {
				}.getType();
				if (userDto != null)
					netEnginClient.getUserSimple(userDto.getToken(), "points",
							null, null, new SelviroRequestCallBack(new UserSimple(),
									type1));
				break;
			case 3:
				Type type2 = new TypeToken<MessageDTO<UserDTO>>() {
				}.getType();
				if (userDto != null)
					netEnginClient.getUserSimple(userDto.getToken(), "wines", null,
							null, new SelviroRequestCallBack(new UserSimple(),
									type2));
				break;
			case 4:
				// Code 4 needs msg.obj to be a phone number string; it opens the SMS app addressed
				// to that number with the invite text prefilled.
				String number=(String) msg.obj;
				Uri smsToUri = Uri
						.parse("smsto:"+number);
				Intent mIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", AddFriendActivity.this.getResources().getString(R.string.pealse_friends_text));
				AddFriendActivity.this.startActivity(mIntent);
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * @Description 推荐用户加载数据
	 */
	class UserSimple extends DefaultCallBackListener<UserDTO> {
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, AddFriendActivity.this,
					netEnginClient, R.string.login_load_text, true);

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// Cancelling before the switch closes the dialog whatever return code follows.
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO<UserDTO> dto = (MessageDTO<UserDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				// A success replaces the list outright rather than appending, so switching the
				// sort order shows only the new ranking.
				case SUCCEE:
					dataList.clear();
					dataList.addAll(dto.getList());
					adapter.notifyDataSetChanged();
					break;
				// An expired token opens the login screen but does not finish this activity, so it
				// stays on the back stack.
				case TOKEN: // 过期
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(AddFriendActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(AddFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		/**
		 * A network failure only dismisses the dialog: the list keeps its previous rows and no
		 * message is shown.
		 */
		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();

		}

	}

	/**
	 * Same dialog and return-code handling as UserSimple, except that a success only shows the
	 * toast_friends_please_text message.
	 */
	class AddressListener extends DefaultCallBackListener<UserDTO> {
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, AddFriendActivity.this,
					netEnginClient, R.string.login_load_text, true);

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO<UserDTO> dto = (MessageDTO<UserDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					Toast.makeText(AddFriendActivity.this,
							R.string.toast_friends_please_text,
							Toast.LENGTH_SHORT).show();
					break;
				case TOKEN: // 过期
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(AddFriendActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(AddFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();

		}

	}

	/**
	 * 
	 * @Description 添加好友实现跳转
	 */
	class AddFriendListener extends DefaultCallBackListener<String> {
		/**
		 * True when the request came from the recommended list; it permits row removal and makes
		 * NOTEXIST replies silent.
		 */
		private boolean isRecomm;
		/**
		 * Row index to remove on success; it is checked against the list size because the list may
		 * have been reloaded or shortened since the tap.
		 */
		private int position;
		/**
		 * The identifier that was sent, either a typed phone number or a recommended user's name,
		 * and the value recorded in FriendsIn.
		 */
		private String mobile;

		public AddFriendListener(boolean isRecomm, int position, String mobile) {
			super();
			this.isRecomm = isRecomm;
			this.position = position;
			this.mobile = mobile;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, AddFriendActivity.this,
					netEnginClient, R.string.login_load_text, true);

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof UserDTO) {
				UserDTO dto = (UserDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE: // 成功
					// 从推荐列表中移除
					if (isRecomm && dataList.size() > position) {
						dataList.remove(position);
						adapter.notifyDataSetChanged();
					}

					// Records the identifier in the shared FriendsIn list only once. An empty list
					// takes it directly; otherwise every entry is scanned and nulls are skipped.
					// For example, with entries "a" and null, adding "a" finds a match and the
					// list stays at two, while adding "b" makes three.
					if (FriendsIn.getInstance().getFriendslist().size() == 0) {
						FriendsIn.getInstance().getFriendslist().add(mobile);
					} else {
						boolean isContain = false;
						for (int j = 0; j < FriendsIn.getInstance()
								.getFriendslist().size(); j++) {
							if (FriendsIn.getInstance().getFriendslist().get(j) != null) {
								if (FriendsIn.getInstance().getFriendslist()
										.get(j).equals(mobile)) {
									isContain = true;
								}
							}
						}
						if (!isContain) {
							FriendsIn.getInstance().getFriendslist()
									.add(mobile);
						}
					}

					// Tells broadcast listeners that the friend list changed, then opens a chat
					// with chatType 1 addressed to the new friend.
					Intent intent = new Intent(
							"com.ycoco.small.ACTION_FRIENDS_CHAGE");
					sendBroadcast(intent);
					Intent chatIntent = new Intent(AddFriendActivity.this,
							ChatActivity.class);
					chatIntent.putExtra("chatType", 1);
					chatIntent.putExtra("userId", dto.getUserName());
					chatIntent.putExtra("chatName", dto.getNickName());
					// The chat gets both users keyed by user name, the friend and the signed-in
					// user; userDto is non-null here because the request is only sent when it is
					// set.
					HashMap<String, UserDTO> chatUsers = new HashMap<String, UserDTO>();
					chatUsers.put(dto.getUserName(), dto);
					chatUsers.put(userDto.getUserName(), userDto);
					chatIntent.putExtra("chatUser", chatUsers);
					startActivity(chatIntent);

					break;
				case TOKEN: // 过期
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(AddFriendActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				// For a typed number that has no account, this offers to invite that person: the
				// popup gets the handler, and code 4 there opens an invite SMS. Unknown
				// recommended users get no response.
				case NOTEXIST: // 不存在
					if (!isRecomm) {
						IsAddFriUtils.showPopwindow(AddFriendActivity.this,
								mobile, handler);
					}
					break;
				// Already a friend: this opens the same chat as a success but skips the row
				// removal, the FriendsIn update and the broadcast.
				case EXIST:
					Intent chatIntent2 = new Intent(AddFriendActivity.this,
							ChatActivity.class);
					chatIntent2.putExtra("chatType", 1);
					chatIntent2.putExtra("userId", dto.getUserName());
					chatIntent2.putExtra("chatName", dto.getNickName());
					HashMap<String, UserDTO> chatUsers2 = new HashMap<String, UserDTO>();
					chatUsers2.put(dto.getUserName(), dto);
					chatUsers2.put(userDto.getUserName(), userDto);
					chatIntent2.putExtra("chatUser", chatUsers2);
					startActivity(chatIntent2);
					break;
				default:
					Toast.makeText(AddFriendActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();

		}

	}

	/**
	 * Requests 103 and 303 (both to ContactActivity) with result 203 are acted on. Other request and
	 * result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RunActivityResult.REQUEST_CONTACT: // 拉取通讯录
		case 303:
			// A returned number only fills the phone field; the user still has to press the add
			// button to send it.
			if (resultCode == RunActivityResult.RESULT_CONTACT) {
				if (data != null && data.hasExtra("number")) {
					et_mobile.setText(data.getStringExtra("number"));
				}
			}
			break;
		}
	}
}
