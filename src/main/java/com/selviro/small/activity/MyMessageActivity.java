/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads pages of 15 from the
 * server, and offers an edit mode for checking and deleting messages. initData builds the adapter
 * over dataList and requests the first page behind a loading dialog. Pulling down resets the
 * offset and reloads; reaching the last row asks for the next page while more pages exist and no
 * request is pending. CollectListListener replaces or appends rows and advances the offset.
 * delete() sends the checked ids, and RemoveListListener drops those rows, pulls the offset back
 * and refills the list.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.MyMessageAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.NewMessageDTO;
import com.selviro.small.dto.NotifyType;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.JpushDBUtils;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseAdapterActivity implements View.OnClickListener{
	@ViewInject(R.id.ll_title_left) private LinearLayout ll_title_left; //标题左按钮
	@ViewInject(R.id.ll_title_right) private LinearLayout ll_title_right; //标题右按钮
	@ViewInject(R.id.iv_title_right) private ImageView iv_title_right; //标题右图
	@ViewInject(R.id.tv_title_right) private TextView tv_title_right; //标题右Text
	@ViewInject(R.id.lv_new_message) private PullToRefreshListView lv_new_message;
	@ViewInject(R.id.ll_is_all_ck) private LinearLayout ll_is_all_ck;
	@ViewInject(R.id.cb_is_ck) private CheckBox cb_is_ck;
	@ViewInject(R.id.tv_delect) private TextView tv_delect;
	@ViewInject(R.id.rl_is_all) private RelativeLayout rl_is_all;
	private List<NewMessageDTO> dataList;
	UserDTO userDto;
	/**
	 * Server offset for the next page request; it equals the number of rows loaded, minus any
	 * deleted since.
	 */
	int start=  0;
	/**
	 * Set from each successful page response; once false, scrolling to the end no longer requests
	 * pages.
	 */
	private boolean isNext = true;
	/**
	 * True from the moment initNet sends a request until its listener reports success, failure or
	 * cancellation, so a page is never requested twice at once.
	 */
	private boolean isLoading = false;
	/**
	 * True while edit mode is on; row taps then toggle the check state instead of opening a detail
	 * screen.
	 */
	private  boolean isVisible =false;
	private MyMessageAdapter adapter;
	private AlertDialog alertDialog;
	private Handler handler = new Handler();
	OxBixNetEnginClient netEnginClient;//网络接口
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_message);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);

	}
	@Override
	public void initData() {
		// One dialog is created here and reused for loading and deleting; both listeners cancel it
		// when their response arrives.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		userDto = SharePreferenceUser.readShareMember(this);
		((TextView)findViewById(R.id.title_tv)).setText(R.string.my_msg_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.redact_text);
		dataList=new ArrayList<NewMessageDTO>();
		adapter = new MyMessageAdapter(this, dataList,itsListener,false);
		lv_new_message.setAdapter(adapter);
		// isOne=true shows the loading dialog; isRefrush=false means the response is appended
		// rather than replacing the list.
		initNet(true, false);
	}
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
		tv_delect.setOnClickListener(this);
		lv_new_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the offset and isNext makes the request fetch the first page, and the
				// isRefrush=true listener clears dataList before adding it.
				start = 0;
				isNext = true; 
				String label = DateUtils.formatDateTime(MyMessageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(false, true);
			}
		});
		
		lv_new_message.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Stops requesting further pages once the server has reported there is no next
				// page, and while a page request is still pending.
				if(isNext && !isLoading){
					initNet(false, false);
				}
			}
		});
		lv_new_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row through the ListView's own adapter, so header rows added by the
				// list do not shift the position.
				NewMessageDTO dto =(NewMessageDTO) parent.getAdapter().getItem(position);
				if(isVisible){
					dto.setIsCheck(!dto.isCheck());
					adapter.notifyDataSetChanged();
				}else{
					
					// Only friend-add and ITS notifications react to a tap; any other notify type
					// does nothing.
					switch (NotifyType.returnNotify(dto.getNotifyType())) {
					case FRD_ADD:
						UserDTO userDto = SharePreferenceUser.readShareMember(MyMessageActivity.this);
						Log.e("", "momentDto.getUsrid()"+dto.getUsrid()+"userDto.getUsrid()"+userDto.getUsrid());
						// A friend-add message opens the sender's profile unless the sender is the
						// signed-in user.
						if(dto.getUsrid()!=userDto.getUsrid()){
							Intent intent = new Intent(MyMessageActivity.this,ItsInfoActivity.class);
							intent.putExtra("userID", dto.getUsrid());
							startActivity(intent);
						}
						break;
					case ITS:
						MomentType type = MomentType.getType(dto.getRelType());
						// Each related content type opens its detail screen with getRelId() as the
						// "data" extra; articles and news share one screen, and tasting records
						// and standard wines share another.
						switch (type) {
						case ACTIVITY://活动

							Intent intentA = new Intent(MyMessageActivity.this,DefaultActivityDetailsActivity.class);
							intentA.putExtra("data", dto.getRelId());
							startActivity(intentA);
							break;
						case ARTICLE:// 文章
							Intent intentAR = new Intent(MyMessageActivity.this,DefaultWineDetailsTwoActivity.class);
							intentAR.putExtra("data", dto.getRelId());
							startActivity(intentAR);
							break;
						case NEWS:  //新闻
							Intent intentN = new Intent(MyMessageActivity.this,DefaultWineDetailsTwoActivity.class);
							intentN.putExtra("data", dto.getRelId());
							startActivity(intentN);
							break;
						case ESSAY: //随笔
							Intent intentE = new Intent(MyMessageActivity.this,DefaultEssayDetailsActivity.class);
							intentE.putExtra("data", dto.getRelId());
							startActivity(intentE);
							break;
						case GRADEVIN:// 品酒记录
							Intent intentG = new Intent(MyMessageActivity.this,DefaultWineInfoActivity.class);
							intentG.putExtra("data", dto.getRelId());
							startActivity(intentG);
							break;
						case WINE://标准酒款
							Intent intentW = new Intent(MyMessageActivity.this,DefaultWineInfoActivity.class);
							intentW.putExtra("data", dto.getRelId());
							startActivity(intentW);
							break;
						}
						break;
					}		
				}
			}
		});
		
	}
	/**
	 * isOne decides whether the loading dialog is shown at start; isRefrush decides whether the
	 * list is cleared and the pull-to-refresh spinner stopped.
	 */
	class CollectListListener extends DefaultCallBackListener<NewMessageDTO>{
		private boolean isOne;
		private boolean isRefrush;
		public CollectListListener(boolean isOne, boolean isRefrush) {
			this.isOne=isOne;
			this.isRefrush=isRefrush;
		}
		@Override
		public void onStart() {
			if(isOne){
			DialogAdapter.createDialog(alertDialog, MyMessageActivity.this, netEnginClient,R.string.login_load_text,true);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// Cleared before the return code is checked, so an error response still lets the next
			// scroll trigger a request.
			isLoading = false;
			if(alertDialog!=null){
					if(alertDialog.isShowing()){
						alertDialog.cancel();
					}
			}
			// The refresh header is closed for every return code, not only on success.
			if(isRefrush){
				lv_new_message.onRefreshComplete();
			}
			if (rp instanceof MessageDTO) {
				MessageDTO<NewMessageDTO> dto = (MessageDTO<NewMessageDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE: //成功
						if(dto.getList()!=null){
							UserDTO  userDto = SharePreferenceUser.readShareMember(MyMessageActivity.this);
							JpushDBUtils.deleteSel(userDto.getUsrid());
							isNext = dto.getNext();//是否还有下一页
							// Only a refresh replaces the rows; paging appends, so scrolled-in
							// pages build up in order.
							if(isRefrush){
								dataList.clear();
							}
							if(dto.getList()!=null){
								// For example, after the first page of 15 rows start moves from 0
								// to 15, and the next request asks for offset 15.
								start =start+ dto.getList().size();
								dataList.addAll(dto.getList());
								adapter.notifyDataSetChanged();
							}
						}
					break;
				case FAIL://失败
					Toast.makeText(MyMessageActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case TOKEN://TOKEN过期
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					// An expired token sends the user to the login screen; this activity stays
					// open underneath.
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					break;
				default:
					Toast.makeText(MyMessageActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onCancelled() {
			isLoading = false;
		}

		@Override
		public void onFailure(Exception ex) {
			isLoading = false;
			if(alertDialog!=null){
				if(alertDialog.isShowing()){
					alertDialog.cancel();
				}
			}
			if(isRefrush){
				lv_new_message.onRefreshComplete();
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_is_all_ck:
			// The adapter gets the opposite of the box's current state and the box is then
			// flipped, so both agree: an unchecked box checks every row and becomes checked.
			adapter.checkAll(!cb_is_ck.isChecked());
			cb_is_ck.setChecked(cb_is_ck.isChecked()?false:true);
			break;
		case R.id.tv_delect:
			delete();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			edit(isVisible);
			break;
		default:
			break;
		}
	}
	/**
	 * The argument is the current mode; passing true leaves edit mode, hides the select-all bar
	 * and unchecks the select-all box, false enters it.
	 */
	private void edit(boolean isVisible2) {
			if(isVisible2){
				adapter.setIsV(false);
				rl_is_all.setVisibility(View.GONE);
				tv_title_right.setText(R.string.redact_text);
				isVisible=false;
				cb_is_ck.setChecked(false);
			}else{
				adapter.setIsV(true);
				rl_is_all.setVisibility(View.VISIBLE);
				tv_title_right.setText(R.string.cancel_text);
				isVisible=true;
			}
	}
	/**
	 * Marks a request as pending and asks for 15 items from the current offset; the TypeToken lets
	 * the callback parse the generic MessageDTO<NewMessageDTO> response.
	 */
	private void initNet(boolean isOne,boolean isRefrush) {
		Type type = new TypeToken<MessageDTO<NewMessageDTO>>(){}.getType();
		isLoading = true;
		netEnginClient.getMsg(userDto.getToken(), null,start, 15, new SelviroRequestCallBack(new CollectListListener(isOne, isRefrush), type));
	}
	
	/**
	 * Set by the adapter on views whose tag holds a NewMessageDTO; opens that message's sender
	 * profile unless it is the signed-in user.
	 */
	View.OnClickListener itsListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NewMessageDTO momentDto = (NewMessageDTO) v.getTag();
			UserDTO userDto = SharePreferenceUser.readShareMember(MyMessageActivity.this);
			Log.e("", "momentDto.getUsrid()"+momentDto.getUsrid()+"userDto.getUsrid()"+userDto.getUsrid());
			if(momentDto.getUsrid()!=userDto.getUsrid()){
				Intent intent = new Intent(MyMessageActivity.this,ItsInfoActivity.class);
				intent.putExtra("userID", momentDto.getUsrid());
				startActivity(intent);
			}
		}
	};
	/**
	 * Collects the ids of checked rows as a comma list and their positions in ascending order. For
	 * example, rows 1 and 3 checked with ids 7 and 9 give "7,9," trimmed to "7,9" and positions
	 * [1, 3].
	 */
	private void delete() {
		StringBuffer bf = new StringBuffer ();
		List<Integer> intx= new ArrayList<Integer>();
		bf.append("");
		if(dataList!=null){
		for(int i=0;i<dataList.size();i++){
				NewMessageDTO dto = dataList.get(i);
				if(dto.isCheck()){
					bf.append(dto.getId()+",");
					intx.add(i);
				}
			}
		}
		String ids = bf.toString();
		// No trailing comma means nothing was checked, so edit mode is left and no request is
		// sent.
		if(ids.endsWith(",")){
			ids =ids.substring(0,ids.length()-1);
			LogUtils.e("ids"+ids);
		}else{
			edit(true);
			return;
		}
		
		Type type = new TypeToken<MessageDTO>() {}.getType();
		netEnginClient.delMessage(userDto.getToken(), ids, new SelviroRequestCallBack(new RemoveListListener(intx),type));
	}
	
	
	/**
	 * Holds the row positions found by delete(); they must still match dataList when the response
	 * arrives.
	 */
	class RemoveListListener extends DefaultCallBackListener<String>{
		List<Integer> intx;
		public RemoveListListener(List<Integer> x) {
			this.intx=x;
		}
		@Override
		public void onStart() {//loading
			DialogAdapter.createDialog(alertDialog, MyMessageActivity.this, netEnginClient,R.string.login_load_text,false);
		}

		@Override
		public void onSuccess(MessageDTO rs) {
			alertDialog.cancel();
			if (rs instanceof MessageDTO) {
				MessageDTO<NewMessageDTO> dto = (MessageDTO<NewMessageDTO>) rs;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE: //成功
					// Pulls the offset back by the number of removed rows so the next page starts
					// at the right server row: start 30 with 2 deleted becomes 28.
					start = start - intx.size();
					// Walks the positions from last to first so each removal leaves the remaining,
					// smaller positions valid; indexx is an int, so List.remove(int) removes by
					// position.
					for(int i=intx.size()-1;i>=0;i--){
						int indexx= intx.get(i);
						dataList.remove(indexx);
					}
					adapter.notifyDataSetChanged();
					edit(true);
							// When more pages exist, fetches from the reduced offset after 300 ms
							// to fill the rows left by the deletion.
							if(isNext){
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										initNet(false, false);
									}
								}, 300);
								
							}
							Toast.makeText(MyMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case FAIL://失败
					Toast.makeText(MyMessageActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case TOKEN://TOKEN过期
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					break;
				default:
					Toast.makeText(MyMessageActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		
		}

		@Override
		public void onFailure(Exception ex) {
			// A failed delete only closes the dialog; the rows, their check marks and edit mode
			// stay as they were.
			alertDialog.cancel();
		}
	}
}
