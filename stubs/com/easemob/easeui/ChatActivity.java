// Small working replacement of the chat SDK's chat screen: shows one conversation of the in-process chat and sends text into it.
package com.easemob.easeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extras: "chatType" 1 for a chat with the user named by "userId", 2 for the group whose id is in
 * "userId"; "chatName" is the title; "chatUser" optionally maps user names to profiles whose
 * getNickName() names the senders. Views carry android.R ids: title, list, edit, button1 (send),
 * button2 (group details, group chats only).
 */
public class ChatActivity extends Activity {

	private static final int REQUEST_GROUP_DETAILS = 1;

	private String toChat;
	private boolean group;
	private Map<?, ?> users;
	private EMConversation conversation;
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView title;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		group = intent.getIntExtra("chatType", 1) == 2;
		toChat = intent.getStringExtra("userId");
		users = (Map<?, ?>) intent.getSerializableExtra("chatUser");
		conversation = EMChatManager.getInstance().getConversation(toChat, group);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(v -> finish());
		bar.addView(back);
		title = new TextView(this);
		title.setId(android.R.id.title);
		title.setText(intent.getStringExtra("chatName"));
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (group) {
			Button details = new Button(this);
			details.setId(android.R.id.button2);
			details.setText("群详情");
			details.setOnClickListener(v -> openGroupDetails());
			bar.addView(details);
		}
		root.addView(bar);

		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout sendBar = new LinearLayout(this);
		input = new EditText(this);
		input.setId(android.R.id.edit);
		input.setHint("输入消息");
		sendBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setId(android.R.id.button1);
		send.setText("发送");
		send.setOnClickListener(v -> send());
		sendBar.addView(send);
		root.addView(sendBar);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessages();
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		EMChatManager manager = EMChatManager.getInstance();
		manager.sendMessage(new EMMessage(manager.getCurrentUser(), toChat, text, group));
		input.setText("");
		showMessages();
	}

	private void showMessages() {
		conversation.markAllMessagesAsRead();
		rows.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			rows.add(nameOf(message.getFrom()) + "：" + message.getText());
		}
		adapter.notifyDataSetChanged();
	}

	private String nameOf(String user) {
		Object profile = users == null ? null : users.get(user);
		if (profile != null) {
			try {
				Object nickName = profile.getClass().getMethod("getNickName").invoke(profile);
				if (nickName != null) {
					return nickName.toString();
				}
			} catch (Exception e) {
				// a profile without a nickname: the user name is shown
			}
		}
		return user;
	}

	/** The app's group details screen answers 200 (left), 300 (dissolved) or 666 with the name. */
	private void openGroupDetails() {
		Intent intent = new Intent();
		intent.setClassName(this, "com.selviro.small.activity.GroupDetailsActivity");
		intent.putExtra("groupId", toChat);
		startActivityForResult(intent, REQUEST_GROUP_DETAILS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_GROUP_DETAILS) {
			return;
		}
		if (resultCode == 200 || resultCode == 300) {
			// the user is out of the group: the caller refreshes its group list on these codes
			setResult(resultCode);
			finish();
		} else if (data != null && data.getStringExtra("groupName") != null) {
			title.setText(data.getStringExtra("groupName"));
		}
	}
}
