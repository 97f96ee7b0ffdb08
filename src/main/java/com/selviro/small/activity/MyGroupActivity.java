/*
 * Shows the signed-in user's chat groups in a pull-to-refresh list and opens a group chat when one
 * is tapped. Group lists come either from the EMGroupManager server call or as a copy of the
 * current list, and are posted to the handler. The handler rebuilds dataList on the main thread,
 * puts groups with unread messages first and refreshes the adapter. Tapping a group runs MyTask to
 * load its member names off the UI thread. getALLFrends then asks the app server for those users,
 * and UserSimple stores their profiles in FriendsIn before starting ChatActivity. A broadcast
 * receiver, registered in initData and removed in onDestroy, triggers either a re-sort or a full
 * refetch.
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
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.GroupAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class MyGroupActivity extends BaseAdapterActivity implements View.OnClickListener {
    /**
     * Created in initData; it sends the member-profile request and is also handed to DialogAdapter
     * for the loading dialog.
     */
    OxBixNetEnginClient netEnginClient;
    /**
     * Stored user read once in initData; its token authenticates the profile request in
     * getALLFrends.
     */
    UserDTO userDto;
    @ViewInject(R.id.ll_title_left)
    private LinearLayout ll_title_left;
    @ViewInject(R.id.lv_group)
    private PullToRefreshListView lv_group;
    private AlertDialog alertDialog;
    private GroupAdapter adapter;
    /**
     * Backing list shared with the adapter; only the handler rewrites it, so callers that want a
     * re-sort pass a copy rather than this list.
     */
    private List<EMGroup> dataList;

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper and
     * handleMessage can touch the adapter; senders set what to 1, but it is not checked here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<EMGroup> value = (List<EMGroup>) msg.obj;


            // Clearing first is why onResume and the receiver send a copy of dataList: if they
            // sent dataList itself, it would be emptied before the loop read it.
            dataList.clear();
            //设置群聊，有未读消息的群排在前面
            for (int i = 0; i < value.size(); i++) {
                EMConversation conversation = EMChatManager.getInstance().getConversation(value.get(i).getGroupId());
                // Unread groups are inserted at index 0, so their relative order reverses: A
                // (unread), B, C (unread) builds [A], then [A, B], then [C, A, B].
                if (conversation.getUnreadMsgCount() > 0) {
                    dataList.add(0, value.get(i));
                } else {
                    dataList.add(value.get(i));
                }

            }

            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewByID() {
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        //注册广播，更新界面
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ycoco.small.ACTION_NEW_MSG");
        filter.addAction("com.ycoco.small.ACTION_GROUP_CHANGE");
        // This registration is paired with unregisterReceiver in onDestroy, which ties the
        // receiver to this activity's lifetime.
        registerReceiver(receiver, filter);


        alertDialog = new AlertDialog.Builder(this).create();
        netEnginClient = new OxBixNetEnginClient();
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.group_text);


        userDto = SharePreferenceUser.readShareMember(this);
        dataList = new ArrayList<EMGroup>();
        adapter = new GroupAdapter(this, dataList);
        lv_group.setAdapter(adapter);


        // First load; the list stays empty until the server callback arrives.
        getGroup();
    }

    //获取当前的群
    private void getGroup() {
        // Runs asynchronously, and the callback hands the result to the handler so the list
        // changes on the main thread; a null result or any error leaves the current list
        // unchanged.
        EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> value) {
                if (value != null) {
                    Message msg = new Message();
                    msg.obj = value;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {

            }
        });
    }

    @Override
    public void setListener() {
        ll_title_left.setOnClickListener(this);

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped group is carried through MyTask and UserSimple, so the chat screen
                // gets its id and name only after the member lookup finishes.
                EMGroup emGroup = (EMGroup) parent.getAdapter().getItem(position);

                // 先取群成员的资料，再进入聊天页面(UserSimple)
                new MyTask(emGroup).execute();
            }
        });
        lv_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyGroupActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getGroup();
                // The refresh indicator closes after a fixed 1000 ms, whenever getGroup's callback
                // arrives, so the list may update after the spinner hides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_group.onRefreshComplete();
                    }
                }, 1000);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;

        }
    }

    /**
     * Callback for one group's member-profile request; it keeps the group so the chat can be
     * opened with its id and name once the profiles arrive.
     */
    class UserSimple extends DefaultCallBackListener<UserDTO> {

        EMGroup emGroup;

        public UserSimple(EMGroup emGroup) {
            this.emGroup = emGroup;
        }

        @Override
        public void onStart() {
            // Shows the loading dialog while the request runs; onSuccess and onFailure both cancel
            // it.
            DialogAdapter.createDialog(alertDialog, MyGroupActivity.this, netEnginClient, R.string.login_load_text, true);
        }

        @Override
        public void onSuccess(MessageDTO rp) {
            alertDialog.cancel();
            if (rp instanceof MessageDTO) {
                MessageDTO<UserDTO> m = (MessageDTO<UserDTO>) rp;
                // The server's return code picks the branch; a code outside SUCCEE, TOKEN and FAIL
                // falls to a toast that shows the raw code.
                ReturnCodeType type = ReturnCodeType.getType(m.getReturnCode());
                switch (type) {
                    case SUCCEE:
                        LogUtils.e("数据获取到了" + m.getList());
                        // Keyed by user name, so a later entry with the same name replaces an
                        // earlier one; with a null list the map stays empty and the chat still
                        // opens.
                        HashMap<String, UserDTO> map = new HashMap<String, UserDTO>();
                        if (m.getList() != null) {
                            List<UserDTO> userList = m.getList();
                            // The list replaces FriendsIn's user list, while the map is merged
                            // into its existing map, so profiles from earlier groups stay there.
                            FriendsIn.getInstance().setUserDtoList(userList);
                            for (int i = 0; i < userList.size(); i++) {
                                map.put(userList.get(i).getUserName(), userList.get(i));
                            }
                        }
                        if (map != null)
                            FriendsIn.getInstance().getMap().putAll(map);

                        // 进入聊天页面
                        Intent intent = new Intent(MyGroupActivity.this, ChatActivity.class);

                        // chatType 2 is sent with the group id under the userId key; request code
                        // 100 is what onActivityResult checks before refetching groups.
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", emGroup.getGroupId());

                        intent.putExtra("chatName", emGroup.getGroupName());
                        intent.putExtra("chatUser", map);
                        startActivityForResult(intent, 100);
                        break;
                    case TOKEN:
                        /**
                         Token失效，提示用户重新登录
                         */
                        Toast.makeText(getApplicationContext(), R.string.return_login_past_Text,
                                Toast.LENGTH_SHORT).show();
                        // Expired token: the login screen is started, but this activity is not
                        // finished.
                        Intent loginIntent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(loginIntent);
                        break;
                    case FAIL:
                        Toast.makeText(MyGroupActivity.this,
                                R.string.return_fail_text, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(MyGroupActivity.this,
                                "未知错误,returnCode:" + m.getReturnCode(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }

        }

        @Override
        public void onFailure(Exception e) {
            // A failed request only closes the dialog; no chat opens and no message is shown.
            alertDialog.cancel();
        }
    }

    /**
     * 根据群成员的用户名获取用户信息，然后进入群聊。
     */
    private void getALLFrends(List<String> mList, EMGroup emGroup) {
        // A null or empty member list ends here without any message.
        if (mList != null && mList.size() != 0) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < mList.size(); i++) {
                // Each name gets a trailing comma that is stripped below, so ["a", "b"] becomes
                // "a,b," and then "a,b".
                sb.append(mList.get(i) + ",");
            }

            String userNames = sb.toString();
            if (userNames.endsWith(",")) {
                userNames = userNames.substring(0, userNames.length() - 1);
            }
            // Names that are all empty join to nothing: [""] gives "," and then an empty string,
            // which shows the not-a-friend toast instead of sending a request.
            if (StringUtils.isEmpty(userNames)) {
                Toast.makeText(this, R.string.isnot_friend_text, Toast.LENGTH_SHORT).show();
            } else {
                // TypeToken keeps the generic MessageDTO<UserDTO> type so the response can be
                // parsed into user objects.
                Type type = new TypeToken<MessageDTO<UserDTO>>() {
                }.getType();
                // Only the token and the comma-joined names carry values in this request; the two
                // middle arguments are sent empty.
                netEnginClient.getUserSimple(userDto.getToken(), "", "", userNames,
                        new SelviroRequestCallBack(new UserSimple(emGroup), type));

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-sorts the groups already shown without a server call, so the unread ordering reflects
        // messages read while away.
        Message msg = new Message();
        List<EMGroup> value = new ArrayList<EMGroup>();
        value.addAll(dataList);
        msg.obj = value;
        msg.what = 1;
        handler.sendMessage(msg);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    /**
     * Fetches the tapped group's current members: the network call runs in doInBackground off the
     * UI thread, and the result reaches getALLFrends on the UI thread.
     */
    private class MyTask extends AsyncTask<String, String, List<String>> {

        EMGroup emGroup;

        public MyTask(EMGroup emGroup) {
            this.emGroup = emGroup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.e("开始加载数据");
        }

        @Override
        protected List<String> doInBackground(String... strings) {

            try {
                // getGroupFromServer returns its result directly rather than through a callback,
                // which is why it runs in doInBackground.
                EMGroup group = EMGroupManager.getInstance().getGroupFromServer(emGroup.getGroupId());
                List<String> groupMembers = group.getMembers(); //从服务器获取的成员
                if (groupMembers != null) {
                    LogUtils.e("加载中" + groupMembers.size());
                    return groupMembers;
                }


            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            // A null result (no member list, or a failed fetch) makes getALLFrends do nothing.
            return null;
        }


        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            LogUtils.e("加载成功");
            getALLFrends(list, emGroup);
        }
    }

    //广播接收
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A group change refetches from the server; any other action, such as a new message,
            // only re-sorts the current list by unread count.
            if ("com.ycoco.small.ACTION_GROUP_CHANGE".equals(action)) {
                getGroup();
            } else {
                Message msg = new Message();
                List<EMGroup> value = new ArrayList<EMGroup>();
                value.addAll(dataList);
                msg.obj = value;
                msg.what = 1;
                handler.sendMessage(msg);

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chat started from UserSimple uses 100; result codes 200 and 300 reload the list
        // from the server, and any other result leaves it as is.
        if (requestCode == 100) {
            if (resultCode == 200 || resultCode == 300) {
                getGroup();
            }

        }
    }

}
