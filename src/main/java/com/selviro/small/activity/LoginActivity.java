/*
 * Login screen offering three ways in: account login with a phone number or email and a password,
 * QQ/WeChat/Weibo authorization through ThirdPartyLoginUtils, and a guest mode. An account login
 * is validated locally and then sent with netEnginClient.login. A third-party login sets
 * loginType, waits for the UserInfo that arrives in handler, and then calls
 * netEnginClient.threeLogin. Both requests share the LoginListener callback: on a SUCCEE return
 * code it saves the user, then longinEase signs in to the chat server and opens MainActivity only
 * if that also succeeds. One alertDialog serves as the progress dialog for both stages.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.UserInfo;
import com.selviro.small.enums.LoginType;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.utils.UtilsTools;
import com.selviro.small.view.CircleImageView;

import java.lang.reflect.Type;

public class LoginActivity extends BaseAdapterActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_register)
    private Button btn_register;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.ll_forget_pswd)
    private LinearLayout ll_forget_pswd;
    @ViewInject(R.id.ll_seal_ck)
    private LinearLayout ll_seal_ck;
    @ViewInject(R.id.ck_seal)
    private CheckBox ck_seal;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_pswd)
    private EditText et_pswd;
    @ViewInject(R.id.im_qq)
    private ImageView im_qq;
    @ViewInject(R.id.im_we_chat)
    private ImageView im_we_chat;
    @ViewInject(R.id.im_sinaweibo)
    private ImageView im_sinaweibo;
    @ViewInject(R.id.civ_my_head)
    private CircleImageView civ_my_head;
    @ViewInject(R.id.tv_user_deal)
    private TextView tv_user_deal;

    OxBixNetEnginClient netEnginClient;
    private AlertDialog alertDialog;
    /**
     * Set by the clicked platform icon before authorize is called, then read back in threeLogin to
     * tell the server which platform the profile came from.
     */
    private LoginType loginType;

    String username;
    /**
     * Kept after login() because longinEase reuses it as the chat password for account logins.
     */
    String newPswd;
    UserDTO userDto;

    /**
     * Receives the authorized profile from ThirdPartyLoginUtils; only a message whose data bundle
     * holds a "user" entry continues to threeLogin.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey("user")) {
                UserInfo userInfo = (UserInfo) bundle
                        .getSerializable("user");
                LogUtils.e(userInfo.toString());
                threeLogin(userInfo);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject in findViewByID can bind the @ViewInject fields only once this layout
        // is set, so setContentView comes before super.onCreate.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewByID() {
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        // One dialog instance is reused for the server request and the chat login; LoginListener
        // cancels it and longinEase dismisses it.
        alertDialog = new AlertDialog.Builder(this).create();
        netEnginClient = new OxBixNetEnginClient();
        userDto = SharePreferenceUser.readShareMember(this);
        // The stored account's avatar and login name are prefilled only when a saved user with a
        // non-null avatar exists.
        if (userDto != null && userDto.getAvatar() != null) {
            DownLoadImageView.showImageView(LoginActivity.this, civ_my_head,
                    R.mipmap.ico_def, userDto.getAvatar());
            et_username.setText(userDto.getLoginName());
        }
    }

    @Override
    public void setListener() {
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        ll_forget_pswd.setOnClickListener(this);
        ll_seal_ck.setOnClickListener(this);
        im_qq.setOnClickListener(this);
        im_we_chat.setOnClickListener(this);
        im_sinaweibo.setOnClickListener(this);
        tv_user_deal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.ll_seal_ck:
                sealCh();
                break;
            case R.id.tv_user_deal:
                Intent agr = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(agr);
                break;
            case R.id.ll_forget_pswd:
                forgetPswd();
                break;
            case R.id.im_qq:
                loginType = LoginType.QQ;
                new ThirdPartyLoginUtils(LoginActivity.this, handler)
                        .authorize(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.im_we_chat:
                loginType = LoginType.WEIXIN;
                new ThirdPartyLoginUtils(LoginActivity.this, handler)
                        .authorize(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.im_sinaweibo:
                loginType = LoginType.WEIBO;
                new ThirdPartyLoginUtils(LoginActivity.this, handler)
                        .authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            // setListener does not register ll_ck or ll_title_left, so these two cases run only if
            // another part of the code makes this activity their listener.
            case R.id.ll_ck:
                ck_seal.setChecked(!ck_seal.isChecked());
                break;
            case R.id.ll_title_left:
                finish();
                break;
        }
    }

    // 登录
    private void login() {
        username = et_username.getText().toString().trim();
        newPswd = et_pswd.getText().toString().trim();

        if (StringUtils.isEmpty(username)) {
            Toast.makeText(LoginActivity.this, R.string.input_username_text,
                    Toast.LENGTH_SHORT).show();
        } else if (!UtilsTools.isMobileNO(username) && !UtilsTools.isEmail(username)) {
            Toast.makeText(LoginActivity.this, R.string.phone_email_input_text,
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(newPswd)) {
            Toast.makeText(LoginActivity.this, R.string.input_pswd_text,
                    Toast.LENGTH_SHORT).show();
        } else if (newPswd.length() < 6) {
            Toast.makeText(LoginActivity.this, R.string.pswd_length_text,
                    Toast.LENGTH_SHORT).show();
        } else if (!ck_seal.isChecked()) {
            Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
        } else {
            // The anonymous TypeToken subclass keeps UserDTO as the target type, so the response
            // can be parsed into the UserDTO that onSuccess checks for.
            Type type = new TypeToken<UserDTO>() {
            }.getType();
            // false marks this as an account login, so longinEase uses the typed password for the
            // chat server.
            netEnginClient.login(username, newPswd, new SelviroRequestCallBack(
                    new LoginListener(false), type));
        }
    }

    // 注册
    private void register() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    // 忘记密码
    private void forgetPswd() {
        Intent intent = new Intent(LoginActivity.this, ForgetPswdActivity.class);
        startActivity(intent);
    }

    // 用户协议
    private void sealCh() {
        ck_seal.setChecked(!ck_seal.isChecked());
    }

    class LoginListener extends DefaultCallBackListener<String> {
        private boolean isThree;

        public LoginListener(boolean isThree) {
            this.isThree = isThree;
        }

        @Override
        public void onStart() {
            DialogAdapter.createDialog(alertDialog, LoginActivity.this, netEnginClient,
                    R.string.login_load_text, true);
        }

        @Override
        public void onSuccess(MessageDTO rp) {
            alertDialog.cancel();
            // A response that is not a UserDTO is dropped silently once the dialog has closed.
            if (rp instanceof UserDTO) {
                UserDTO dto = (UserDTO) rp;
                // The server's numeric code is mapped to an enum; codes with no matching case
                // reach default, which shows the raw code.
                ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
                switch (type) {
                    case SUCCEE:
                        // The user is saved and the sign-in is reported to analytics before the
                        // chat login, so both stay in place even if the chat login then fails.
                        SharePreferenceUser.saveShareMember(LoginActivity.this, dto);
                        MobclickAgent.onProfileSignIn(dto.getUsrid()+"");
                        longinEase(isThree, dto.getUserName());
                        break;
                    case PSWDERROR:
                        Toast.makeText(LoginActivity.this,
                                R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
                        break;
                    case FAIL:
                        Toast.makeText(LoginActivity.this, R.string.return_fail_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case RECOIDERROR:
                        Toast.makeText(LoginActivity.this, R.string.return_code_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case NOTEXIST:
                        Toast.makeText(LoginActivity.this, R.string.return_not_exist_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case EXIST:
                        Toast.makeText(LoginActivity.this, R.string.return_exist_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Sends the user to the home screen and then ends the whole process with
                    // System.exit(0), so nothing after this point runs.
                    case FINSH:
                        MobclickAgent.onKillProcess(LoginActivity.this);
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(
                                Intent.CATEGORY_HOME);
                        startActivity(home);
                        System.exit(0);
                        break;
                    default:
                        Toast.makeText(LoginActivity.this, "未知错误,returnCode:"
                                + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Override
        public void onFailure(Exception ex) {
            // A network failure only closes the progress dialog; no message is shown.
            alertDialog.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this); // 统计时长
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    private void threeLogin(UserInfo userInfo) {
        Type type = new TypeToken<UserDTO>() {
        }.getType();
        // loginType.getString() relies on onClick having set loginType for the platform that
        // produced this UserInfo.
        netEnginClient.threeLogin(userInfo.getUserNote(), userInfo.getUserName(),
                userInfo.getUserIcon(), userInfo.getUserGender().getString(),
                loginType.getString(), new SelviroRequestCallBack(new LoginListener(true), type));
    }

    public void longinEase(boolean isThree, String chatUserName) {
        // LoginListener.onSuccess has just cancelled the dialog, so it is shown again for the chat
        // login stage.
        DialogAdapter.createDialog(alertDialog, LoginActivity.this, netEnginClient,
                R.string.login_load_text, true);
        // Third-party accounts sign in to chat with their chat user name as the password, and
        // account logins reuse newPswd from login(); for example, an account login with "secret1"
        // sends "secret1".
        final String pswd = isThree ? chatUserName : newPswd;
        EMChatManager.getInstance().login(chatUserName, pswd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The dialog, toast and activity switch are wrapped in runOnUiThread so they run
                // on the main thread whichever thread calls back.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Groups are loaded before MainActivity is opened.
                        EMGroupManager.getInstance().loadAllGroups();
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "登录成功",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        LogUtils.e(error + "error");
                        Toast.makeText(getApplicationContext(), "登录失败" + error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Double-press exit flag: exitProject sets it, and mHandler clears it 2000 ms later, so only a
     * second call inside that window reaches System.exit.
     */
    private boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exitProject() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getText(R.string.exit_app),
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
            // 利用handler延迟发送更改状态信息
        } else {
            // Reached only on a second call within 2 seconds: shows the launcher and ends the
            // process.
            MobclickAgent.onKillProcess(LoginActivity.this);
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            System.exit(0);
        }
    }

    @OnClick(R.id.lin_guest_mode)
    private void guestMode(View view) {
        JPushInterface.setAlias(getApplicationContext(), "", null);
        // Guest mode skips both the server and chat login: it stores a UserDTO with a fixed id,
        // token and nickname exactly as a real login would and goes straight to MainActivity.
        UserDTO userDto = new UserDTO();
        userDto.setUsrid(12);
        userDto.setToken("123456789");
        userDto.setNickName("游客");
        SharePreferenceUser.saveShareMember(LoginActivity.this, userDto);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
