/*
 * Shows the details of one essay and lets the user like it, favorite it, comment on it, share it
 * and page through its comments. initData reads the stored user and, if the launching intent has
 * an essay id under "data", fetches the essay. EssayListener stores the reply in essayDto, fills
 * the views through init() and then starts comment paging through EssayDetailsListener. Like,
 * favorite and comment requests share GeneralListener, whose success path calls success() to
 * change the local flags and counts and redraw with init() instead of fetching again. The fields
 * essayDto, start, commentList and commentIndex are shared between these callbacks, and essayDto
 * must be set before any action that reads it.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.adapter.AwardroomGridAdapter;
import com.selviro.small.adapter.CommentAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.EssayDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.CommentPopUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.view.SharePopupWindow;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 随笔详情页面
 *
 */
public class DefaultEssayDetailsActivity extends BaseAdapterActivity implements
        View.OnClickListener {

    @ViewInject(R.id.sc_ll)
    private ScrollView sc_ll;

    @ViewInject(R.id.ll_zan)
    public LinearLayout ll_zan;

    @ViewInject(R.id.ll_comment)
    public LinearLayout ll_comment;

    @ViewInject(R.id.ll_collect)
    public LinearLayout ll_collect;

    @ViewInject(R.id.ll_shared)
    public LinearLayout ll_shared;

    @ViewInject(R.id.listview_item_gridview)
    public GridView listview_item_gridview;

    @ViewInject(R.id.civ_it_head)
    public ImageView civ_it_head;

    @ViewInject(R.id.tv_nickName)
    public TextView tv_nickName;

    @ViewInject(R.id.tv_level)
    public TextView tv_level;

    @ViewInject(R.id.tv_address)
    public TextView tv_address;

    @ViewInject(R.id.tv_time)
    public TextView tv_time;

    @ViewInject(R.id.tv_content)
    public TextView tv_content;

    @ViewInject(R.id.tv_zan)
    public TextView tv_zan;

    @ViewInject(R.id.tv_comment_number)
    public TextView tv_comment_number;

    @ViewInject(R.id.lsv_comment)
    public ListView lsv_comment;

    @ViewInject(R.id.iv_zan)
    private ImageView iv_zan;

    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;

    @ViewInject(R.id.ll_title_left)
    private LinearLayout ll_title_left;
    /**
     * ----------------------adapter------------------------ *
     */
    CommentAdapter commentAdapter;
    private List<CommentDTO> commentList;
    ArrayList<String> gridList;
    AwardroomGridAdapter gridViewAdapter;

    int relId;

    @ViewInject(R.id.tv_load)
    private TextView tv_load;

    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    private boolean isNext = true;
    private int start = 0;

    EssayDTO essayDto;
    private UserDTO userDto;

    private AlertDialog alertDialog;

    OxBixNetEnginClient netEnginClient;

    CommentDTO commentIndex;
    SharePopupWindow menuWindow;

    private ShareEntity mShareEntity;

    @ViewInject(R.id.main_Ll)
    private LinearLayout main_Ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is inflated before super.onCreate, so any view lookup that happens during
        // super.onCreate finds these views already in place.
        setContentView(R.layout.activity_essay_details);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void findViewByID() {
        // ViewUtils.inject fills every @ViewInject field from the current content view, so it only
        // finds the views once setContentView has run.
        ViewUtils.inject(this);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {

        // userDto is null when no member is stored; initNet, initComment and the action methods
        // all check for that before sending a request.
        userDto = SharePreferenceUser.readShareMember(this);
        // This one dialog is reused as the loading indicator by every request listener, which show
        // it in onStart and close it when the reply or failure arrives.
        alertDialog = new AlertDialog.Builder(this).create();
        netEnginClient = new OxBixNetEnginClient();

        TextView tv_head_text = (TextView) findViewById(R.id.title_tv);
        tv_head_text.setText(R.string.essay_text);

        gridList = new ArrayList<String>();

        Intent intent = getIntent();
        // Without the "data" extra no request is sent, essayDto stays null and only the back
        // button responds; -1 is used only when the extra is present but not read as an int.
        if (intent.hasExtra("data")) {
            relId = intent.getIntExtra("data", -1);
            // The first load starts with a retry count of 0; EssayListener carries the count
            // forward on each retry.
            initNet(0);
        }

        // The adapter keeps this same list object: init() refills gridList in place and notifies,
        // so replacing the list would leave the grid showing stale images.
        gridViewAdapter = new AwardroomGridAdapter(this, gridList);
        listview_item_gridview.setAdapter(gridViewAdapter);

        /** 评论----------------------------------------------------------- */
        commentList = new ArrayList<CommentDTO>();
        // The profile listener is handed to the comment adapter as well, so rows can open a user's
        // profile through the same tag-based handler as the header image.
        commentAdapter = new CommentAdapter(this, commentList, itsListener);
        lsv_comment.setAdapter(commentAdapter);

        mShareEntity = new ShareEntity();

    }

    /**
     * Copies essayDto into the views; it runs after the first successful load and again after
     * every successful like, favorite or comment, so the screen always shows the locally edited
     * DTO. Missing address, time, content and counts fall back to fixed text or "0", and an empty
     * nickname leaves the previous text.
     */
    private void init() {
        if (essayDto != null) {
            DownLoadImageView.showImageView(this, civ_it_head,
                    R.mipmap.ico_def, essayDto.getAvatar());
            if (!StringUtils.isEmpty(essayDto.getNickName())) {
                tv_nickName.setText(essayDto.getNickName());
            }
            if (essayDto.getLevel() != null) {
                tv_level.setText("" + essayDto.getLevel());
            } else {
                tv_level.setText("等级一");
            }

        }
        // The Integer user id stored here is what itsListener reads; since init() runs on every
        // update, the tag is always refreshed from the current essayDto.
        civ_it_head.setTag(essayDto.getUsrid());
        if (essayDto.getAddr() != null) {
            tv_address.setText(essayDto.getAddr());
        } else {
            tv_address.setText("未知地址");
        }

        if (essayDto.getCreatedDate() != null) {
            tv_time.setText(essayDto.getCreatedDate());
        } else {
            tv_time.setText("");
        }
        if (essayDto.getContent() != null) {
            tv_content.setText(essayDto.getContent());
        } else {
            tv_content.setText("");
        }

        if (essayDto.getLikeCount() != null) {
            tv_zan.setText("" + essayDto.getLikeCount());
        } else {
            tv_zan.setText("0");
        }

        if (essayDto.getCommentCount() != null) {
            tv_comment_number.setText("" + essayDto.getCommentCount());
        } else {
            tv_comment_number.setText("0");
        }

        // When the server sends no image list, the grid keeps whatever images it already had
        // instead of being cleared.
        if (essayDto.getList() != null) {
            gridList.clear();
            gridList.addAll(essayDto.getList());
            gridViewAdapter.notifyDataSetChanged();
        }

        // The icons reflect the liked and favorited flags; success() flips these flags before
        // calling init(), so an icon changes only after the server has confirmed the action.
        if (essayDto.isLiked()) {
            iv_zan.setBackgroundResource(R.mipmap.ico_home_zaned);
        } else {
            iv_zan.setBackgroundResource(R.mipmap.ico_home_zan);
        }
        if (essayDto.isFavorited()) {
            iv_collect.setBackgroundResource(R.mipmap.ico_home_collected);
        } else {
            iv_collect.setBackgroundResource(R.mipmap.ico_home_collect);
        }

    }

    @Override
    public void setListener() {
        // tv_load asks for the next page of comments; the header image uses itsListener instead of
        // this activity so a tap opens the author's profile.
        ll_title_left.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_shared.setOnClickListener(this);
        tv_load.setOnClickListener(this);

        civ_it_head.setOnClickListener(itsListener);

    }

    @Override
    public void onClick(View view) {
        // Until the essay has loaded only the back button acts.
        if (essayDto == null && view.getId() != R.id.ll_title_left) return;
        switch (view.getId()) {
            case R.id.ll_zan:
                zan();
                break;
            case R.id.ll_comment:
                // The comment popup opens only for a user with a non-empty token that differs from
                // the fixed string in the check; anyone else gets the login popup. zan() and
                // collect() apply the same test.
                if (userDto != null
                        && !StringUtils.isEmpty(userDto.getToken())
                        && !("123456789".equals(userDto.getToken()))) {
                    // The popup is given the handler; the text the user submits comes back through
                    // handleMessage as the "data" string of the message bundle.
                    CommentPopUtils.showPopwindow(DefaultEssayDetailsActivity.this, handler,
                            lsv_comment, 1);
                } else {
                    LoginUtils.showPopwindow(this);
                }
                break;
            case R.id.ll_collect:
                collect();
                break;
            case R.id.ll_shared:
                shared();
                break;
            case R.id.tv_load:
                // Requests the next page at offset start, which EssayDetailsListener and success()
                // keep up to date.
                initComment();
                break;

            case R.id.ll_title_left:
                this.finish();
                break;
        }
    }

    /**
     * 分享
     */
    private void shared() {
        // 实例化SharePopupWindow
        menuWindow = new SharePopupWindow(DefaultEssayDetailsActivity.this,
                itemsOnClick);
        // 显示窗口
        menuWindow.showAtLocation(main_Ll, Gravity.CENTER | Gravity.BOTTOM, 0,
                0); // 设置layout在PopupWindow中显示的位置
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is closed first, then ShareSDK is initialized on each tap before any platform
        // is looked up. The share entity gets a fixed title, the essay text and a link built from
        // Config.URL_ROOT, for example essay id 42 gives URL_ROOT + "/share/essay/42". A view id
        // that matches no case only dismisses the popup.
        public void onClick(View v) {
            menuWindow.dismiss();
            ShareSDK.initSDK(DefaultEssayDetailsActivity.this);
            mShareEntity.setTitle("随笔");
            mShareEntity.setContent(essayDto.getContent());
            mShareEntity.setUrl(Config.URL_ROOT + "/share/essay/"
                    + essayDto.getEssayId());
            // Each platform button picks its ShareSDK platform by name; everything else about the
            // share is the same entity built above.
            switch (v.getId()) {
                case R.id.sina:
                    new ThirdPartyLoginUtils(DefaultEssayDetailsActivity.this,
                            mShareEntity).shared(ShareSDK.getPlatform(SinaWeibo.NAME));
                    break;
                case R.id.qq_qzone:
                    new ThirdPartyLoginUtils(DefaultEssayDetailsActivity.this,
                            mShareEntity).shared(ShareSDK.getPlatform(QZone.NAME));
                    break;
                case R.id.wechat_friend:
                    new ThirdPartyLoginUtils(DefaultEssayDetailsActivity.this,
                            mShareEntity).shared(ShareSDK.getPlatform(Wechat.NAME));
                    break;
                case R.id.circle_of_friends:
                    new ThirdPartyLoginUtils(DefaultEssayDetailsActivity.this,
                            mShareEntity).shared(ShareSDK.getPlatform(WechatMoments.NAME));
                    break;
                case R.id.qq:
                    new ThirdPartyLoginUtils(DefaultEssayDetailsActivity.this,
                            mShareEntity).shared(ShareSDK.getPlatform(QQ.NAME));
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * 到他的详情
     */
    View.OnClickListener itsListener = new View.OnClickListener() {

        // Any view given this listener carries the user id as an Integer tag. The header image
        // gets its tag in init(); until the essay has loaded it has none and a tap does nothing.
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            int id = (Integer) v.getTag();
            Intent intent = new Intent(DefaultEssayDetailsActivity.this,
                    ItsInfoActivity.class);
            intent.putExtra("userID", id);
            startActivity(intent);
        }
    };

    /**
     * Sends the essay request only when a user is stored; otherwise nothing loads and no dialog
     * appears. A new EssayListener takes the given retryCount, so each retry knows how many
     * attempts came before it.
     */
    private void initNet(int retryCount) {

        Type type = new TypeToken<EssayDTO>() {
        }.getType();
        if (userDto != null) {
            netEnginClient.getEssay(userDto.getToken(), relId,
                    new SelviroRequestCallBack(new EssayListener(retryCount), type));
        }
    }

    /**
     * Requests up to 15 comments of this essay starting at offset start; it reads
     * essayDto.getEssayId(), so it must only run after the essay has loaded.
     */
    private void initComment() {
        OxBixNetEnginClient netEnginClient = new OxBixNetEnginClient();

        Type type = new TypeToken<MessageDTO<CommentDTO>>() {
        }.getType();
        if (userDto != null) {
            netEnginClient.momentComment(userDto.getToken(),
                    essayDto.getEssayId(), MomentType.ESSAY.toString(), start,
                    15, new SelviroRequestCallBack(
                            new EssayDetailsListener(), type));
        }
    }

    /**
     * Handles one page of comments: it appends the page, advances start and switches between the
     * load-more link and the no-more text. For example, start 0 and a reply of 15 comments with
     * next true gives start 15 and shows tv_load; a later reply of 7 with next false gives start
     * 22 and shows tv_null.
     */
    class EssayDetailsListener extends DefaultCallBackListener<CommentDTO> {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(MessageDTO rp) {
            // Replies of any other type are ignored without a message.
            if (rp instanceof MessageDTO<?>) {
                MessageDTO<CommentDTO> dto = (MessageDTO<CommentDTO>) rp;

                ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
                switch (type) {
                    case SUCCEE:
                        isNext = dto.getNext();
                        // Only the first page scrolls the screen to the top, so loading later
                        // pages keeps the user's position.
                        if (start == 0) {
                            sc_ll.smoothScrollTo(0, 0);
                        }
                        if (isNext) {
                            tv_load.setVisibility(View.VISIBLE);
                            tv_null.setVisibility(View.GONE);
                        } else {
                            tv_load.setVisibility(View.GONE);
                            tv_null.setVisibility(View.VISIBLE);
                        }
                        // start moves forward by the number of comments received, so the next
                        // request continues directly after them.
                        start += dto.getList().size();
                        commentList.addAll(rp.getList());
                        commentAdapter.notifyDataSetChanged();
                        break;
                    // An expired login shows a message and opens LoginActivity; this screen stays
                    // on the back stack behind it.
                    case TOKEN:
                        Toast.makeText(getApplicationContext(),
                                R.string.return_login_past_Text,
                                Toast.LENGTH_SHORT).show();
                        Intent intentL = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intentL);
                        break;
                    case FAIL:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_fail_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case PSWDERROR:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_pswd_error_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case RECOIDERROR:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_code_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case NOTEXIST:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_not_exist_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case EXIST:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_exist_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                "未知错误,returnCode:" + dto.getReturnCode(),
                                Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        }

        /**
         * A network failure is ignored; tv_load keeps its visibility so the user can tap it again
         * to retry the same offset.
         */
        @Override
        public void onFailure(Exception ex) {
        }

    }

    /**
     * Handles the essay reply and holds its own retryCount, which starts at the value passed to
     * initNet.
     */
    class EssayListener extends DefaultCallBackListener<String> {

        private int retryCount;

        public EssayListener(int retryCount) {

            this.retryCount = retryCount;

        }

        @Override
        public void onStart() {
            // The same shared dialog is shown for the essay load; GeneralListener passes true for
            // the last argument where this passes false.
            DialogAdapter.createDialog(alertDialog,
                    DefaultEssayDetailsActivity.this, netEnginClient,
                    R.string.login_load_text, false);

        }

        @Override
        public void onSuccess(MessageDTO rp) {
            // The loading dialog is closed on both success and failure before the reply is
            // examined; dismiss, not cancel, whose listener would cancel the retry sent below.
            alertDialog.dismiss();
            if (rp instanceof EssayDTO) {
                EssayDTO dto = (EssayDTO) rp;
                ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());

                switch (type) {
                    case SUCCEE:
                        // essayDto is assigned before init() and initComment() because both read
                        // it, and the comment request needs the essay id.
                        essayDto = dto;
                        init();
                        initComment();

                        break;
                    case TOKEN:
                        Toast.makeText(getApplicationContext(),
                                R.string.return_login_past_Text,
                                Toast.LENGTH_SHORT).show();
                        Intent intentL = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intentL);
                        break;
                    case FAIL:
                        // A FAIL reply retries the load with the count raised by one. Traced:
                        // attempts with counts 0, 1 and 2 each retry, the attempt with count 3 is
                        // the last, so at most four requests are sent before the essay-deleted
                        // message is shown.
                        if (retryCount < 3) {
                            retryCount++;
                            initNet(retryCount);
                        } else {
                            Toast.makeText(DefaultEssayDetailsActivity.this,
                                    R.string.return_eaasy_del_text,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                "未知错误,returnCode:" + dto.getReturnCode(),
                                Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        }

        @Override
        public void onFailure(Exception ex) {
            // On a network exception the dialog is closed and no retry is made; essayDto stays
            // null, so the action buttons keep doing nothing.
            alertDialog.cancel();
        }

    }

    /**
     * 点赞
     */

    private void zan() {
        // Sends the current liked flag with the request, and the GeneralListener tagged ZAN
        // applies the local change once the server confirms. The token is read again from stored
        // preferences here, not from the userDto field.
        if (userDto != null
                && !StringUtils.isEmpty(userDto.getToken())
                && !("123456789".equals(userDto.getToken()))) {
            Type type = new TypeToken<MessageDTO<CommentDTO>>() {
            }.getType();
            UserDTO userDto = SharePreferenceUser.readShareMember(this);
            netEnginClient.likedMoment(userDto.getToken(),
                    essayDto.getEssayId(), MomentType.ESSAY.toString(),
                    essayDto.isLiked(), new SelviroRequestCallBack(
                            new GeneralListener(NetreqState.ZAN), type));
        } else {
            LoginUtils.showPopwindow(this);
        }

    }

    /**
     * 评论
     *
     * @param data
     */
    private void comment(String data) {
        // Builds a local CommentDTO for the current user with the device time in "yyyy-MM-dd
        // HH:mm:ss" form, kept in commentIndex so success() can insert it at the top without
        // reloading the comment list. It is reached only through the handler after the popup
        // opened, which required a stored user.
        Type type = new TypeToken<MessageDTO<CommentDTO>>() {
        }.getType();
        UserDTO userDto = SharePreferenceUser.readShareMember(this);
        commentIndex = new CommentDTO();
        commentIndex.setUsrid(userDto.getUsrid());
        commentIndex.setAvatar(userDto.getAvatar());
        commentIndex.setNickName(userDto.getNickName());
        commentIndex.setLevel(userDto.getLevel());
        commentIndex.setContent(data);
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdDate = dateFormat.format(now);
        commentIndex.setCreatedDate(createdDate);

        // The request listener is tagged COMMENT, so on success the count, the list and start are
        // all updated locally.
        netEnginClient.addmomentComment(userDto.getToken(),
                essayDto.getEssayId(), MomentType.ESSAY.toString(), data, null,
                new SelviroRequestCallBack(new GeneralListener(
                        NetreqState.COMMENT), type));
    }

    /**
     * 收藏
     */
    private void collect() {
        if (userDto != null
                && !StringUtils.isEmpty(userDto.getToken())
                && !("123456789".equals(userDto.getToken()))) {
            Type type = new TypeToken<MessageDTO<CommentDTO>>() {
            }.getType();
            UserDTO userDto = SharePreferenceUser.readShareMember(this);
            // The essay id is sent here as a String, whereas the like and comment calls pass it as
            // returned by getEssayId().
            netEnginClient.momentFavorite(userDto.getToken(),
                    essayDto.getEssayId() + "", MomentType.ESSAY.toString(),
                    essayDto.isFavorited(), new SelviroRequestCallBack(
                            new GeneralListener(NetreqState.COLLECT), type));
        } else {
            LoginUtils.showPopwindow(this);
        }

    }

    /**
     * One listener class serves like, comment and favorite; the NetreqState given to the
     * constructor picks which local update success() applies.
     */
    class GeneralListener extends DefaultCallBackListener<String> {
        private NetreqState netreqStateType;

        public GeneralListener(NetreqState netreqStateType) {
            this.netreqStateType = netreqStateType;
        }

        @Override
        public void onStart() {
            DialogAdapter.createDialog(alertDialog,
                    DefaultEssayDetailsActivity.this, netEnginClient,
                    R.string.login_load_text, true);

        }

        @Override
        public void onSuccess(MessageDTO rp) {
            // The dialog is closed before the reply is checked, so it disappears whatever return
            // code arrives.
            alertDialog.cancel();
            if (rp instanceof MessageDTO) {
                MessageDTO dto = rp;

                ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
                switch (type) {
                    case SUCCEE:
                        // Only a SUCCEE reply changes local state; every other code shows a
                        // message and leaves essayDto, the counts and the icons as they were.
                        success(netreqStateType);
                        break;
                    case TOKEN:
                        Toast.makeText(getApplicationContext(),
                                R.string.return_login_past_Text,
                                Toast.LENGTH_SHORT).show();
                        Intent intentL = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intentL);
                        break;
                    case FAIL:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_fail_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case PSWDERROR:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_pswd_error_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case RECOIDERROR:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_code_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case NOTEXIST:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_not_exist_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case EXIST:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                R.string.return_exist_text, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        Toast.makeText(DefaultEssayDetailsActivity.this,
                                "未知错误,returnCode:" + dto.getReturnCode(),
                                Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        }

        @Override
        public void onFailure(Exception ex) {
            alertDialog.cancel();
        }

    }

    /**
     * Mirrors a confirmed action in essayDto and then redraws through init(). For a like, an
     * unliked essay with count 4 becomes liked with 5, and tapping again gives unliked with 4; a
     * null count on like becomes 1. A favorite only flips its flag, since no favorite count is
     * shown.
     */
    private void success(NetreqState type) {
        switch (type) {
            case ZAN:
                if (essayDto.isLiked()) {
                    essayDto.setLikeCount(essayDto.getLikeCount() - 1);
                    Toast.makeText(DefaultEssayDetailsActivity.this,
                            R.string.toast_unzan_text, Toast.LENGTH_SHORT).show();
                } else {
                    if (essayDto.getLikeCount() != null) {
                        essayDto.setLikeCount(essayDto.getLikeCount() + 1);
                    } else {
                        essayDto.setLikeCount(1);
                    }
                    Toast.makeText(DefaultEssayDetailsActivity.this,
                            R.string.toast_zan_text, Toast.LENGTH_SHORT).show();
                }

                // The flag is flipped after the count change, because the branch above reads the
                // old value to decide whether to add or subtract.
                essayDto.setLiked(essayDto.isLiked() ? false : true);

                break;
            case COMMENT:
                if (essayDto.getCommentCount() != null) {
                    essayDto.setCommentCount(essayDto.getCommentCount() + 1);
                } else {
                    essayDto.setCommentCount(1);
                }
                // The comment built in comment() goes to the top of the list, and start grows by
                // one so the offset of the next page request counts this added row.
                commentList.add(0, commentIndex);
                commentAdapter.notifyDataSetChanged();
                start++;
                Toast.makeText(DefaultEssayDetailsActivity.this,
                        R.string.toast_comment_text, Toast.LENGTH_SHORT).show();

                break;
            case COLLECT:
                if (essayDto.isFavorited()) {
                    Toast.makeText(DefaultEssayDetailsActivity.this,
                            R.string.toast_uncollect_text, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(DefaultEssayDetailsActivity.this,
                            R.string.toast_collect_text, Toast.LENGTH_SHORT)
                            .show();
                }
                essayDto.setFavorited(essayDto.isFavorited() ? false : true);
                break;
            default:
                break;
        }
        // Redraws every field from essayDto, which updates the counts and swaps the like and
        // favorite icons.
        init();
    }

    /**
     * Created as a field, so it attaches to the thread that builds the activity and handleMessage
     * runs there. It hides the soft keyboard from the window's decor view, then posts the comment
     * only when the popup text under "data" is non-empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String data = msg.getData().getString("data");

            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (!StringUtils.isEmpty(data)) {
                comment(data);
            }
        }
    };
}
