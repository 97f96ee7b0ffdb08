/*
 * Shows and edits the stored user's profile: avatar, nickname, signature and gender. initSelf
 * fills the views from the user saved in SharePreferenceUser, and it runs again whenever that
 * record may have changed. Avatar and gender changes go to the server through alterInfo. Its
 * InfoListener saves the value the server returns into the stored user and redraws the screen.
 * Nickname and signature are edited in separate activities, and their return under request code
 * 100 triggers a redraw. The avatar arrives either as a bitmap message to the handler or through
 * the camera, gallery and crop steps handled in onActivityResult.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.GenderType;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.BitmapUtil;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.ImageUpload;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我的信息Activity。
 */
public class MyInfoActivity extends BaseAdapterActivity implements View.OnClickListener {
    /**
     * Replaced by a new instance on each alterInfo call; InfoListener.onStart passes the current
     * instance to the loading dialog.
     */
    OxBixNetEnginClient netEnginClient;
    @ViewInject(R.id.civ_my_head)
    private ImageView civ_my_head;
    @ViewInject(R.id.rl_head_photo)
    private RelativeLayout rl_head_photo;

    @ViewInject(R.id.ck_man)
    private CheckBox ck_man;
    @ViewInject(R.id.ck_woman)
    private CheckBox ck_woman;
    @ViewInject(R.id.tv_nickName)
    private TextView tv_nickName;
    @ViewInject(R.id.tv_signature_person)
    private TextView tv_signature_person;
    @ViewInject(R.id.rl_nickname)
    private RelativeLayout rl_nickname;
    @ViewInject(R.id.rl_person_signature)
    private RelativeLayout rl_person_signature;
    @ViewInject(R.id.information_share)
    private LinearLayout information_share;
    @ViewInject(R.id.ll_title_left)
    private LinearLayout ll_title_left;
    @ViewInject(R.id.ll_man)
    private LinearLayout ll_man;
    @ViewInject(R.id.ll_woman)
    private LinearLayout ll_woman;

    /**
     * One dialog reused by every request; InfoListener shows it on start and cancels it only while
     * it is showing.
     */
    private AlertDialog alertDialog;

    /**
     * Expects a Bitmap in msg.obj: it scales the bitmap to 300 by 300, shows it, encodes it as a
     * string and uploads that string as the avatar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            //设置图片的显示大小
            bitmap = BitmapUtil.resizeBitmap(bitmap, 300, 300);
            civ_my_head.setImageBitmap(bitmap);
            //将头像转码为字符串后上传
            String bitmaps = BitmapUtil.convertIconToString(bitmap);
            bitmap.recycle();
            System.gc();
            alterInfo(1, bitmaps);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewByID() {
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        alertDialog = new AlertDialog.Builder(this).create();
        netEnginClient = new OxBixNetEnginClient();

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.its_info_text);


        initSelf();
    }

    /**
     * 编辑或者更改自己的信息时给页面赋值。
     */
    private void initSelf() {
        // Reading preferences each time means the screen shows whatever was last saved there,
        // including after the editor screens return.
        UserDTO userDto = SharePreferenceUser.readShareMember(this);
        if (userDto != null) {
            //显示头像。
            DownLoadImageView.showImageView(this, civ_my_head, R.mipmap.ico_def,
                    userDto.getAvatar());

            // An empty nickname or signature leaves the view's current text in place.
            if (!StringUtils.isEmpty(userDto.getNickName()))
                tv_nickName.setText(userDto.getNickName());

            if (!StringUtils.isEmpty(userDto.getAutograph()))
                tv_signature_person.setText(userDto.getAutograph() + "");

            // Concatenating with an empty string turns a null gender into "null", which lands in
            // default and clears both boxes instead of throwing.
            switch ((userDto.getGender() + "")) {
                case "BOY":
                    ck_man.setChecked(true);
                    ck_woman.setChecked(false);
                    break;
                case "GIRL":
                    ck_woman.setChecked(true);
                    ck_man.setChecked(false);
                    break;
                default:
                    ck_man.setChecked(false);
                    ck_woman.setChecked(false);
                    break;
            }
        }
    }

    @Override
    public void setListener() {
        ll_title_left.setOnClickListener(this);
        civ_my_head.setOnClickListener(this);
        rl_head_photo.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_person_signature.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_my_head:
                myHead();
                break;
            case R.id.rl_head_photo:
                headPhoto();
                break;
            case R.id.rl_nickname:
                nickName();
                break;
            case R.id.rl_person_signature:
                personSignature();
                break;
            case R.id.ll_man:
                setSex(GenderType.BOY);
                break;
            case R.id.ll_woman:
                setSex(GenderType.GIRL);
                break;
            case R.id.ll_title_left:
                finish();
                break;
        }
    }

    //查看大头像
    private void myHead() {
        Intent intent = new Intent(this, ImageShowActivitytwo.class);
        ArrayList<String> bitmapList = new ArrayList<String>();
        UserDTO userDto = SharePreferenceUser.readShareMember(this);

        // Without a stored avatar the tap does nothing; otherwise the viewer gets a one-element
        // list under the key data.
        if (userDto != null && userDto.getAvatar() != null) {
            bitmapList.add(userDto.getAvatar());
            intent.putExtra("data", bitmapList);
            startActivity(intent);
        }

    }

    /**
     * 设置性别。
     */
    private void setSex(GenderType type) {
        // The boxes change before the server answers; the stored gender is only updated in
        // InfoListener on success.
        if (type == GenderType.BOY) {
            ck_man.setChecked(true);
            ck_woman.setChecked(false);
            alterInfo(2, GenderType.BOY.getString());
        } else {
            ck_man.setChecked(false);
            ck_woman.setChecked(true);
            alterInfo(2, GenderType.GIRL.getString());
        }
    }

    private void headPhoto() {
        ImageUpload.showPopwindow(this, true);
    }

    private void nickName() {
        Intent intent = new Intent(this, AlterNickNameActivity.class);
        // Both editors use request code 100, so either one returning, with any result code, makes
        // onActivityResult reload the view from the stored user.
        startActivityForResult(intent, 100);
    }

    private void personSignature() {
        Intent intent = new Intent(this, AlterPersonActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 3 form the avatar chain: camera capture, gallery pick, then the
        // cropped image.
        switch (requestCode) {
            case 1:
                // Case 1 reads the capture from the path in ImageUpload.tempFile; if that file is
                // missing, cropping is skipped.
                File file = new File(ImageUpload.tempFile);
                if (file.exists()) {
                    // 150 is passed to startPhotoZoom as the crop size; case 2 passes the same
                    // value.
                    ImageUpload.startPhotoZoom(
                            Uri.fromFile(new File(ImageUpload.tempFile)),
                            150, this);
                }

                break;
            case 2:
                // Without data the method returns early and skips the super call at the end.
                if (data != null) {
                    ImageUpload.startPhotoZoom(data.getData(), 150, this);
                } else return;
                break;
            case 3:
                if (data != null) {
                    // setPicToView shows the cropped image and returns its encoded form for
                    // upload; an empty result only brings the toast in alterInfo.
                    String img = ImageUpload.setPicToView(civ_my_head, data);
                    alterInfo(1, img);
                }
                break;
            case 100:
                initSelf();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * infoType 1 uploads the value as the avatar field, and any other type sends it as gender; an
     * empty value sends nothing, and only the avatar case warns.
     */
    private void alterInfo(int infoType, String value) {
        if (!StringUtils.isEmpty(value)) {
            netEnginClient = new OxBixNetEnginClient();
            // The raw MessageDTO type is used because the reply's data is only read as a string in
            // InfoListener.
            Type type = new TypeToken<MessageDTO>() {
            }.getType();
            // The stored user's token authenticates the change request.
            UserDTO userDto = SharePreferenceUser.readShareMember(this);

            if (infoType == 1) {
                netEnginClient.modifyInfo("avatar", userDto.getToken(), value,
                        new SelviroRequestCallBack(new InfoListener(1), type));
            } else
                netEnginClient.modifyInfo("gender", userDto.getToken(), value,
                        new SelviroRequestCallBack(new InfoListener(2), type));
        } else {
            if (infoType == 1)
                Toast.makeText(MyInfoActivity.this, "图片未正常获取", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Handles the reply to one alterInfo request; infoType tells it which stored field to update
     * with the server's data.
     */
    class InfoListener extends DefaultCallBackListener<String> {

        private int infoType;

        public InfoListener(int infoType) {
            this.infoType = infoType;
        }

        @Override
        public void onStart() {
            DialogAdapter.createDialog(alertDialog, MyInfoActivity.this, netEnginClient, R.string.login_load_text, true);
        }

        @Override
        public void onSuccess(MessageDTO rp) {
            // The guarded cancel leaves alone a dialog that was never shown or is already closed.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.cancel();

            if (rp instanceof MessageDTO) {
                MessageDTO<String> m = (MessageDTO<String>) rp;
                // Each known return code has its own toast; any other code shows the raw number.
                ReturnCodeType type = ReturnCodeType.getType(m.getReturnCode());
                switch (type) {
                    case SUCCEE:
                        // The stored user is read again and updated with m.getData(), the value
                        // the server returned rather than the one sent; saving and then running
                        // initSelf redraws from that record.
                        UserDTO userDto = SharePreferenceUser.readShareMember(MyInfoActivity.this);
                        if (infoType == 1) {
                            // Only an avatar change shows a success toast; a gender change shows
                            // its result through the checkboxes.
                            Toast.makeText(MyInfoActivity.this, R.string.alter_img_success_text, Toast.LENGTH_SHORT).show();
                            userDto.setAvatar(m.getData());
                        } else {
                            userDto.setGender(m.getData());
                        }
                        SharePreferenceUser.saveShareMember(MyInfoActivity.this, userDto);
                        initSelf();
                        break;
                    case TOKEN:
                        /**
                         Token失效，提示用户重新登录
                         */
                        Toast.makeText(getApplicationContext(), R.string.return_login_past_Text,
                                Toast.LENGTH_SHORT).show();
                        // Expired token: the login screen opens while this one stays on the back
                        // stack.
                        Intent loginIntent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(loginIntent);
                        break;
                    case PSWDERROR:
                        Toast.makeText(MyInfoActivity.this,
                                R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
                        break;
                    case FAIL:
                        Toast.makeText(MyInfoActivity.this,
                                R.string.return_fail_text, Toast.LENGTH_SHORT).show();
                        break;
                    case RECOIDERROR:
                        //验证码错误
                        Toast.makeText(MyInfoActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
                        break;
                    case NOTEXIST:
                        //账号不存在
                        Toast.makeText(MyInfoActivity.this,
                                R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
                        break;
                    case EXIST:
                        //账号已存在。
                        Toast.makeText(MyInfoActivity.this,
                                R.string.return_exist_text, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(MyInfoActivity.this, "未知错误,returnCode:" + m.getReturnCode(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        }

        @Override
        public void onFailure(Exception e) {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.cancel();
            // Any transport failure gets the same generic failure toast as a FAIL return code.
            Toast.makeText(MyInfoActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
            // Shows the stored avatar and gender again in place of the unsaved choice.
            initSelf();
        }
    }

}
