/*
 * A form screen for creating an activity. It collects the title, content, address, time range,
 * price, headcount, wine, gender and type, plus photos and invited friends. makeBean validates the
 * form into an ActivityBean. Preview sends that bean and the photo paths to
 * PreviewActivityActivity. Release runs MyT, which turns each photo path into an encoded string
 * off the UI thread; releaseActivity then joins the friend ids and posts everything through
 * netEnginClient, and releaseActivityListener closes the loading dialog and reacts to the return
 * code. Photos live in two parallel lists, and invitees live in Constant.friendList, which this
 * screen shows, edits and clears when destroyed.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Constant;
import com.selviro.small.R;
import com.selviro.small.adapter.ActivityTGalleryAdapter;
import com.selviro.small.adapter.GroupMemberAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.bean.ActivityBean;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ActivityType;
import com.selviro.small.enums.GenderType;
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
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every form view registered in setListener routes to the one onClick switch below, because the
 * activity is its own click listener.
 */
public class ReleaseActivityTwoActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.et_activity_title)
	private EditText et_activity_title;
	@ViewInject(R.id.et_activity_content)
	private EditText et_activity_content;
	@ViewInject(R.id.tv_localaddr)
	private TextView tv_localaddr;
	@ViewInject(R.id.tv_detailaddr)
	private TextView tv_detailaddr;
	@ViewInject(R.id.et_price)
	private EditText et_price;
	@ViewInject(R.id.et_person)
	private EditText et_person;
	@ViewInject(R.id.et_user_wine)
	private EditText et_user_wine;
	@ViewInject(R.id.photo_wall)
	private GridView photo_wall;
	@ViewInject(R.id.btn_preview_activity)
	private Button btn_preview_activity;
	@ViewInject(R.id.btn_release_activity)
	private Button btn_release_activity;

	@ViewInject(R.id.ck_all)
	private CheckBox ck_all;
	@ViewInject(R.id.ck_man)
	private CheckBox ck_man;
	@ViewInject(R.id.ck_woman)
	private CheckBox ck_woman;
	@ViewInject(R.id.ll_all)
	private LinearLayout ll_all;
	@ViewInject(R.id.ll_man)
	private LinearLayout ll_man;
	@ViewInject(R.id.ll_woman)
	private LinearLayout ll_woman;

	/**
	 * Paths of the chosen photos, read by preview and upload; index i here and in bitmapSmall is
	 * always the same picture.
	 */
	private ArrayList<String> bitmapPathes;
	/**
	 * Thumbnails shown by the photo grid, added and removed together with bitmapPathes so indexes
	 * stay aligned.
	 */
	private ArrayList<Bitmap> bitmapSmall;
	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;
	GroupMemberAdapter memberAdapter;
	ActivityTGalleryAdapter adapter;
	// 已选择
	@ViewInject(R.id.gv_initve_fri)
	private GridView gv_initve_fri;
	// 选择好友
	@ViewInject(R.id.rl_select_friend)
	private RelativeLayout rl_select_friend;
	
	// 活动时间
	@ViewInject(R.id.tv_activity_time)
	private TextView tv_activity_time;
	@ViewInject(R.id.rl_alarm_clock)
	private RelativeLayout rl_alarm_clock;
	
	/**
	 * Both are set only by the REQUEST_TIME result and are expected as "date time" separated by a
	 * space, since onActivityResult splits on it; makeBean refuses to build while either is empty.
	 */
	String startDate,stopDate;

	/**
	 * Defaults used when the user never taps a gender or type row.
	 */
	private GenderType genderType = GenderType.ALL;
	private ActivityType activityType = ActivityType.NORMAL;

	@ViewInject(R.id.ck_type_not)
	private CheckBox ck_type_not;
	@ViewInject(R.id.ck_type_exhibition)
	private CheckBox ck_type_exhibition;
	@ViewInject(R.id.ck_type_hall)
	private CheckBox ck_type_hall;

	@ViewInject(R.id.ll_type_not)
	private LinearLayout ll_type_not;
	@ViewInject(R.id.ll_type_exhibition)
	private LinearLayout ll_type_exhibition;
	@ViewInject(R.id.ll_type_hall)
	private LinearLayout ll_type_hall;

	/**
	 * lln comes from the "lnl" extra and llnaddress from the "address" extra; either stays null
	 * when its extra is absent and is passed to the bean as is.
	 */
	private String lln, llnaddress;
	/**
	 * Built by makeBean and read by previewActivity and releaseActivity, so both must run only
	 * after makeBean returned true.
	 */
	private ActivityBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_release_activity_two);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list means the next opening of this screen starts with no invitees.
		Constant.friendList.clear();
	}

	@Override
	public void findViewByID() {

		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.release_activity_text);
		Intent intent = getIntent();
		if (intent.hasExtra("address")) {
			llnaddress = intent.getStringExtra("address");
			// Only the text after the first "市" is kept, so "AB市CD路" becomes "CD路"; an address
			// without it is shown unchanged.
			if (llnaddress.contains("市")) {
				int x = llnaddress.indexOf("市");
				llnaddress = llnaddress.substring(x + 1);
			}
			tv_localaddr.setText(llnaddress);
		}

		if (intent.hasExtra("lnl")) {
			lln = intent.getStringExtra("lnl");
		}

		bitmapPathes = new ArrayList<String>();
		bitmapSmall = new ArrayList<Bitmap>();
		// The grid adapter gets listener, so thumbnail taps and delete buttons land in the
		// listener at the end of this class.
		adapter = new ActivityTGalleryAdapter(this, bitmapSmall, listener);
		photo_wall.setAdapter(adapter);

		// The member grid shows Constant.friendList and is refreshed after the friend picker
		// returns or an invitee is removed.
		memberAdapter = new GroupMemberAdapter(this, Constant.friendList,
				listener, true);
		gv_initve_fri.setAdapter(memberAdapter);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		et_activity_content.setOnClickListener(this);
		btn_preview_activity.setOnClickListener(this);
		rl_select_friend.setOnClickListener(this);
		btn_release_activity.setOnClickListener(this);
		ll_all.setOnClickListener(this);
		ll_man.setOnClickListener(this);
		ll_woman.setOnClickListener(this);
		ll_type_not.setOnClickListener(this);
		ll_type_exhibition.setOnClickListener(this);
		ll_type_hall.setOnClickListener(this);
		rl_alarm_clock.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_all:
			genderType = GenderType.ALL;
			initCheck();
			break;
		case R.id.ll_man:
			genderType = GenderType.BOY;
			initCheck();
			break;
		case R.id.ll_woman:
			genderType = GenderType.GIRL;
			initCheck();
			break;
		case R.id.et_activity_content:
			activityContent();
			break;
		case R.id.rl_alarm_clock:
			alarmClock();
		break;
		case R.id.rl_select_friend:
			selectFriend();
			break;
		case R.id.btn_preview_activity:
			previewActivity();
			break;
		case R.id.btn_release_activity:
			// Nothing is uploaded unless makeBean accepts the form; MyT ignores its parameters and
			// reads bitmapPathes itself.
			boolean state = makeBean();
			if (state) {
				new MyT().execute();
			}
			break;
		case R.id.ll_type_not:
			activityType = ActivityType.NORMAL;
			initCheckActivity();
			break;
		case R.id.ll_type_exhibition:
			activityType = ActivityType.PARTY;
			initCheckActivity();
			break;
		case R.id.ll_type_hall:
			activityType = ActivityType.HOTEL;
			initCheckActivity();
			break;
		case R.id.ll_title_left:
			// The title-bar back row opens the same exit popup as the hardware back key instead of
			// finishing.
			ExitEditUtils.showPopwindow(this);
			break;
		}
	}

	private void alarmClock() {
		Intent intent=new Intent(this,ActivityTimeActivity.class);
		// Request codes 101, REQUEST_TIME and 108 are matched in onActivityResult.
		startActivityForResult(intent, RunActivityResult.REQUEST_TIME);
	}

	/**
	 * Keeps exactly one gender checkbox ticked, matching genderType.
	 */
	private void initCheck() {
		switch (genderType) {
		case ALL:
			ck_all.setChecked(true);
			ck_man.setChecked(false);
			ck_woman.setChecked(false);
			break;
		case BOY:
			ck_all.setChecked(false);
			ck_man.setChecked(true);
			ck_woman.setChecked(false);
			break;
		case GIRL:
			ck_all.setChecked(false);
			ck_man.setChecked(false);
			ck_woman.setChecked(true);
			break;
		}
	}

	/**
	 * Keeps exactly one type checkbox ticked, matching activityType.
	 */
	private void initCheckActivity() {
		switch (activityType) {
		case NORMAL:
			ck_type_not.setChecked(true);
			ck_type_exhibition.setChecked(false);
			ck_type_hall.setChecked(false);
			break;
		case PARTY:
			ck_type_not.setChecked(false);
			ck_type_exhibition.setChecked(true);
			ck_type_hall.setChecked(false);
			break;
		case HOTEL:
			ck_type_not.setChecked(false);
			ck_type_exhibition.setChecked(false);
			ck_type_hall.setChecked(true);
			break;
		}
	}

	private void selectFriend() {
		Intent intent = new Intent(this, SelectFriendActivity.class);
		// A result code of 208 for this request makes onActivityResult refresh the member grid.
		startActivityForResult(intent, 108);
	}

	private void activityContent() {
		Intent intent = new Intent(this, ActivityTextActivity.class);
		// The editor screen receives the trimmed current text, or an empty string, and its result
		// is written back under request 101.
		if (!StringUtils.isEmpty(et_activity_content.getText().toString()
				.trim())) {
			intent.putExtra("content", et_activity_content.getText().toString()
					.trim());
		} else {
			intent.putExtra("content", "");
		}
		startActivityForResult(intent, 101);
	}

	private void previewActivity() {
		boolean state = makeBean();
		if (state) {
			// Paths rather than bitmaps are passed, so the preview screen loads its own images.
			Intent intent = new Intent(this, PreviewActivityActivity.class);
			intent.putStringArrayListExtra("bitmapList", bitmapPathes);
			intent.putExtra("activity", bean);
			startActivity(intent);
		}
	}

	/**
	 * Converts every chosen photo to a string in the background and then submits the activity on
	 * the UI thread.
	 */
	class MyT extends AsyncTask<List<String>, String, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog, which only releaseActivityListener closes, on success or
			// failure.
			DialogAdapter.createDialog(alertDialog,
					ReleaseActivityTwoActivity.this, netEnginClient,
					R.string.login_load_text, true);
		}

		@Override
		protected List<String> doInBackground(List<String>... params) {
			LogUtils.e("数据开始转换");
			List<String> bitmapString = new ArrayList<String>();
			for (int i = 0; i < bitmapPathes.size(); i++) {
				try {
					// Each photo is decoded with the bounds 700 and 900 rather than at full size,
					// to keep the encoded upload small.
					Bitmap bitmap = BitmapUtil.getimage(bitmapPathes.get(i),
							700, 900);
					if (bitmap != null) {
						String bit = BitmapUtil.convertIconToString(bitmap);
						// Recycling right after encoding frees the pixels before the next photo is
						// decoded.
						bitmap.recycle();
						System.gc();
						if (null != bit) {
							bitmapString.add(bit);
						}
					}
				} catch (Exception e) {
				}
			}
			return bitmapString;
		}

		@Override
		protected void onPostExecute(List<String> strings) {
			super.onPostExecute(strings);
			// Runs on the UI thread, so releaseActivity may touch views and the dialog.
			releaseActivity(strings);
		}
	}

	private void releaseActivity(List<String> bitmapString) {
		StringBuffer sb = new StringBuffer();
		// Friends with ids 12 and 34 give "12,34," and the trailing comma is cut to "12,34"; with
		// no friends the string stays empty.
		for (int i = 0; i < Constant.friendList.size(); i++) {
			sb.append(Constant.friendList.get(i).getUsrid() + ",");
		}
		String fr = sb.toString();
		if (fr.endsWith(",")) {
			fr = fr.substring(0, fr.length() - 1);
		}
		bean.setFriends(fr);

		// Tells SelviroRequestCallBack to parse the server reply as a MessageDTO.
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		// The stored user's token authorises the publish call.
		UserDTO userDto = SharePreferenceUser
				.readShareMember(ReleaseActivityTwoActivity.this);
		netEnginClient.publishActivity(userDto.getToken(), bean, bitmapString,
				new SelviroRequestCallBack<MessageDTO>(
						new releaseActivityListener(), type));
	}

	class releaseActivityListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// The dialog is closed first so it goes away in every return-code branch.
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				// SUCCEE finishes this screen; TOKEN opens LoginActivity but leaves this screen
				// open; FAIL and any other code only show a toast.
				switch (type) {
				case SUCCEE:
					Toast.makeText(ReleaseActivityTwoActivity.this,
							"活动发起成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(ReleaseActivityTwoActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(ReleaseActivityTwoActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A network failure only closes the dialog, leaves the form as it was, and shows no
			// message.
			alertDialog.cancel();
		}

	}

	/**
	 * Returns false and shows a toast unless title, content, address and detail address are
	 * filled, at least one photo is chosen, both start and stop times are set, and price and
	 * headcount, when given, fit an int. On false, bean keeps whatever an earlier call built.
	 */
	private boolean makeBean() {
		boolean state = true;
		String subject = et_activity_title.getText().toString().trim();
		String content = et_activity_content.getText().toString().trim();
		String addr = tv_localaddr.getText().toString().trim();
		String detailAddr = tv_detailaddr.getText().toString().trim();
		String amountx = et_price.getText().toString().trim();
		String quantityx = et_person.getText().toString().trim();
		String wines = et_user_wine.getText().toString().trim();
		if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(content)
				|| StringUtils.isEmpty(addr) || StringUtils.isEmpty(detailAddr)) {
			state = false;
			Toast.makeText(this, "请完善活动资料", Toast.LENGTH_LONG).show();
		} else if(bitmapPathes.size()==0){
			state=false;
			Toast.makeText(this, "请发布活动图", Toast.LENGTH_LONG).show();
		} else if(StringUtils.isEmpty(startDate)||StringUtils.isEmpty(stopDate)) {
			state=false;
			Toast.makeText(this, "请选择活动时间", Toast.LENGTH_LONG).show();
		}else {
			// Price and headcount are optional and stay null when blank. Text that is not an int,
			// for example anything above 2147483647, is refused with a toast.
			try {
				Integer amount = null;
				if (!StringUtils.isEmpty(amountx)) {
					amount = Integer.parseInt(amountx);
				}
				Integer quantity = null;
				if (!StringUtils.isEmpty(quantityx)) {
					quantity = Integer.parseInt(quantityx);
				}
				bean = new ActivityBean(subject, content, startDate, stopDate, llnaddress,
						detailAddr, lln, amount, genderType, activityType,
						quantity, wines, null, null);
			} catch (NumberFormatException e) {
				state = false;
				Toast.makeText(this, "请输入正确的费用和人数", Toast.LENGTH_LONG).show();
			}
		}
		return state;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is a camera photo saved at ImageUpload.tempFile. Code 2 is a gallery pick,
		// accepted only with result 209. Codes 101, REQUEST_TIME and 108 return content, time and
		// friends.
		switch (requestCode) {
		case 1:
			try {
				// The camera thumbnail is 150 by 150; if decoding throws, neither list gets an
				// entry, which keeps them aligned.
				bitmapSmall.add(BitmapUtil.getimage(ImageUpload.tempFile, 150,
						150));
				bitmapPathes.add(ImageUpload.tempFile);
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
			break;
		case 2:
			if (resultCode == 209) {
				// The thread starts only when the gallery picker left paths in
				// MyAdapter.mSelectedImage.
				if (MyAdapter.mSelectedImage.size() > 0) {
					 new  BitmapThread().start();
				}
			}
			break;
		case 101:
			if (data != null) {
				String content = data.getStringExtra("content");
				et_activity_content.setText(content);
			}
			break;
		case RunActivityResult.REQUEST_TIME:
			if (data != null && data.hasExtra("start") && data.hasExtra("stop")) {
				 startDate=data.getStringExtra("start");
				 stopDate = data.getStringExtra("stop");
				// A start of "a-b-c t1" and a stop of "d-e-f t2" display as "a.b.c——d.e.f t1——t2".
				tv_activity_time.setText(startDate.split(" ")[0].replace("-", ".")+"——"+ stopDate.split(" ")[0].replace("-", ".")+" "+
			startDate.split(" ")[1]+"——"+stopDate.split(" ")[1]
							);
			}
			break;
		case 108:
			if (resultCode == 208) {
				// Invitees are not read from data; the grid is refreshed to show the current
				// contents of Constant.friendList.
				memberAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change the
	 * lists and the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The picker thread's thumbnail and path are added here, on the main thread.
				bitmapSmall.add((Bitmap) ((Object[]) msg.obj)[0]);
				bitmapPathes.add((String) ((Object[]) msg.obj)[1]);
				adapter.notifyDataSetChanged();
				break;
			// Tells the user a picture was too large to show.
			case 2:
				Toast.makeText(ReleaseActivityTwoActivity.this, "图片过大，不能显示！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Builds thumbnails for the gallery picks off the UI thread and hands each one with its path to
	 * the handler, which adds both and refreshes. The first exception ends the loop, so later
	 * selections are not added.
	 */
	class BitmapThread extends Thread {
		public BitmapThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			try {
				// Reads the shared selection list on every pass, so the thread sees that list as
				// it is while it runs.
				for (int i = 0; i < MyAdapter.mSelectedImage.size(); i++) {
					Bitmap small = BitmapUtil.getimage(
							MyAdapter.mSelectedImage.get(i), 150, 150);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new Object[] { small, MyAdapter.mSelectedImage.get(i) };
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back is not passed on; it opens the exit popup, while every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			b = false;
			ExitEditUtils.showPopwindow(this);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 *****************************************************
	 * 删除、查看图片
	 *****************************************************
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag is read as the grid position of its item.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.im_show_gallery:// 查看图片
				int count = bitmapPathes.size();

				Log.e("", "count" + count + ":" + position);
				// With 3 photos, tapping position 3 (the slot after the last photo) sets
				// Constant.more to 6 and opens the picker; with 9 photos every tap opens the
				// viewer.
				if (position >= count && count != 9) {
					Constant.more = 9 - bitmapPathes.size();
					ImageUpload.showPopwindow(ReleaseActivityTwoActivity.this,
							false);
				} else {
					Intent intent = new Intent(
							ReleaseActivityTwoActivity.this,
							LocImageShowActivity.class);
					intent.putStringArrayListExtra("data", bitmapPathes);
					intent.putExtra("position", position);
					startActivity(intent);
				}
				break;
			case R.id.iv_del:// 删除图片
				// The same index is removed from both lists so thumbnails and paths stay aligned.
				if (bitmapPathes.size() >= position + 1) {
					bitmapSmall.remove(position);
					bitmapPathes.remove(position);
					System.gc();
					adapter.notifyDataSetChanged();
				}
				break;

			case R.id.iv_del_fri:
				if (Constant.friendList.size() >= position) {
					// Removing from the shared list also removes the invitee from the friends that
					// releaseActivity sends.
					Constant.friendList.remove(position);
					memberAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
