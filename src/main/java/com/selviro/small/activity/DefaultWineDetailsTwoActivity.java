/*
 * Shows one article in a two-page ViewPager, with a details page first and a comments page second.
 * When the intent carries the "data" extra, initData stores it as relId and calls initNet, which
 * fetches the article through netEnginClient.getWine with an EssayListener. On success the article
 * is kept in articleDto and handed to the details fragment. A FAIL return code sends the request
 * again with a new listener carrying the raised retry count, and the screen closes once that count
 * reaches three.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.FragMentAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.ArticleDTO;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.fragment.CommentFragment;
import com.selviro.small.fragment.WineDetailsFragment;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DefaultWineDetailsTwoActivity extends BaseAdapterActivity implements View.OnClickListener {

	@ViewInject(R.id.view_page)
	public ViewPager view_page;
	FragMentAdapter adapter;
	/**
	 * This screen's article id, read by its retries and by its comment page (CommentFragment).
	 */
	public int relId;
	private List<BaseAdapterFragment> fragments;
	WineDetailsFragment fragmentOne;
	CommentFragment fragmentTwo;
	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	private ArticleDTO articleDto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wine_details_two);
		// null: initData makes the pages anew, so the fragment manager must not restore the old ones
		super.onCreate(null);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		Intent intent = getIntent();
		if (intent.hasExtra("data")) {
			// getIntExtra gives -1 when the extra exists but is not an int. When the extra is
			// absent no request is sent and relId stays 0.
			relId = intent.getIntExtra("data", -1);
			initNet(0);
		}

		// A limit of 2 pages on each side covers both pages, so swiping never destroys the details
		// or comment fragment.
		view_page.setOffscreenPageLimit(2);
		fragments = new ArrayList<BaseAdapterFragment>();
		fragmentOne = new WineDetailsFragment();
		fragmentTwo = new CommentFragment();
		fragments.add(fragmentOne);
		fragments.add(fragmentTwo);
		// The list order sets the page order: index 0 is the details page and index 1 is the
		// comment page.
		adapter = new FragMentAdapter(getSupportFragmentManager(), fragments);

		view_page.setAdapter(adapter);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
	}

	class EssayListener extends DefaultCallBackListener<String> {

		/**
		 * This is the number of retries already made in this request chain, not a countdown.
		 */
		private int retryCount;

		public EssayListener(int retryCount) {
			this.retryCount = retryCount;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, DefaultWineDetailsTwoActivity.this, netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// dismiss, not cancel: the dialog's cancel listener would also cancel the retry sent below
			alertDialog.dismiss();
			if (rp instanceof ArticleDTO) {
				ArticleDTO dto = (ArticleDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					articleDto = dto;
					fragmentOne.setArticleDto(articleDto);
					break;
				// The login screen opens on top of this activity, which stays open underneath.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					// The first request carries 0, and each FAIL below 3 resends with 1, 2, then
					// 3. A FAIL at 3 shows a toast and finishes, so at most four requests go out.
					if (retryCount < 3) {
						retryCount++;
						initNet(retryCount);// 重试三次
					} else {
						Toast.makeText(DefaultWineDetailsTwoActivity.this, R.string.return_wine_del_text, Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				// Any other code only shows a toast with the raw value, and the page stays without
				// an article.
				default:
					Toast.makeText(DefaultWineDetailsTwoActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A transport failure closes the dialog without retrying, so the details page gets no
			// article.
			alertDialog.cancel();
		}
	}

	private void initNet(int retryCount) {
		// The anonymous TypeToken subclass captures ArticleDTO as the type the response is parsed
		// into, and onSuccess relies on that for its instanceof check.
		Type type = new TypeToken<ArticleDTO>() {
		}.getType();
		// The user and token are read from shared preferences again on every attempt, including
		// retries.
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		netEnginClient.getWine(userDto.getToken(), relId, new SelviroRequestCallBack(new EssayListener(retryCount), type));
	}

	/**
	 * This passes a new comment to the comment page's AddNew.
	 */
	public void UpdateCom(CommentDTO dto) {
		fragmentTwo.AddNew(dto);
	}

	/**
	 * The value stays null until the first SUCCEE response arrives.
	 */
	public ArticleDTO getArticleDto() {
		return articleDto;
	}

	public void setArticleDto(ArticleDTO articleDto) {
		this.articleDto = articleDto;
	}
}
