/*
 * Lists the wine cabinet of the user passed in as "userDto", fifteen entries per request. It
 * supports pull-to-refresh, loads more rows when the last row becomes visible, and offers a menu
 * that picks the sort field. The shared offset start, the isNext flag from the server and the
 * isLoading guard coordinate paging. Each successful page moves start forward by its size, and a
 * refresh or a new sort resets start to 0 and replaces the list. Requests use the locally stored
 * user's token and name the owner by numeric id.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.adapter.MyWineCabnetAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.dto.WineDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.RecommFriendUtils;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

/**
 * 名称:他人的酒柜页面
 * */
public class ItsWineCabinetActivity extends BaseAdapterActivity implements View.OnClickListener{
	/**标题栏左边按钮*/
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	/**标题栏右边按钮*/
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	/**标题栏右边按钮图片*/
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	/**列表*/
	@ViewInject(R.id.lv_my_wine_cabinet)
	private PullToRefreshListView lv_my_wine_cabinet;
	/**显示酒柜的数据*/
	private List<WineDTO> dataList;
	/**显示酒柜的适配器*/
	private MyWineCabnetAdapter adapter;
	/**Dto*/
	UserDTO userDto;
	/**
	 * A single dialog is reused as the loading indicator; only requests made with isOne set show
	 * it.
	 */
	private AlertDialog alertDialog;
	/**要查看酒柜的人的Dto*/
	private UserDTO ownerDto;
	/**网络*/
	OxBixNetEnginClient netEnginClient;
	/**请求起始位置*/
	int start=0;
	/**true=是否还有下一页*/
	private boolean isNext = true;
	/**
	 * True while a request is running, so the last-item listener does not start an overlapping
	 * page load; success, failure and cancellation each clear it.
	 */
	private boolean isLoading;
	/**
	 * Sort field sent with each request; the sort menu's handler replaces it and reloads.
	 */
	private String order="createdDate";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_its_wine_cabinet);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog=new AlertDialog.Builder(this).create();
		netEnginClient=new OxBixNetEnginClient();
		userDto = SharePreferenceUser.readShareMember(this);
		/**设置标题栏名称*/
		TextView tv_title=(TextView)findViewById(R.id.title_tv);
		tv_title.setText(R.string.it_wine_cabinet_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_title_sel);
		// Set by ItsInfoActivity from its loaded profile; the owner's id is read from it for every
		// request.
		ownerDto = (UserDTO)getIntent().getSerializableExtra("userDto");
		dataList = new ArrayList<>();
		// The adapter shares dataList, so the list is changed in place and followed by
		// notifyDataSetChanged rather than replaced.
		adapter = new MyWineCabnetAdapter(this,dataList,false);
		lv_my_wine_cabinet.setAdapter(adapter);
		initNet(true, false,order);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		lv_my_wine_cabinet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the wine details screen with only the wine id under "data".
				WineDTO<String> wineDTO = (WineDTO<String>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ItsWineCabinetActivity.this,DefaultWineInfoActivity.class);
				intent.putExtra("data",wineDTO.getWineId());
				startActivity(intent);
			}
		});
		lv_my_wine_cabinet.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts paging at offset 0 and allows further pages again before
				// asking for the first page.
				start=0;
				isNext=true;
				String label = DateUtils.formatDateTime(ItsWineCabinetActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(false,true, order);
			}
		});
		lv_my_wine_cabinet.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Loads the next page only when the server reported more and no request is
				// running; after two pages of 15, start is 30 and the next call asks from 30.
				if (isNext && !isLoading){
					initNet(false,false,order);
				}
			}
		});
	}

	@Override
	public void onClick(View  v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
		
	}
		/**
		 * 请求酒柜信息
		 * 
		 * @param isOne true = 显示正在加载，false = 没有
		 * */
		private void initNet(boolean isOne,boolean isRefrush,String order){
			Type type = new TypeToken<MessageDTO<WineDTO>>() {
			}.getType();
			// Set before sending, so a scroll event that arrives before the reply cannot start a
			// second load.
			isLoading = true;
			// The offset start and page size 15 define the page; since the offset comes from the
			// field, a caller that wants the first page must reset it first.
			netEnginClient.getWine(userDto.getToken(), ownerDto.getUsrid()+"", order,start,15, new SelviroRequestCallBack(new WineListListener(isOne,isRefrush),type));
		}
		class WineListListener extends DefaultCallBackListener<WineDTO>{
			/**若为 true 则显示正在加载，反之则不显示*/
			private boolean isOne;
			/**
			 * True for a pull-to-refresh request, whose spinner must be stopped and whose reply
			 * replaces the list.
			 */
			private boolean isRefrush;
			public WineListListener(boolean isOne,boolean isRefrush) {
				this.isOne = isOne;
				this.isRefrush = isRefrush;
			}
			@Override
			public void onStart() {
				if (isOne){
					DialogAdapter.createDialog(alertDialog, ItsWineCabinetActivity.this, netEnginClient, R.string.login_load_text, true);
				}
			}
			@Override
			public void onSuccess(MessageDTO rp) {
				// The guard is cleared and the dialog closed before the return code is checked, so
				// even an error reply allows later loads.
				isLoading = false;
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
				}
				if (isRefrush){
					lv_my_wine_cabinet.onRefreshComplete();
				}
				if(rp instanceof MessageDTO){
					MessageDTO dto=rp;
					ReturnCodeType type=ReturnCodeType.getType(dto.getReturnCode());
					switch (type) {
					case SUCCEE:
						// A SUCCEE reply without a list changes nothing, isNext included.
						if(dto.getList()!=null){
							isNext = dto.getNext();
							// A first load, refresh or re-sort replaces the rows; a plain
							// next-page reply appends them.
							if (isRefrush||isOne){
								dataList.clear();
							}
							if(dto.getList()!=null){//以免出现异常
								// The offset moves by the rows actually received; a last page of 7
								// after 15 moves start from 15 to 22.
								start+=dto.getList().size();
								dataList.addAll(dto.getList());
							}
							adapter.notifyDataSetChanged();
						}
						break;
					case TOKEN:
						Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
						Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intentL);
						break;
					case FAIL:
						Toast.makeText(ItsWineCabinetActivity.this,R.string.return_fail_text, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(ItsWineCabinetActivity.this,"未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			@Override
			public void onCancelled() {
				// Cancellation clears the guard too; otherwise paging would stay blocked.
				isLoading = false;
			}
			@Override
			public void onFailure(Exception ex) {
				isLoading = false;
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.cancel();
				}
				if (isRefrush){
					lv_my_wine_cabinet.onRefreshComplete();
				}
			}
		}

	/**
	 * 结束页面
	 * */
	@OnClick(R.id.ll_title_left)
	private void finish(View v){
		this.finish();
	}
	/**点击出现选择排列类型*/
	@OnClick(R.id.ll_title_right)
	private void sortingOnClick(View v){
		// The popup sends handler a message with a what code from 1 to 4, from which it picks the
		// order.
		RecommFriendUtils.showTwoPopwindow(this, handler, iv_title_right);
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://酒庄
				order = "winery";
				break;
			case 2://国家
				order = "country";
				break;
			case 3://产区
				order = "region";
				break;
			case 4://时间
				order = "createdDate";
				break;
				default:
					break;
			}
			// Any message, even an unknown code that keeps the previous order, restarts at offset
			// 0 and reloads with the dialog, replacing the list.
			start=0;
			initNet(true, false,order);
		}
	};
}
