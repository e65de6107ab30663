/*
 * Settings screen that shows the app version and cache size, opens help and about web pages,
 * checks for updates, clears the cache and logs out. Cache work runs on a background thread
 * through one CacheManager, which reports the size back on the UI thread through handler. Update
 * checks and logout post requests through RequestManager after showing a progress indicator, and
 * both branches of each listener dismiss it. A successful logout clears the stored login values in
 * AppPrefs, sets APP.loggedIn to false, posts EventMessage("0") and goes back.
 */
package com.melnoto.ui.fragment.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.EventMessage;
import com.melnoto.network.RequestManager;
import com.melnoto.model.LinkInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.CacheManager;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.UpdateDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseTitleFragment {
    private RelativeLayout aboutLayout, commonProblemLayout, cacheLayout, updateLayout, logoutLayout;
    private ImageView returnButton;
    private TextView versionText, cacheSizeText;
    /**
     * One task object serves both the first size calculation and every later clear.
     */
    private CacheManager cacheTask;
    /**
     * Parsed reply of the last successful update check; its desc and url feed the dialog.
     */
    private LinkInfo updateInfo;
    private String latestVersion;
    /**
     * Inflated once and reused, so the cache calculation starts only on first creation.
     */
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.setting_fragment, container, false);
            init();
            startCacheCalc();
        }
        // Detached from any earlier parent because a view cannot have two parents.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    public void init() {
        returnButton = (ImageView) view.findViewById(R.id.iv_setting_return);
        versionText = (TextView) view.findViewById(R.id.tv_setting_code);
        cacheSizeText = (TextView) view.findViewById(R.id.tv_setting_ceche);
        logoutLayout = (RelativeLayout) view.findViewById(R.id.rl_loginout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_about);
        commonProblemLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_ommonproblem);
        cacheLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_ceche);
        updateLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_update);

        // Filled from versionName in the package info.
        versionText.setText(getVersionName());
        returnButton.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        commonProblemLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        cacheLayout.setOnClickListener(clickListener);
        updateLayout.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_setting_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.rl_setting_ommonproblem:
                    // Page titles come from string resources and URLs from AppPrefs, then go to
                    // WebActivity.
                    openWebPage(getResources().getString(R.string.lndiana_commonproblem), AppPrefs.getInstance(getActivity()).getCommonProblem());
                    break;
                case R.id.rl_setting_update:
                    checkUpdate();
                    break;
                case R.id.rl_setting_about:
                    openWebPage(getResources().getString(R.string.setting_about_us), AppPrefs.getInstance(getActivity()).getAbout());
                    break;
                case R.id.rl_setting_ceche:
                    clearCache();
                    break;
                case R.id.rl_loginout:
                    // sessionId is not declared here; it comes from the base class.
                    logout(sessionId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so
     * handleMessage can update the TextView. msg.obj is cast to String, and any other type throws
     * ClassCastException.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String size = (String) msg.obj;
            cacheSizeText.setText(size);
        }
    };

    private void startCacheCalc() {
        cacheTask = new CacheManager(handler);
        // Runs the size calculation off the UI thread; the result arrives through handler.
        new Thread(cacheTask).start();
    }

    private void clearCache() {
        // The same task runs again only when it exists and getState() returns 1; otherwise the tap
        // does nothing.
        if (cacheTask != null && cacheTask.getState() == 1) {
            new Thread(cacheTask).start();
        }
    }

    private String getVersionName() {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 request only the basic PackageInfo.
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Wraps title and URL in a WebInfo and passes it as the Serializable extra "webinfo" to
     * WebActivity.
     */
    public void openWebPage(String webtitle, String weburl) {
        WebInfo info = new WebInfo();
        info.webtitle = webtitle;
        info.weburl = weburl;
        Intent intent = new Intent(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("webinfo", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public int getVersionCode() {
        // Stays -1 when the package lookup throws.
        int versionCode = -1;
        try {
            versionCode = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e.getMessage());
        }
        return versionCode;
    }

    public void checkUpdate() {
        // Progress is shown before the request and dismissed in both branches of updateListener.
        showProgress(getResources().getString(R.string.general_load), true);
        int currentVersion = getVersionCode();

        Map<String, String> params = new HashMap<>();
        // The version code is sent as a decimal string, for example 12 becomes "12".
        params.put("version", currentVersion + "");
        params.put("package_name", APP.packageName);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/System/androidUpdate", updateListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> updateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleUpdateResponse(response);
        }

        public void handleUpdateResponse(String response) {
            Logger.logError("更新：" + response);
            // "200" shows UpdateDialog with the server's description and download URL; any other
            // code shows the setting_update_no message.
            if (JsonParser.getCode(response).equals("200")) {
                dismissProgress();
                updateInfo = JsonParser.parseVersionInfo(response);
                latestVersion = updateInfo.desc;
                UpdateDialog dialog = new UpdateDialog(getActivity());
                dialog.show(latestVersion, updateInfo.url);
            } else {
                dismissProgress();
                showDialog(getResources().getString(R.string.setting_update_no));
            }
        }
    };

    public void logout(String sid) {
        showProgress(getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sid);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/user/logout", logoutListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> logoutListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleLogoutResponse(response);
        }

        public void handleLogoutResponse(String response) {
            Logger.logError("退出返回数据=" + response);
            if (JsonParser.getCode(response).equals("200")) {
                dismissProgress();
                // Clears the stored sid, phone and password, sets the third-party login flag to
                // "0" and the login type to the string "null".
                AppPrefs.getInstance(getActivity()).setUserSid("");
                AppPrefs.getInstance(getActivity()).setRegistPhone("");
                AppPrefs.getInstance(getActivity()).setPassword("");
                AppPrefs.getInstance(getActivity()).setThirdLogin("0");
                AppPrefs.getInstance(getActivity()).setLoginTypeString("null");
                AppPrefs.getInstance(getActivity()).setPassword("");
                APP.loggedIn = false;
                // Subscribers get EventMessage("0") before the screen is popped.
                EventBus.getDefault().post(new EventMessage("0"));
                getActivity().onBackPressed();
            } else {
                dismissProgress();
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    /**
     * Cancelable alert whose single positive button only dismisses it.
     */
    public void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
}
