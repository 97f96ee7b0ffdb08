/*
 * Shows one chat group, loaded from the messaging server by the "groupId" extra. From here the
 * user can rename it, add or remove members, clear its local chat, and leave or dissolve it.
 * Server calls run on worker threads and report to `handler` by code: 1 loaded, 2/3 rename
 * failed/succeeded, 4/5 member removal succeeded/failed, 6 members added, 7 left. Dissolving goes
 * through the app's HTTP client instead. The grid shares the FriendsIn member list, so local edits
 * show at once. The caller gets 666 with the name, 200 after leaving or removal, or 300 after
 * dissolving.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.ui.EaseGroupRemoveListener;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Constant;
import com.selviro.small.R;
import com.selviro.small.adapter.GroupAddMemberAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;

/**
 * 群详情界面
 */
public class GroupDetailsActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.tv_group_name)
	private TextView tv_group_name;
	@ViewInject(R.id.rl_clear_group)
	private RelativeLayout rl_clear_group;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.rl_group_name)
	private RelativeLayout rl_group_name;
	@ViewInject(R.id.iv_add_fr)
	private ImageView iv_add_fr;
	@ViewInject(R.id.listview_item_gridview)
	private GridView listview_item_gridview;
	@ViewInject(R.id.ll_member)
	private LinearLayout ll_member;
	@ViewInject(R.id.btn_exit)
	private Button btn_exit;

	/**
	 * Reused progress dialog: DelGroup.onStart shows it, and onSuccess and onFailure cancel it.
	 */
	private AlertDialog alertDialog;
	/**
	 * Full, untruncated group name, returned to the caller with result 666.
	 */
	private String groupName;
	/**
	 * True only when the signed-in user owns the group. Set by handler case 1, it gates the rename
	 * screen.
	 */
	private boolean issponsor = false;
	private String groupID;
	protected GroupListener groupListener;
	UserDTO userDto;
	GroupAddMemberAdapter adapter;
	EMGroup group;

	OxBixNetEnginClient netEnginClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_details);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 控件初始化绑定组件等...
	 */
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		userDto = SharePreferenceUser.readShareMember(this);
		groupID = getIntent().getStringExtra("groupId");
		adapter = new GroupAddMemberAdapter(this, userDto.getUsrid(),
				FriendsIn.getInstance().getUserDtoList(),
				listener, false);
		listview_item_gridview.setAdapter(adapter);
		getGroup();
		groupListener = new GroupListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);
	}

	/**
	 * Runs on a worker thread because getGroupFromServer blocks. A null group shows a toast and a
	 * found one sends message 1. A thrown EaseMobException is only logged, so the page never gets
	 * owner data.
	 */
	private void getGroup() {
		new Thread() {
			@Override
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(
							groupID);
					// Logs each member; the null check in the condition skips the loop when no
					// group was found.
					for (int i = 0; group != null && i < group.getMembers().size(); i++) {
						LogUtils.e(group.getMembers().get(i));
					}
					if (group == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(GroupDetailsActivity.this,
										R.string.gorup_not_found, Toast.LENGTH_SHORT)
										.show();
							}
						});
					} else {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		rl_clear_group.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		rl_group_name.setOnClickListener(this);
		iv_add_fr.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_add_fr:
			addFr();
			break;
		case R.id.rl_group_name:
			resetGroupName();
			break;

		case R.id.rl_clear_group:
			// Clears only the local chat history of this group; membership is untouched.
			EMChatManager.getInstance().clearConversation(groupID);
			break;
		case R.id.btn_exit:
			del();

			break;
		case R.id.ll_title_left:
			// Gives the same result as the back key, so the caller can show a renamed group.
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			setResult(666, intent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 删除
	 */
	private void del() {
		// The owner dissolves the group through the HTTP API. Anyone else exits via RemoveGroup,
		// as does any tap before the group has loaded (group still null).
		if (group != null && userDto.getUserName().equals(group.getOwner())) {
			delGroup(0);
		} else {
			new RemoveGroup().start();
		}

	}

	/**
	 * 添加朋友
	 */
	private void addFr() {
		// Emptied before picking, so startAddFr reads back only this round's choices.
		Constant.friendList.clear();
		Intent intent = new Intent(this, SelectGroupFriendActivity.class);
		// Request 108 is answered in onActivityResult, and only result code 208 starts the add.
		startActivityForResult(intent, 108);
	}

	/**
	 * 跳转修改群名的界面
	 */
	private void resetGroupName() {
		if (issponsor) {
			Intent intent = new Intent(this, AlterGroupNameActivity.class);
			intent.putExtra("groupName", groupName);
			startActivityForResult(intent, RunActivityResult.REQUEST_ALTER_GROUP);
		} else {
			Toast.makeText(this, R.string.toast_sponser_text,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Remove-member tap: the view tag holds the row's index in the FriendsIn list. The UserDTO
	 * goes to DelFrThread before the row is removed, so the thread still knows whom to remove. A
	 * failed call (message 5) appends that member back at the end of the list.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			new DelFrThread(FriendsIn.getInstance().getUserDtoList()
					.get(position)).start();
			FriendsIn.getInstance().getUserDtoList().remove(position);
			adapter.notifyDataSetChanged();
		}
	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Reached only after getGroup stored a non-null group.
				if (userDto.getUserName().equals(group.getOwner())) {
					ll_member.setVisibility(View.VISIBLE);
					btn_exit.setText(R.string.exit_cancel_group_text);
					adapter.setIsDel(true);
					issponsor = true;
				} else {
					ll_member.setVisibility(View.GONE);
					btn_exit.setText(R.string.exit_group_text);
					adapter.setIsDel(false);
					issponsor = false;
				}
				groupName = group.getGroupName();
				// Names over 7 characters are cut to the first 7 plus "...": "Weekend hikers" (14)
				// shows as "Weekend...". groupName keeps the full text.
				if (group.getGroupName() != null
						&& group.getGroupName().length() > 7) {
					tv_group_name.setText(group.getGroupName().substring(0, 7)
							+ "...");
					title_tv.setText(group.getGroupName().substring(0, 7)
							+ "...");
				} else {
					tv_group_name.setText(group.getGroupName());
					title_tv.setText(group.getGroupName());
				}

				break;
			case 2:
				Toast.makeText(GroupDetailsActivity.this,
						R.string.toast_alter_fail_text, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				// Also updates the outer groupName, so the back key returns the new name.
				groupName = (String) msg.obj;
				tv_group_name.setText(""+groupName);
				title_tv.setText(groupName);
				// 通知刷新群列表

				Intent intentG = new Intent(
						"com.ycoco.small.ACTION_GROUP_CHANGE");
				sendBroadcast(intentG);
				 Toast.makeText(GroupDetailsActivity.this, R.string.toast_alter_success_text, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(GroupDetailsActivity.this, R.string.toast_del_member_success_text, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// This local shadows the field userDto; it is the member whose removal failed.
				UserDTO userDto = (UserDTO) msg.obj;
				FriendsIn.getInstance().getUserDtoList().add(userDto);
				adapter.notifyDataSetChanged();
				Toast.makeText(GroupDetailsActivity.this, R.string.toast_del_member_fail_text, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(GroupDetailsActivity.this, R.string.toast_add_friends_success_text, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Intent intent = new Intent(
						"com.ycoco.small.ACTION_GROUP_CHANGE");
				sendBroadcast(intent);
				Intent intentx = new Intent();
				// 200 tells the caller this user has left the group, the same code
				// GroupListener.onUserRemoved uses.
				setResult(200, intentx);
				finish();

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RunActivityResult.REQUEST_ALTER_GROUP:
			// The rename screen's resultCode is not checked; a returned "groupName" extra alone
			// triggers the server rename.
			if (data != null && data.hasExtra("groupName")) {
				new ALterGroupNameThread(data.getStringExtra("groupName"))
						.start();
			}
			break;
		case 108:
			if (resultCode == 208) {
				startAddFr();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求添加好友
	 */
	private void startAddFr() {
		// The picks are added to the grid, and to the FriendsIn map keyed by user name, before the
		// server call, so they show at once. AddFrs only reports success with a toast.
		if (Constant.friendList != null && Constant.friendList.size() > 0) {
			FriendsIn.getInstance().getUserDtoList()
					.addAll(Constant.friendList);
			adapter.notifyDataSetChanged();

			if (Constant.friendList.size() > 0) {
				String[] s = new String[Constant.friendList.size()];
				for (int i = 0; i < Constant.friendList.size(); i++) {
					FriendsIn
							.getInstance()
							.getMap()
							.put(Constant.friendList.get(i).getUserName(),
									Constant.friendList.get(i));
					s[i] = Constant.friendList.get(i).getUserName();
				}
				new AddFrs(0, s).start();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so group callbacks stop reaching a finished
		// page.
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		Constant.friendList.clear();
	}

	/**
	 * 修改群名
	 */
	class ALterGroupNameThread extends Thread {
		/**
		 * Shadows the activity's groupName; the outer field changes only when handler case 3 runs.
		 */
		private String groupName;

		public ALterGroupNameThread(String groupName) {
			this.groupName = groupName;
		}

		@Override
		public void run() {
			super.run();
			try {
				EMGroupManager.getInstance().changeGroupName(groupID, groupName);
				Message msg = new Message();
				msg.obj = groupName;
				msg.what = 3;
				handler.sendMessage(msg);
			} catch (EaseMobException e) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				e.getStackTrace();
			}

		}

	}

	/**
	 * 删除成员
	 */
	class DelFrThread extends Thread {
		/**
		 * Shadows the activity's userDto; this is the member to remove, not the signed-in user.
		 */
		private UserDTO userDto;

		public DelFrThread(UserDTO userDto) {
			this.userDto = userDto;
		}

		@Override
		public void run() {
			super.run();
			try {
				EMGroupManager.getInstance().removeUserFromGroup(groupID,
						userDto.getUserName());
				Message msg = new Message();
				msg.obj = userDto;
				msg.what = 4;
				handler.sendMessage(msg);
			} catch (EaseMobException e) {
				Message msg = new Message();
				msg.obj = userDto;
				msg.what = 5;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加成员到群，失败时重试
	 */
	class AddFrs extends Thread {

		private int retryCount;
		private String[] s;

		public AddFrs(int retryCount, String[] s) {
			this.retryCount = retryCount;
			this.s = s;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Up to three attempts in total, 1 s apart. retryCount goes 0, 1, 2, and at 3 no new thread
				// is started. No message is sent after the last failure.
				EMGroupManager.getInstance().addUsersToGroup(groupID, s);
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);

			} catch (EaseMobException e) {
				try {
					Thread.sleep(1000);

					retryCount++;
					if (retryCount < 3) {
						new AddFrs(retryCount, s).start();
					}
				} catch (Exception e1) {
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出群
	 */
	class RemoveGroup extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				EMGroupManager.getInstance().exitFromGroup(groupID);

				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(GroupDetailsActivity.this,
								R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * 删除群
	 * 
	 * @param retryCount
	 */
	private void delGroup(int retryCount) {
		// The TypeToken tells SelviroRequestCallBack to parse the response as a MessageDTO for
		// DelGroup.onSuccess. Each retry builds a new DelGroup that carries the next count.
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		netEnginClient.delGroup(userDto.getToken(), groupID,
				new SelviroRequestCallBack(new DelGroup(retryCount), type));
	}

	class DelGroup extends DefaultCallBackListener<String> {
		private int retryCount;

		public DelGroup(int retryCount) {
			this.retryCount = retryCount;
		}

		@Override
		public void onStart() {
			// Shown again for every retry request, because each delGroup call makes a new
			// listener.
			DialogAdapter.createDialog(alertDialog, GroupDetailsActivity.this,
					netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// 通知刷新群列表

					Intent intent = new Intent(
							"com.ycoco.small.ACTION_GROUP_CHANGE");
					sendBroadcast(intent);
					Intent intentx = new Intent();
					setResult(300, intentx);
					finish();
					break;
				// An expired token opens LoginActivity, and this page is not finished.
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);

					break;
				case FAIL:
					// retryCount counts retries. Starting from 0, the request may be sent again for retryCount = 1,
					// 2 and 3, so up to four requests, before the failure toast.
					if (retryCount < 3) {
						retryCount = retryCount + 1;
						delGroup(retryCount);
					} else {
						Toast.makeText(GroupDetailsActivity.this,
								R.string.return_fail_text, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					// Any other return code is shown raw in the toast.
					Toast.makeText(GroupDetailsActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A network failure only hides the dialog, with no retry or message.
			alertDialog.cancel();
		}
	}

	/**
	 * SDK callbacks are posted to the UI thread before they finish the activity. Events for other
	 * groups are ignored by comparing the groupId argument with this page's groupID.
	 */
	class GroupListener extends EaseGroupRemoveListener {

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (groupID.equals(groupId)) {
						Intent intent = new Intent(
								"com.ycoco.small.ACTION_GROUP_CHANGE");
						sendBroadcast(intent);
						Intent intentx = new Intent();
						setResult(200, intentx);
						finish();
					}
				}
			});

		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群组解散正好在此页面，finish此页面
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (groupID.equals(groupId)) {
						Intent intent = new Intent(
								"com.ycoco.small.ACTION_GROUP_CHANGE");
						sendBroadcast(intent);
						Intent intentx = new Intent();
						setResult(300, intentx);
						finish();
					}
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns 666 with the full name and finishes, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			setResult(666, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
