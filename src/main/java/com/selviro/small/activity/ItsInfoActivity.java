/*
 * Shows another user's profile fetched from the server, and lets the viewer open that user's
 * avatar, essays and wine cabinet, start a chat, or add or remove them as a friend. initData reads
 * the locally stored signed-in user, then initNet requests the profile with that user's token.
 * Only a successful reply stores userDto and fills the views through initInfo. The actions that
 * need the profile do nothing while userDto is still null, and the friend actions and chat first
 * require a usable login token. AddFriendListener serves both add and delete, keeping userDto, the
 * shared FriendsIn name list and the visible button group in step.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 名称:他人--个人信息
 * */
public class ItsInfoActivity extends BaseAdapterActivity implements View.OnClickListener{
	/**标题栏左边按钮*/
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	/**头像*/
	@ViewInject(R.id.civ_my_head)
	private CircleImageView civ_my_head;
	/**昵称*/
	@ViewInject(R.id.tv_nickName)
	private TextView tv_nickName;
	/**等级*/
	@ViewInject(R.id.tv_level)
	private TextView tv_level;
	/**性别*/
	@ViewInject(R.id.iv_sex)
	private ImageView iv_sex;
	/**签名*/
	@ViewInject(R.id.tv_signature)
	private TextView tv_signature;
	/**酒柜*/
	@ViewInject(R.id.rl_wine_cabinet)
	private RelativeLayout rl_wine_cabinet;
	/**
	 * Opens the profiled user's essay list; clicks reach myEssay through onClick.
	 */
	@ViewInject(R.id.rl_my_essay)
	private RelativeLayout rl_my_essay;
	/**
	 * Shown for friends and for the viewer's own profile, while ll_unadd is shown for non-friends;
	 * both places that set one of the pair also set the other.
	 */
	@ViewInject(R.id.ll_add)
	private LinearLayout ll_add;
	@ViewInject(R.id.ll_unadd)
	private LinearLayout ll_unadd;
	@ViewInject(R.id.btn_send_msg)
	private Button btn_send_msg;
	@ViewInject(R.id.btn_add_friend)
	private Button btn_add_friend;
	@ViewInject(R.id.btn_del_friend)
	private Button btn_del_friend;
	/**Dto*/
	private UserDTO myDto;
	/**
	 * The profile being viewed; it stays null until ItsListener gets a SUCCEE reply, and
	 * AddFriendListener flips its friend flag.
	 */
	private UserDTO userDto;
	/**
	 * One dialog instance is reused as the loading indicator for every request from this screen;
	 * each listener cancels it on success and on failure.
	 */
	private AlertDialog alertDialog;
	/**网络请求*/
	OxBixNetEnginClient netEnginClient;
	/**
	 * Id of the profiled user from the "userID" extra; it stays null when the extra is absent and
	 * is passed to getUserInfo as is.
	 */
	private Integer UserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class onCreate runs, so anything that call does
		// already finds these views.
		setContentView(R.layout.activity_its_my);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// Signed-in user as stored locally; its token authorises every request here, and it may be
		// null when nothing is stored.
		myDto = SharePreferenceUser.readShareMember(this);
		alertDialog=new AlertDialog.Builder(this).create();
		netEnginClient=new OxBixNetEnginClient();
		/**设置标题栏名称*/
		TextView tv_title=(TextView)findViewById(R.id.title_tv);
		tv_title.setText(R.string.its_info_text);
		Intent intent = getIntent();
		if (intent.hasExtra("userID")) {
			// getIntExtra falls back to -1 when the extra exists but does not hold an int.
			UserId = intent.getIntExtra("userID", -1);
		}
		// The profile request starts at once; the views keep their layout defaults until it
		// succeeds.
		initNet();
	}
	
	/** 填充信息*/
	private void initInfo(){
		// Each field is written only when the server sent it, so a missing value leaves the
		// layout's own text in place.
		if(userDto!=null){
			/**头像*/
			DownLoadImageView.showImageView(this, civ_my_head,R.mipmap.ico_def,userDto.getAvatar());
			/**昵称*/
			if(!StringUtils.isEmpty(userDto.getNickName())){
				tv_nickName.setText(userDto.getNickName());
			}
			/**等级*/
			if(userDto.getLevel()!=null){
				// The empty-string prefix turns the numeric level into text; passing a number to
				// setText would be read as a resource id.
				tv_level.setText(""+userDto.getLevel());
			}
			/**性别*/
			if(userDto.getGender()!=null){
				// Only "BOY" and "GIRL" get an icon; any other value, like a null gender, hides
				// the icon.
				switch (userDto.getGender()) {
				case "BOY":
					iv_sex.setBackgroundResource(R.mipmap.ico_man);
					break;
				case "GIRL":
					iv_sex.setBackgroundResource(R.mipmap.ico_woman);
					break;
				default:
					iv_sex.setVisibility(View.GONE);
					break;
				}
			}else{
				iv_sex.setVisibility(View.GONE);
			}
			/**签名*/
			if(!StringUtils.isEmpty(userDto.getAutograph())){
				tv_signature.setText(""+userDto.getAutograph());
			}
			// On one's own profile the friend-state group is shown but the delete button is
			// hidden, so no removal of oneself is offered.
			if(userDto.getUsrid()==myDto.getUsrid()){
				ll_add.setVisibility(View.VISIBLE);
				ll_unadd.setVisibility(View.GONE);
				btn_del_friend.setVisibility(View.GONE);
			}else{
				// Non-friends get ll_unadd and friends get ll_add; AddFriendListener applies the
				// same rule again after a change.
				if(!userDto.isFriend()){
					ll_add.setVisibility(View.GONE);
					ll_unadd.setVisibility(View.VISIBLE);
				}else{
					ll_add.setVisibility(View.VISIBLE);
					ll_unadd.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		civ_my_head.setOnClickListener(this);
		rl_my_essay.setOnClickListener(this);
		rl_wine_cabinet.setOnClickListener(this);
		btn_add_friend.setOnClickListener(this);
		btn_del_friend.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View  v) {
		// Routes each registered view to its action; ids with no case are ignored.
		switch (v.getId()) {
		case R.id.civ_my_head:
			myHead();
			break;
		case R.id.rl_wine_cabinet:
			myWineCabinet();
			break;
		case R.id.rl_my_essay:
			myEssay();
			break;
		case R.id.btn_add_friend:
			addFriend();
			break;
		case R.id.btn_del_friend:
			delFriend();
			break;
		case R.id.btn_send_msg:
			sendMsg();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private void addFriend(){
		// An absent or empty token, or the literal token compared here, counts as logged out: a
		// login popup is shown and no request is sent.
		if(myDto==null||StringUtils.isEmpty(myDto.getToken())||"123456789".equals(myDto.getToken())){
			/**没有登录*/
			LoginUtils.showPopwindow(this);
			return;
		}
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		if(userDto != null){
			// Adding names the other user by user name, while delFriend sends the numeric id; one
			// listener class handles both replies, told apart by its flag.
			netEnginClient.addFriend(myDto.getToken(), userDto.getUserName(), new SelviroRequestCallBack(new AddFriendListener(true),type));
		}
	}
	
	private void delFriend(){
		if(myDto==null||StringUtils.isEmpty(myDto.getToken())||"123456789".equals(myDto.getToken())){
			/**没有登录*/
			LoginUtils.showPopwindow(this);
			return;
		}
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		if(userDto != null){
			netEnginClient.delFriend(myDto.getToken(), userDto.getUsrid(), new SelviroRequestCallBack(new AddFriendListener(false),type));
		}
	}
	
	/**
	 * Handles the reply to an add or delete request; the isAdd flag given at construction decides
	 * which local updates a SUCCEE reply triggers.
	 */
	class AddFriendListener extends DefaultCallBackListener<String>{
		/** true = 添加好友 || false = 删除好友*/
		private boolean isAdd;
		public AddFriendListener(boolean isAdd) {
			this.isAdd = isAdd;
		}
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, ItsInfoActivity.this, netEnginClient, R.string.login_load_text, true);
		}
		
		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// A null reply fails this test, so only the dialog is closed.
			if(rp instanceof MessageDTO){
				MessageDTO dto=rp;
				// Return codes with no case here, including TOKEN, fall through to the default
				// toast that shows the raw code.
				ReturnCodeType type=ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					if(isAdd){
						userDto.setFriend(true);
						// FriendsIn holds a shared list of friend user names; it is changed in
						// place so other screens see the change without reloading.
						if(FriendsIn.getInstance().getFriendslist()==null){
							// 还没有缓存好友列表：下次进好友列表时从聊天服务整体加载
						}else if(FriendsIn.getInstance().getFriendslist().size()==0){
							FriendsIn.getInstance().getFriendslist().add(userDto.getUserName());
						}else{
							// The whole list is scanned so a repeated add does not insert the name
							// twice; with ["a","b"], adding "b" sets isContain and leaves the list
							// unchanged.
							boolean isContain = false;
							for (int j = 0; j < FriendsIn.getInstance().getFriendslist().size(); j++) {
								if(FriendsIn.getInstance().getFriendslist().get(j)!=null&&userDto.getUserName()!=null&&FriendsIn.getInstance().getFriendslist().get(j).equals(userDto.getUserName())){
									isContain = true;
								}
							}
							if(!isContain){
								FriendsIn.getInstance().getFriendslist().add(userDto.getUserName());
							}
						}
						// The broadcast tells any registered receiver that the friend list
						// changed; it is sent even when no cached list exists.
						Intent intent = new Intent("com.ycoco.small.ACTION_FRIENDS_CHAGE");
						sendBroadcast(intent);
					}else{
						userDto.setFriend(false);
						if(FriendsIn.getInstance().getFriendslist()!=null){
							// Walking from the end lets remove(i) run without skipping the element
							// that shifts into slot i, and every copy of the name goes; for
							// example ["b","a","b"] becomes ["a"].
							for (int i = FriendsIn.getInstance().getFriendslist().size()-1; i>=0; i--) {
								if(userDto.getUserName()!=null&&userDto.getUserName().equals(FriendsIn.getInstance().getFriendslist().get(i))){
									FriendsIn.getInstance().getFriendslist().remove(i);
								}
							}
						}
						Intent intent = new Intent("com.ycoco.small.ACTION_FRIENDS_CHAGE");
						sendBroadcast(intent);
					}
					// Re-applies initInfo's visibility rule using the updated flag.
					if(!userDto.isFriend()){
						ll_add.setVisibility(View.GONE);
						ll_unadd.setVisibility(View.VISIBLE);
					}else{
						ll_add.setVisibility(View.VISIBLE);
						ll_unadd.setVisibility(View.GONE);
					}
					break;
				case FAIL:
					Toast.makeText(ItsInfoActivity.this,R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(ItsInfoActivity.this,R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
				break;
				case RECOIDERROR:
					Toast.makeText(ItsInfoActivity.this,R.string.return_code_text, Toast.LENGTH_SHORT).show();
				break;
				case NOTEXIST:
					Toast.makeText(ItsInfoActivity.this,R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
				break;
				case EXIST:
					Toast.makeText(ItsInfoActivity.this,R.string.return_exist_text, Toast.LENGTH_SHORT).show();
				break;
				default:
					Toast.makeText(ItsInfoActivity.this,"未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
				break;
				}
			}
		}
		@Override
		public void onFailure(Exception ex) {
			// A failure only closes the dialog; userDto and the buttons keep their previous state.
			alertDialog.cancel();
		}
	}
	
	/**发送消息*/
	private void sendMsg(){
		if(myDto==null||StringUtils.isEmpty(myDto.getToken())||"123456789".equals(myDto.getToken())){
			/**没有登录*/
			LoginUtils.showPopwindow(this);
			return;
		}
		if(userDto != null){
			// The chat screen receives chatType 1 and the other user's user name as its "userId"
			// extra, not the numeric id.
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("chatType",1);
			intent.putExtra("userId",userDto.getUserName());
			intent.putExtra("chatName",userDto.getNickName());
			// The stored user is read again instead of using myDto; the map is keyed by user name
			// so the chat screen can look up both people, and equal names would leave a single
			// entry.
			UserDTO myUser = SharePreferenceUser.readShareMember(this);
			HashMap<String, UserDTO> map = new HashMap<>();
			map.put(myUser.getUserName(),myUser);
			map.put(userDto.getUserName(),userDto);
			intent.putExtra("chatUser",map);
			startActivity(intent);
		}
	}
	
	
	/**头像*/
	private void myHead(){
		Intent intent = new Intent(this,ImageShowActivity.class);
		ArrayList<String> bitmapList = new ArrayList<>();
		// The image viewer opens only when an avatar value exists, which it receives as a
		// one-element list under "data".
		if (userDto != null) {
			if(userDto.getAvatar()!=null){
				bitmapList.add(userDto.getAvatar());
				intent.putExtra("data",bitmapList);
				startActivity(intent);
			}
		}
	}
	/**他的随笔*/
	private void myEssay(){
		if (userDto == null) return;
		Intent intent = new Intent(ItsInfoActivity.this, ItsEssayActivity.class);
		// The whole profile is passed on; ItsWineCabinetActivity reads the same "userDto" extra to
		// know whose cabinet to load.
		intent.putExtra("userDto", userDto);
		startActivity(intent);
	}
	/**他的酒柜*/
	private void myWineCabinet(){
		if (userDto == null) return;
		Intent intent = new Intent(ItsInfoActivity.this, ItsWineCabinetActivity.class);
		intent.putExtra("userDto", userDto);
		startActivity(intent);
	}
	/**请求用户信息*/
	private void initNet(){
		Type type = new TypeToken<UserDTO>() {
		}.getType();
		Log.e("","UserID:::::::::::::"+UserId);
		// Without a stored user no request is made and the screen keeps its defaults; UserId may
		// still be null at this point.
		if(myDto != null){
			netEnginClient.getUserInfo(myDto.getToken(),UserId,null, new SelviroRequestCallBack(new ItsListener(),type));
		}
	}
	/**获取他人用户信息请求的监听*/
	class ItsListener extends DefaultCallBackListener<String>{
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, ItsInfoActivity.this, netEnginClient, R.string.login_load_text, false);
		}
		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if(rp instanceof UserDTO){
				UserDTO dto=(UserDTO)rp;
				ReturnCodeType type=ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				// Only this branch stores the profile and fills the views; any other code leaves
				// userDto null, so the profile actions stay inactive.
				case SUCCEE:
					userDto = dto;
					initInfo();
					break;
				// An expired token sends the user to LoginActivity without finishing this screen.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(ItsInfoActivity.this,R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(ItsInfoActivity.this,R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
				break;
				case RECOIDERROR:
					Toast.makeText(ItsInfoActivity.this,R.string.return_code_text, Toast.LENGTH_SHORT).show();
				break;
				case NOTEXIST:
					Toast.makeText(ItsInfoActivity.this,R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
				break;
				case EXIST:
					Toast.makeText(ItsInfoActivity.this,R.string.return_exist_text, Toast.LENGTH_SHORT).show();
				break;
				default:
					Toast.makeText(ItsInfoActivity.this,"未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
				break;
				}
			}
		}
		@Override
		public void onFailure(Exception ex) {
			// A network failure only closes the dialog; nothing retries, so the screen stays empty
			// until it is opened again.
			alertDialog.cancel();
		}
		
	}

	

}
