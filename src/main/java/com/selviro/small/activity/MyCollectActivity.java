/*
 * Shows the user's saved favourites in a pull-to-refresh list, fetched 15 at a time with the
 * stored user token. initData loads the first page behind a loading dialog. Pulling refreshes from
 * offset 0 and replaces the list, and reaching the last row appends the next page. In edit mode,
 * select-all and per-row taps mark items in dataList. delete sends the marked ids and types in one
 * request and removes those rows only after the server reports success. Tapping a row opens a
 * detail screen chosen by the item's type.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.selviro.small.adapter.MyCollectAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class MyCollectActivity extends BaseAdapterActivity implements View.OnClickListener{
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private  LinearLayout ll_title_right;
	@ViewInject(R.id.iv_title_right)
	private  ImageView iv_title_right;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.lv_my_collect)
	private PullToRefreshListView lv_my_collect;
	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;
	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;
	@ViewInject(R.id.tv_delect)
	private TextView tv_delect;
	@ViewInject(R.id.rl_is_all)
	private RelativeLayout rl_is_all;
	private MyCollectAdapter adapter;
	/**
	 * The list the adapter shows. It is cleared, filled and trimmed in place, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<MomentDTO> dataList;
	private UserDTO userDto;
	/**
	 * True while edit mode is on. edit uses it to choose between entering and leaving.
	 */
	private boolean isVisible=false;
	private AlertDialog	alertDialog;
	OxBixNetEnginClient netEnginClient;
	/**
	 * Server offset of the next page. It grows by 15 for each non-null page and shrinks by the
	 * number of rows removed; a failed refresh sets it back to the rows shown.
	 */
	private int start=0;
	/**
	 * The server's "more pages" flag from the last successful reply. Pull-to-refresh sets it back
	 * to true.
	 */
	private boolean isNext=true;
	/**
	 * True while a page request is on its way; reaching the last row sends no second one.
	 */
	private boolean isLoading=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_collect);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);		
	}
	@Override
	public void initData() {
		// Built once and reused by both callback classes through DialogAdapter.createDialog. Each
		// callback cancels it when a reply or failure arrives.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient=new OxBixNetEnginClient();
		((TextView)findViewById(R.id.title_tv)).setText(R.string.my_collect_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.redact_text);
		userDto=SharePreferenceUser.readShareMember(this);
		dataList=new ArrayList<MomentDTO>();
		adapter=new MyCollectAdapter(this,dataList,itsListener,ckListener);
		lv_my_collect.setAdapter(adapter);
		// The first load shows the dialog and is handled as a refresh, so dataList is cleared
		// before the first page fills it.
		initNet(true,true);
	}
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
		tv_delect.setOnClickListener(this);
		lv_my_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The item is read from the view's own adapter, so the position is resolved
				// against the adapter that produced the row.
				MomentDTO momentDto =(MomentDTO)arg0.getAdapter().getItem(arg2);
				MomentType type=MomentType.getType(momentDto.getRelType());
				// ESSAY and ACTIVITY each open their own screen. GRADEVIN and WINE share the wine
				// info screen, and ARTICLE and NEWS share the details-two screen. Every branch
				// passes relId as "data".
				switch(type){
				case ESSAY:
					Intent intent=new Intent(MyCollectActivity.this,DefaultEssayDetailsActivity.class);
					intent.putExtra("data", momentDto.getRelId());
					startActivity(intent);
					break;
				case ACTIVITY:
					Intent intentA=new Intent(MyCollectActivity.this,DefaultActivityDetailsActivity.class);
					intentA.putExtra("data",momentDto.getRelId());
					startActivity(intentA);
					break;
				case GRADEVIN:
					Intent intentG=new Intent(MyCollectActivity.this,DefaultWineInfoActivity.class);
					intentG.putExtra("data",momentDto.getRelId());
					startActivity(intentG);
					break;
				case ARTICLE:
					Intent intentAR=new Intent(MyCollectActivity.this,DefaultWineDetailsTwoActivity.class);
					intentAR.putExtra("data",momentDto.getRelId());
					startActivity(intentAR);
					break;
				case NEWS:
					Intent intentN=new Intent(MyCollectActivity.this,DefaultWineDetailsTwoActivity.class);
					intentN.putExtra("data",momentDto.getRelId());	
					startActivity(intentN);
					break;
				case WINE:
					Intent intentW=new Intent(MyCollectActivity.this,DefaultWineInfoActivity.class);
					intentW.putExtra("data",momentDto.getRelId());
					startActivity(intentW);
					break;
				}			
			}	
		});
		lv_my_collect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts paging. Because the reply is handled with isRefrush true, it replaces
				// dataList instead of appending.
				start=0;
				isNext=true;
				String label = DateUtils.formatDateTime(MyCollectActivity. this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(false,true);
			}		
		});
		lv_my_collect.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {				
				// Skips the request when the server reported no more pages or a request is already
				// pending, so repeated last-row events do not send duplicate page loads.
				if(isNext && !isLoading){
					initNet(false,false);
				}
			}			
		});
	}
	View.OnClickListener itsListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast expects the clicked view's tag to be the row's MomentDTO. Its usrid opens
			// that user's info screen.
			MomentDTO momentDto=(MomentDTO)v.getTag();
			Intent intent=new Intent(MyCollectActivity.this,ItsInfoActivity.class);
			intent.putExtra("userID", momentDto.getUsrid());
			startActivity(intent);			
		}		
	};
	View.OnClickListener ckListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row position. Positions past the list end are ignored; otherwise
			// the row's check flag flips and the list redraws.
			int position=(Integer)v.getTag();
			LogUtils.e("position"+position);
			if(position<dataList.size()){
				dataList.get(position).setCheck(dataList.get(position).isCheck() ? false:true);
				adapter.notifyDataSetChanged();
			}			
		}		
	};
	@Override
	public void onClick(View view) {	
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			edit(isVisible);
			break;
		case R.id.ll_is_all_ck:
			selAll();
			break;
		case R.id.tv_delect:
			delete();
			break;
		default:
			break;
		}		
	}
	private void selAll(){
		// The box is toggled first, then its new state is copied to every row, so one tap checks
		// all rows and the next unchecks them.
		cb_is_ck.setChecked(!cb_is_ck.isChecked());
		isAllSel(cb_is_ck.isChecked());
		adapter.notifyDataSetChanged();
	}
	/**
	 * The argument is the current mode. True leaves edit mode and also clears every row's check
	 * and the box. False only enters it. The adapter is told the new mode in both cases.
	 */
	private void edit(boolean is){
		if(is){
			rl_is_all.setVisibility(View.GONE);
			tv_title_right.setText(R.string.redact_text);
			isVisible=false;	
			isAllSel(false);
			cb_is_ck.setChecked(false);
		}else{
			rl_is_all.setVisibility(View.VISIBLE);
			tv_title_right.setText(R.string.cancel_text);
			isVisible=true;
		}
		adapter.setIsVisible(isVisible);
		adapter.notifyDataSetChanged();
	}
	private void isAllSel(boolean isAll){
		if(dataList!=null){
			for(int i=0;i<dataList.size();i++){
				dataList.get(i).setCheck(isAll);
			}
		}
	}
	private void delete(){
		// Collects the checked rows' relId and relType into parallel comma lists and their
		// indices, ascending, into intx. For example, rows 1 and 3 checked with ids 7 and 9 and
		// type 2 give "7,9,", "2,2," and [1,3].
		StringBuffer bf=new StringBuffer();
		StringBuffer bft=new StringBuffer();
		List<Integer> intx=new ArrayList<Integer>();
		bf.append("");
			if(dataList!=null){
				for(int i=0;i<dataList.size();i++){
					MomentDTO dto=dataList.get(i);
					if(dto.isCheck()){
						bf.append(dto.getRelId()+",");
						bft.append(dto.getRelType()+",");
						intx.add(i);
					}
				}
			}
		String ids=bf.toString();
		String types=bft.toString();
		// A trailing comma exists only if at least one row was checked, so nothing is sent when
		// nothing is selected. Both strings lose their last comma together.
		if(ids.endsWith(",")){
			ids=ids.substring(0, ids.length()-1);
			types=types.substring(0, types.length()-1);
			Type type=new TypeToken<MessageDTO>() {}.getType();
			// The indices travel with RemoveListListener, so dataList changes only once the server
			// confirms.
			netEnginClient.momentFavorite(userDto.getToken(),ids,types, true, new SelviroRequestCallBack(new RemoveListListener(intx),type));
		}
	}
	private void initNet(boolean isOne,boolean isRefrush){
		Type type=new TypeToken<MessageDTO<MomentDTO<String>>>() {}.getType();
		// Set before sending. Each CollectListListener outcome (success, cancel, failure) clears
		// it again.
		isLoading=true;
		netEnginClient.momentFavoriteList(userDto.getToken(),start,15,new SelviroRequestCallBack(new CollectListListener(isOne, isRefrush),type));
	}
	class CollectListListener extends DefaultCallBackListener<MomentDTO<String>>{
		private boolean isRefrush;
		private boolean isOne;
		public CollectListListener(boolean isOne,boolean isRefrush) {
			this.isRefrush=isRefrush;
			this.isOne=isOne;
		}
		@Override
		public void onStart() {
			if(isOne){
				DialogAdapter.createDialog(alertDialog, MyCollectActivity.this, netEnginClient, R.string.login_load_text,true);
			}
		}
		@Override
		public void onSuccess(MessageDTO rp) {
			isLoading=false;
			if(isRefrush){
				lv_my_collect.onRefreshComplete();
			}
			if(alertDialog != null && alertDialog.isShowing()){
				alertDialog.cancel();
			}
			if (rp instanceof MessageDTO) {
				MessageDTO<MomentDTO<String>> dto=rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// isNext follows the server even when the list is null, but start advances
					// only with a non-null list. For example, after two full pages start is 30.
					isNext=dto.getNext();
					if(dto.getList()!=null){
						start=start+15;
						// A refresh clears the old rows only when new ones arrive, so a null list
						// leaves the current rows shown.
						if(isRefrush){ dataList.clear(); }
						dataList.addAll(dto.getList());
						adapter.notifyDataSetChanged();
					}
					break;
				case FAIL:
					Toast.makeText(MyCollectActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				// A stale token shows a message and opens the login screen on top of this one.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL=new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				default:
					Toast.makeText(MyCollectActivity.this, "未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}				
			}
		}
		@Override
		public void onCancelled() {
			isLoading=false;
		}
		@Override
		public void onFailure(Exception ex) {
			isLoading=false;
			if(isRefrush){
				lv_my_collect.onRefreshComplete();
				// A failed append leaves start unchanged, so the next time the last row is reached
				// the same offset is requested again.
				start=dataList.size();
			}
			if(alertDialog != null && alertDialog.isShowing()){
				alertDialog.cancel();
			}
		}
	}
	/**
	 * Holds the ascending indices of the rows sent for removal.
	 */
	class RemoveListListener extends DefaultCallBackListener<String>{
		List<Integer> intx;
		public RemoveListListener(List<Integer> intx) {
			this.intx=intx;
		}
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, MyCollectActivity.this, netEnginClient, R.string.login_load_text,false);
		}
		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// paging offset shrinks by the number of removed items
					start=start-intx.size();
					// Removing from the highest index down keeps the lower indices valid. With
					// [1,3], row 3 goes first, then row 1; ascending order would shift old row 3
					// to index 2. intValue selects remove-by-index rather than remove-by-object.
					for(int i=intx.size()-1;i>=0;i--){
						dataList.remove(intx.get(i).intValue());
					}
					// Leaves edit mode, which clears the remaining checks and redraws the list
					// without the removed rows.
					edit(true);
					Toast.makeText(MyCollectActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(MyCollectActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL=new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				default:
					Toast.makeText(MyCollectActivity.this, "未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}				
			}
		}
		@Override
		public void onFailure(Exception ex) {
			// Only the dialog is closed. Rows and their checks stay, so the user can retry delete.
			alertDialog.cancel();
		}
	}
}
