/*
 * Lets the user write a text post with up to nine photos and a location, then uploads it. Picked
 * photos live in two parallel lists, file paths in bitmapPathes and 150x150 thumbnails in
 * bitmapSmall for the grid, and every add and delete keeps them index-aligned. Publishing runs MyT
 * off the main thread to re-decode and encode each path, then publishEssay builds the request with
 * token, content, images, address and coordinates. A LocationClient started in onCreate reports
 * through myListener, and the handler writes the address into tv_addr and stops the client.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Constant;
import com.selviro.small.R;
import com.selviro.small.adapter.EssayGalleryAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.LocalAdressEntity;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.log.RunActivityResult;
import com.selviro.small.moreImg.MyAdapter;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.BitmapUtil;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.ExitEditUtils;
import com.selviro.small.utils.ImageUpload;
import com.selviro.small.utils.LocalAdressUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PulishEssayActivity extends BaseAdapterActivity implements View.OnClickListener {


	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.photo_wall)
	private GridView photo_wall;
	@ViewInject(R.id.et_publish_essay)
	private EditText et_publish_essay;
	@ViewInject(R.id.tv_addr)
	private TextView tv_addr;
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;

	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;

	EssayGalleryAdapter adapter;//网格适配器
	/**
	 * Index i in this list and in bitmapSmall is the same photo: the delete listener removes one
	 * index from both, and LocImageShowActivity receives these paths with the tapped grid
	 * position.
	 */
	private ArrayList<String> bitmapPathes;//定义一个缓存ArrayList
	private ArrayList<Bitmap> bitmapSmall;//定义一个位图缓存ArrayList

	//定位客户端
	private LocationClient mLocationClient = null;
	/**
	 * Last fix from myListener, read by the handler for the address text and by publishEssay for
	 * geo; while it is null, no geo parameter is sent.
	 */
	private BDLocation myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pulish_essay);
		super.onCreate(savedInstanceState);
		//百度地图
		initLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationClient is created in onCreate through initLocation, so it is set by the time
		// this runs.
		mLocationClient.stop();
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		//加载提示框
		alertDialog = new AlertDialog.Builder(this).create();

		netEnginClient = new OxBixNetEnginClient();
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText(R.string.essay_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.publish_text);

		bitmapPathes = new ArrayList<String>();//初始化ArrayList
		bitmapSmall = new ArrayList<Bitmap>();


		//添加一个删除图片的点击监听事件
		adapter = new EssayGalleryAdapter(this,bitmapSmall,listener);
		photo_wall.setAdapter(adapter);//网格适配器设置

	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		rl_address.setOnClickListener(this);

		photo_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The last grid cell is the add button. With 3 photos and 4 cells, position 3
				// opens the picker with Constant.more = 9 - 3 = 6; once nine thumbnails exist,
				// every tap opens the viewer instead.
				int count = parent.getCount();
				//最后一项为添加图片，最多9张
				if(position >= (count-1)&&bitmapSmall.size()!=9){
					Constant.more = 9-bitmapPathes.size();
					ImageUpload.showPopwindow(PulishEssayActivity.this,false);
				}else{
					Intent intent = new Intent(PulishEssayActivity.this,LocImageShowActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("data", bitmapPathes);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_title_left:
				ExitEditUtils.showPopwindow(this);
				break;
			case R.id.ll_title_right://发布
				startUpdate();
				break;
			case R.id.rl_address:
				selAddress();
				break;

			default:
				break;
		}
	}

	/**
	 * 开始发布
	 */
	private void startUpdate(){

		String content = et_publish_essay.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(PulishEssayActivity.this, "请输入随笔内容", Toast.LENGTH_SHORT).show();
		}else{
			// The loading dialog stays up through image conversion and the upload, and
			// EssayListener cancels it when the request succeeds or fails.
			DialogAdapter.createDialog(alertDialog, this, netEnginClient, R.string.login_load_text, false);
			//执行照片转化
			MyT myTask = new MyT();
			myTask.execute();
		}
	}

	/**
	 * 选择位置
	 */
	private void selAddress() {
		// Stopping updates keeps a later location callback, through handler message 10, from
		// overwriting the address chosen in SelAddressActivity.
		mLocationClient.stop();
		Intent intent = new Intent(this,SelAddressActivity.class);
		// REQUEST_ADDRESS is matched by the same case in onActivityResult.
		startActivityForResult(intent, RunActivityResult.REQUEST_ADDRESS);
	}

	/**
	 * 内容发布
	 * @param bitmapString
	 */
	private void publishEssay(List<String> bitmapString){
		LogUtils.e("开始上传");
		// Content is read again because MyT runs between startUpdate and this call, and the text
		// may have changed meanwhile.
		final String content = et_publish_essay.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(PulishEssayActivity.this, "请输入随笔内容", Toast.LENGTH_SHORT).show();
		}else{
			Type type = new TypeToken<MessageDTO>(){}.getType();
			//地址与经纬度
			String addr = tv_addr.getText().toString().trim();
			// Longitude first, then latitude, in the bd09ll type set in initLocation, for example
			// 116.4 and 39.9 give "116.4,39.9".
			String geo = null;
			if (myLocation != null) {
				geo = myLocation.getLongitude() + ","
						+ myLocation.getLatitude();
			}
			LogUtils.e("addrStr===" + addr + "geo" + geo);
			UserDTO user = SharePreferenceUser.readShareMember(this);

			// A non-empty address is also saved locally through LocalAdressUtils before the upload
			// starts.
			if (!StringUtils.isEmpty(addr)) {
				LocalAdressEntity localAdressEntity = new LocalAdressEntity();
				localAdressEntity.setAddress(addr);
				LocalAdressUtils.insertData(localAdressEntity);
			}
			RequestParams params = new RequestParams();
			//必传参数
			params.addBodyParameter("token",user.getToken());
			params.addBodyParameter("content",content);

			if (bitmapString != null) {
				// Each encoded image goes in as a repeated "fstream" field, in bitmapPathes order
				// minus any photo MyT could not convert.
				for (int i = 0; i < bitmapString.size(); i++) {
					params.addBodyParameter("fstream",bitmapString.get(i));
				}
			}

			// addr comes from trim() and is never null here, so "addr" is sent even when the field
			// is empty.
			if (addr!=null) {
				params.addBodyParameter("addr",addr);
			}
			if (geo!=null) {
				params.addBodyParameter("geo",geo);
			}

			netEnginClient.publishEssays(params,new SelviroRequestCallBack(new EssayListener(), type));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 1 returns the single picture at ImageUpload.tempFile. The thumbnail is
			// decoded before either list changes, so a failing decode adds to neither list and
			// alignment holds.
			case 1:
				if (resultCode != RESULT_OK) {
					break;
				}
				try {
					bitmapSmall.add(BitmapUtil.getimage(ImageUpload.tempFile, 150, 150));
					bitmapPathes.add(ImageUpload.tempFile);
				} catch (Exception e) {
				}
				adapter.notifyDataSetChanged();
				break;

			// Request 2 is the multi-select picker, accepted only with result code 209; decoding
			// is done on BitmapThread so the main thread is not blocked.
			case 2://多选返回
				if(resultCode==209){
					if (MyAdapter.mSelectedImage.size()>0) {
						BitmapThread bitmapThread = new BitmapThread();
						bitmapThread.start();
					}
				}
				break;
			case RunActivityResult.REQUEST_ADDRESS:
				// A returned "address" extra replaces whatever the location callback wrote.
				if(data!=null){
					if(data.hasExtra("address")){
						String address = data.getStringExtra("address");
						tv_addr.setText(address);
					}
				}
				break;

		}
	}

	/**
	 * #加载图片 BitMap
	 */
	class BitmapThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Each thumbnail is decoded here and added to both lists on the main thread, then
				// message 1 refreshes the grid. An exception ends the loop, and the remaining
				// selected images are not added.
				for (int i = 0; i < MyAdapter.mSelectedImage.size(); i++) {
					LogUtils.e("图片地址"+MyAdapter.mSelectedImage.get(i));
					final Bitmap small = BitmapUtil.getimage(MyAdapter.mSelectedImage.get(i), 150, 150);
					final String path = MyAdapter.mSelectedImage.get(i);
					// List changes are posted to the main thread, where the adapter reads them;
					// the message sent next lands in the same queue after this Runnable, so the
					// refresh sees the new item.
					handler.post(new Runnable() {
						@Override
						public void run() {
							bitmapSmall.add(small);
							bitmapPathes.add(path);
						}
					});
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	//********百度地图*********
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);			 //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");

		// Fixes repeat every 5000 ms until handler message 10 stops the client after the first
		// address arrives.
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		// requestLocation is called only when the client does not report itself started right
		// after start().
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	public BDLocationListener myListener = new BDLocationListener() {
		/**
		 * 定位请求回调函数
		 *
		 * @param location 定位结果
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The callback stores the fix and hands UI work to the handler via message 10; the
			// string from getErrorString is not used.
			myLocation = location;
			int errorCode = location.getLocType();
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
			getErrorString(errorCode);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * Maps a location type code to a description. Codes 61 to 68 except 64, and 161, have their
	 * own text; 162 to 167 give the server-failure text; any other value, such as 64 or 170, gives
	 * the generic error text.
	 */
	public static String getErrorString(int errorCode) {
		String errorInfo = "";
		if (errorCode == 61) {
			errorInfo = "GPS定位结果";
		} else if (errorCode == 62) {
			errorInfo = "扫描整合定位依据失败。此时定位结果无效。";
		} else if (errorCode == 63) {
			errorInfo = "网络异常，没有成功向服务器发起请求。此时定位结果无效。";
		} else if (errorCode == 65) {
			errorInfo = "定位缓存的结果。";
		} else if (errorCode == 66) {
			errorInfo = "离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果";
		} else if (errorCode == 67) {
			errorInfo = "离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果";
		} else if (errorCode == 68) {
			errorInfo = "网络连接失败时，查找本地离线定位时对应的返回结果";
		} else if (errorCode == 161) {
			errorInfo = "表示网络定位结果";
		} else if (errorCode < 162 || errorCode > 167) {
			errorInfo = "其它错误";
		} else {
			errorInfo = "服务端定位失败。";
		}
		return errorInfo;

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键弹出退出编辑提示
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitEditUtils.showPopwindow(this);
			// super.onKeyDown is not reached for Back, so the default back handling is skipped and
			// the exit popup decides what happens.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 2:
					Toast.makeText(PulishEssayActivity.this, "图片获取失败，重新获取！", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					if (myLocation != null) {
						if (myLocation.getAddrStr() != null) {
							String addrStr = myLocation.getAddrStr();
							// Drops everything up to and including the first "市", so "某某市某区某路"
							// becomes "某区某路".
							if (addrStr.contains("市")){
								int x = addrStr.indexOf("市");
								addrStr = addrStr.substring(x+1);
							}
							tv_addr.setText(addrStr);
							// Stopping after the first address keeps later fixes from replacing
							// text the user may have changed.
							mLocationClient.stop();
						}
					}
					break;
			}
		}
	};


	//********百度地图*********


	/**
	 * 图片删除的点击情况
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The view tag is read as the photo's position in both lists.
			int index = (Integer) view.getTag();
			// Indexes past the end are ignored; with 2 photos, index 2 changes nothing.
			if (bitmapPathes.size() >= index + 1) {
				bitmapPathes.remove(index);// remove
				bitmapSmall.remove(index);
				adapter.notifyDataSetChanged();
			}
		}
	};


	//网络请求
	class EssayListener extends DefaultCallBackListener<String>{

		@Override
		public void onStart() {
			LogUtils.e("上传开始");
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// The dialog opened in startUpdate is closed on any server reply before the return
			// code is checked.
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
					case SUCCEE://成功
						Toast.makeText(PulishEssayActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Result code 207 tells the calling screen a post was published, and this
						// screen closes.
						setResult(207, intent);
						finish();
						break;
					case TOKEN://TOKEN失效
						Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
						// An expired token opens the login screen while this screen stays open
						// with its content.
						Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intentL);
						break;
					case FAIL://操作失败
						Toast.makeText(PulishEssayActivity.this,R.string.return_fail_text, Toast.LENGTH_SHORT).show();
						break;
					case NOTEXIST://不存在
						Toast.makeText(PulishEssayActivity.this,R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
						break;
					case EXIST://已存在
						Toast.makeText(PulishEssayActivity.this,R.string.return_exist_text, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(PulishEssayActivity.this,"未知错误,returnCode:"+ dto.getReturnCode(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			super.onFailure(ex);
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
			}
		}

	}

	/**
	 * Converts every path in bitmapPathes to an upload string in the background and then hands the
	 * list to publishEssay; the execute arguments are not used.
	 */
	class MyT extends AsyncTask<List<String>, String, List<String>>{
		@Override
		protected List<String> doInBackground(List<String>... paramText) {

			LogUtils.e("数据开始转换");
			List<String> bitmapString = new ArrayList<>();

			for (int i = 0; i < bitmapPathes.size(); i++) {
				try {
					// Each photo is decoded again from its path with 600 and 800 rather than
					// reusing the 150x150 thumbnail.
					Bitmap bitmap = BitmapUtil.getimage(bitmapPathes.get(i), 600, 800);
					// A photo that fails to decode or throws is skipped, so the upload may carry
					// fewer images than the grid shows.
					if (bitmap!=null) {
						String bit = BitmapUtil.convertIconToString(bitmap);
						LogUtils.e("bit"+bit.length());
						// Each bitmap is recycled after encoding so only one full decoded image is
						// held at a time.
						bitmap.recycle();
						System.gc();
						if (bit != null) {
							bitmapString.add(bit);
						}
					}
				} catch (Exception e) {
				}
			}

			return bitmapString;
		}

		@Override
		protected void onPostExecute(List<String> s) {
			super.onPostExecute(s);
			// onPostExecute runs on the main thread, so publishEssay can read the views and start
			// the request directly.
			publishEssay(s);
		}
	}
}
