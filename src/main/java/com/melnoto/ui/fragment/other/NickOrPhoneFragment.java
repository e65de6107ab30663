/*
 * Lets the user change either their nickname or their phone number on one screen, picked by the
 * "title" argument read in onCreate. The save button checks the input against the value stored in
 * AppPrefs and then posts it to the server; on success the new value goes back to the calling
 * activity in a result intent and that activity finishes. A phone change needs a verification code
 * requested first. The code countdown is shared through APP.codeTimerType and
 * APP.countdownRemaining, so onStart can resume a countdown that is still running.
 */
package com.melnoto.ui.fragment.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.config.EventMessage;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.ButtonTimer;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改昵称和电话Fragment
 */
public class NickOrPhoneFragment extends BaseTitleFragment {

    /**
     * Root view is inflated once and kept, so later onCreateView calls return the same widgets
     * with their typed input intact.
     */
    private View view;

    private TextView titleView;                     //标题
    private TextView saveButton;                    //保存按钮
    private ImageView returnButton;                 //返回按钮
    private EditText nameInput;                     //昵称
    private EditText phoneInput;                    //电话
    private EditText codeInput;                     //验证码
    private RelativeLayout nickLayout;              //昵称布局
    private LinearLayout phoneLayout;               //电话布局
    private ButtonTimer codeButton;                 //验证码按钮

    /**
     * Taken from the "title" argument: "1" selects the nickname form, and any other value selects
     * the phone form.
     */
    private String mode;                            //模式
    /**
     * Last nickname submitted; nickListener reads it to fill the "name" result extra.
     */
    private String name;                            //昵称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mode=args.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, widget binding and form setup run only on the first call; later calls reuse
        // the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.nick_phone_fragment, container, false);
            init();
            // Each form starts filled with the stored value, user name for nickname mode and
            // registered phone otherwise, so the user edits the current value.
            if (mode.equals("1")){
                titleView.setText(R.string.personal_modify_nick);
                nickLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                nameInput.setText(AppPrefs.getInstance(getActivity()).getUserName());
            }else {
                titleView.setText(R.string.personal_modify_phone);
                nickLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                phoneInput.setText(AppPrefs.getInstance(getActivity()).getRegistPhone());
            }
        }
        // A cached view may still be attached to the container it was returned to earlier, and a
        // view with a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Must run after the view is inflated. It binds every widget and routes the save, return and
     * code buttons to the one shared clickListener.
     */
    public void init() {
        saveButton = (TextView) view.findViewById(R.id.tv_general_save);
        titleView = (TextView) view.findViewById(R.id.tv_general_title);
        nameInput = (EditText) view.findViewById(R.id.et_personal_name);
        phoneInput = (EditText) view.findViewById(R.id.et_personal_phone);
        codeInput = (EditText) view.findViewById(R.id.et_personal_code);
        nickLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_nick_modify);
        phoneLayout = (LinearLayout) view.findViewById(R.id.ll_personal_phone_modify);
        returnButton = (ImageView) view.findViewById(R.id.iv_personal_return);
        codeButton = (ButtonTimer) view.findViewById(R.id.bt_personal_code);

        saveButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        codeButton.setOnClickListener(clickListener);

    }

    //监听
    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves all three buttons, so the action is chosen by the clicked view's
            // id.
            switch (view.getId()) {
                case R.id.iv_personal_return:   //返回按钮
                    getActivity().onBackPressed();
                    break;

                case R.id.tv_general_save:      //保存按钮
                    // The active form is decided by the layout visibility set in onCreateView, not
                    // by mode.
                    if (nickLayout.getVisibility()==View.VISIBLE) {
                        name = nameInput.getText().toString();
                        String userName = AppPrefs.getInstance(getActivity()).getUserName();
                        // Checks run in order: empty input, then unchanged from the stored name,
                        // then length; only input that passes all three is sent.
                        if (name==null||name.equals("")){
                            showToastRes(R.string.general_et_empty);
                        }else if (name.equals(userName)){
                            showDialog(getResources().getString(R.string.personal_name_save_submit));
                        }else{
                            Logger.logError("字符串长度："+nameInput.getText().toString().length());
                            // Accepts 4 to 20 characters inclusive, counted as Java string length,
                            // so "abc" (3) shows the nickname-rule dialog while "abcd" (4) is
                            // submitted.
                            if (4<=nameInput.getText().toString().length()&&nameInput.getText().toString().length()<=20) {
                                modifyNickName(name);
                            }else{
                                showDialog(getResources().getString(R.string.personal_name_nickname));
                            }
                        }
                    }else{
                        // Kept in the field rather than a local so phoneListener can store and
                        // return this number once the server accepts it.
                        phone=phoneInput.getText().toString();
                        String code=codeInput.getText().toString();
                        if (phone==null||phone.equals("")){
                            showToastRes(R.string.general_et_empty);
                        }else{
                            String registPhone= AppPrefs.getInstance(getActivity()).getRegistPhone();
                            // Saving the number already registered is refused before the code is
                            // checked.
                            if (phone.equals(registPhone)){
                                showDialog(getResources().getString(R.string.personal_phone_save_submit));
                            }else{
                                if (code==null||code.equals("")){
                                    showToastRes(R.string.general_et_empty);
                                }else{
                                    modifyPhone(phone,code);
                                }
                            }
                        }
                    }
                    break;

                case  R.id.bt_personal_code:
                    String phonenumber=phoneInput.getText().toString();
                    if (phonenumber==null||phonenumber.equals("")){
                        showToastRes(R.string.general_et_empty);
                    }else{
                        // No code is requested for the number that is already registered.
                        if (phonenumber.equals(AppPrefs.getInstance(getActivity()).getRegistPhone())){
                            showDialog(getResources().getString(R.string.personal_phone_code_not_yet));
                        }else{
                            if (isPhoneValid(phonenumber)){
                                requestCode(phonenumber);
                            }else{
                               showMsg("手机号格式不正确！");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //手机验证
    public boolean isPhoneValid(String phone){
        // Whole-string match of 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then 9 more
        // digits. For example, "13812345678" passes, "12812345678" fails on the second digit, and
        // "1381234567" fails on length.
        String pattern = "[1][34578]\\d{9}";
        Pattern p= Pattern.compile(pattern);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    //请求验证码
    private String phone;
    /**
     * Posts the number with type "modify_phone". Success goes to codeListener and failures go to
     * the inherited errorListener; the request is queued under this fragment.
     */
    public void requestCode(String phone){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type","modify_phone");
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.mall.example/index.php/api/user/getCode", codeListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //请求验证码相应回调
    public Response.Listener<String> codeListener=new Response.Listener<String>() {
        public void onResponse(String response) {
            // "200" means the code was sent; the button's countdown is set to 60.
            if (JsonParser.getCode(response).equals("200")){
                codeButton.setTimes(60);
                // The timer is started only when it is not already running.
                if (!codeButton.isRunning()){
                    // Value 4 marks the shared countdown as this screen's, which is what onStart
                    // checks before resuming it.
                    APP.codeTimerType=4;
                    codeButton.start();
                    codeButton.setEnabled(false);
                }
                showToastRes(R.string.general_regist_code_success);
            }else{
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // On start, resumes a countdown from the remaining count held in APP, but only when it
        // belongs to this screen and has time left; the button stays disabled meanwhile.
        if (APP.codeTimerType==4 && APP.countdownRemaining>0) {
            codeButton.setTimes(APP.countdownRemaining);
            codeButton.start();
            codeButton.setEnabled(false);
        }
    }

    //修改手机号
    public void modifyPhone(String phone,String code){
        // session_id and uid are not set in this class; they are sent together with the new number
        // and the code.
        Map<String,String> params = new HashMap<String,String>();
        params.put("session_id", sessionId);
        params.put("phone", phone);
        params.put("code", code);
        params.put("uid", uid);

        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.mall.example/index.php/api/user/modifyPhone", phoneListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //修改手机号相应回调
    public Response.Listener<String> phoneListener=new Response.Listener<String>() {
        public void onResponse(String response) {
            if (JsonParser.getCode(response).equals("200")){
                // On success the stored registered phone is updated first, then the number is
                // returned under "phone" with RESULT_OK and the activity closes.
                AppPrefs.getInstance(getActivity()).setRegistPhone(phone);
                Intent intent=new Intent();
                intent.putExtra("phone",phone);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }else{
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    //昵称修改
    public void modifyNickName(String nickname){
        Map<String,String> params = new HashMap<String,String>();
        params.put("session_id", sessionId);
        params.put("nick_name", nickname);
        params.put("uid", uid);

        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.mall.example/index.php/api/user/modifyNickName", nickListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //昵称修改相应回调
    public Response.Listener<String> nickListener=new Response.Listener<String>() {
        public void onResponse(String response) {
            // On success the nickname is returned under "name", an EventMessage "1" is posted on
            // the default EventBus, and the activity closes.
            if (JsonParser.getCode(response).equals("200")) {
                Intent intent=new Intent();
                intent.putExtra("name",name);
                getActivity().setResult(Activity.RESULT_OK,intent);
                de.greenrobot.event.EventBus.getDefault().post(new EventMessage("1"));
                getActivity().finish();
            }else{
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    //对话框
    public void showDialog(String str){
        // Cancelable message dialog whose only button closes it without any other action.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
        builder.setMessage(str);
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
