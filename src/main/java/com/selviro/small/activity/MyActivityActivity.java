/*
 * Keeps a two-page pager and its radio buttons in step: tapping a button moves the pager, and a
 * page change checks the matching button. The title's right button flips an edit flag, sends it to
 * both fragments' adapters through setIsV, shows the select-all bar, and locks the radio buttons
 * while editing. Select-all and delete read the pager's current item and forward to that page's
 * fragment. The public finsh leaves edit mode by the same path as pressing cancel.
 */
package com.selviro.small.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.fragment.LaunchActivityFragment;
import com.selviro.small.fragment.ParticipationActivityFragment;
import com.selviro.small.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages, participation then launch, share one edit mode that the title's right button toggles
 * on both pages. Select-all and delete act only on the page that is current when the button is
 * pressed.
 */
public class MyActivityActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.rb_participant_activity)
	private RadioButton rb_participant_activity;
	@ViewInject(R.id.rb_launch_activity)
	private RadioButton rb_launch_activity;
	@ViewInject(R.id.vp)
	private MyViewPager vp;
	@ViewInject(R.id.rg_activity)
	private RadioGroup rg_activity;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.rl_is_all)
	private RelativeLayout rl_is_all;
	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;
	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;
	@ViewInject(R.id.tv_delect)
	private TextView tv_delect;
	/**
	 * True while edit mode is on. edit reads it to pick the direction, then flips it, so the title
	 * button alternates between entering and leaving.
	 */
	public boolean isVisible=false;
	/**
	 * Held so that selAll, delete and isVis can reach pages 0 and 1 directly. Both are null until
	 * initData runs.
	 */
	ParticipationActivityFragment fragmentOne;
	LaunchActivityFragment fragmentTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views that findViewByID injects already
		// exist. No fragments are restored from a saved state: initData makes the pages' fragments
		// anew, and the pager must show those.
		setContentView(R.layout.activity_my_activity);
		super.onCreate(null);
	}
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}
	@Override
	public void initData() {
		((TextView)findViewById(R.id.title_tv)).setText(R.string.my_activity_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.redact_text);
		List<Fragment> fragments=new ArrayList<Fragment>();
		fragmentOne=new ParticipationActivityFragment();
		fragmentTwo=new LaunchActivityFragment();
		fragments.add(fragmentOne);
		fragments.add(fragmentTwo);
		// The list order fixes the page indices: 0 is participation and 1 is launch. delete and
		// selAll depend on that mapping when they branch on getCurrentItem.
		vp.setAdapter(new MyAdapter(getSupportFragmentManager(), fragments));
		vp.setCurrentItem(0);
	}
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
		tv_delect.setOnClickListener(this);
		rb_participant_activity.setOnClickListener(new MyOnclickListener(0));
		rb_launch_activity.setOnClickListener(new MyOnclickListener(1));
		// Only onPageSelected does work. It checks the radio button for the new page after a
		// swipe, and it ignores positions other than 0 and 1.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			@Override
			public void onPageSelected(int posotion) {
				switch(posotion){
				case 0:
					rg_activity.check(rb_participant_activity.getId());
					break;
				case 1:
					rg_activity.check(rb_launch_activity.getId());
					break;
				}				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	private void delete(){
		int i=vp.getCurrentItem();
		if(i==0){
			fragmentOne.delete();
		}else{
			fragmentTwo.delete();
		}		
	}
	private void selAll(){
		int i=vp.getCurrentItem();
		// The box is toggled first and its new state is then sent. A tap on an unchecked box
		// therefore selects every row of the current page, and a second tap clears them.
		cb_is_ck.setChecked(!cb_is_ck.isChecked());
		if(i==0){
			fragmentOne.getAdapter().serIsALL(cb_is_ck.isChecked());
		}else{
			fragmentTwo.getAdapter().serIsALL(cb_is_ck.isChecked());
		}
	}
	/**
	 * The argument is the current mode. True leaves edit mode: bar hidden, box cleared, tabs
	 * unlocked. False enters it. The first press passes isVisible=false and so turns editing on.
	 */
	private void edit(boolean is){
		if(is){
			isVis(false);
			rl_is_all.setVisibility(View.GONE);
			tv_title_right.setText(R.string.redact_text);
			isVisible=false;
			// Leaving edit mode resets the select-all box, so the next entry starts unchecked.
			cb_is_ck.setChecked(false);
			rb_participant_activity.setClickable(true);
			rb_launch_activity.setClickable(true);
		}else{
			isVis(true);
			rl_is_all.setVisibility(View.VISIBLE);
			tv_title_right.setText(R.string.cancel_text);
			isVisible=true; 
			// While editing, the radio buttons cannot move the pager.
			rb_participant_activity.setClickable(false);
			rb_launch_activity.setClickable(false);
		}
	}
	private void isVis(boolean isV){
		fragmentOne.getAdapter().setIsV(isV);
		fragmentTwo.getAdapter().setIsV(isV);
	}
	/**
	 * Runs the leave-edit branch. If edit mode is already off, it just re-applies the non-edit
	 * state.
	 */
	public void finsh(){
		edit(true);
	}
	/**
	 * Serves fragments from the list passed in, in order. The count equals the list size.
	 */
	private class MyAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragments;
		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getItemPosition(Object object) { 
			return super.getItemPosition(object);  
		}		
	}
	/**
	 * Each radio button carries its page index and moves the pager there. onPageSelected then
	 * re-checks the same button.
	 */
	private class MyOnclickListener implements View.OnClickListener{
		private int index=0;
		public MyOnclickListener(int i) {
			index=i;
		}
		@Override
		public void onClick(View v) {
			vp.setCurrentItem(index);		
		}		
	}	
}
