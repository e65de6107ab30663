/*
 * Displays a web page in a WebView, under a title bar whose buttons go back or reload the page.
 * onCreate takes a WebInfo from the "webinfo" argument; onCreateView inflates the layout once and
 * calls init, which sets the title, configures the WebView and loads the page with the stored
 * session id appended. The WebView is held in a static field, so back-key presses can be routed
 * through the static handleKeyDown to step back through page history.
 */
package com.melnoto.ui.fragment.general;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.Logger;

public class WebFragment extends BaseTitleFragment {
     private View rootView;
     private ImageView returnImage;
     private ImageView dotImage;
     private TextView titleView;
     /**
      * Static, so it is shared by every instance and points at the WebView of the most recently
      * initialised fragment; handleKeyDown reads it without needing an instance.
      */
     private static WebView webView;
    private WebInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // info stays null without a "webinfo" argument, and both onCreateView and init read it, so
        // that argument is required.
        Bundle args = getArguments();
        if (args != null) {
            info = (WebInfo) args.getSerializable("webinfo");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.web_fragment, container, false);
            init();
            Logger.logError("链接：" + info.weburl + "  " + info.webtitle);
        }
        //缓存的rootView需要判断是否已经被加过parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    public void init(){
        returnImage = (ImageView) rootView.findViewById(R.id.iv_web_return);
        dotImage = (ImageView) rootView.findViewById(R.id.iv_web_dot);
        titleView = (TextView)rootView.findViewById(R.id.tv_web_name);
        titleView.setText(info.webtitle);
        webView = (WebView) rootView.findViewById(R.id.wv_web_show);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode makes pages laid out for desktop width fit
        // the screen, zoomed out.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if(url !=null && url.startsWith("http://")){
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                }
            }
        });

        try {
            String sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
            // For weburl U and session id S, the page requested is U?origin=android&seesion_id=S,
            // with the key name sent exactly as written.
            webView.loadUrl(info.weburl + "?origin=android&seesion_id=" + sessionId);
        }catch (Exception e){
            Logger.logError(e.toString());
        }
        returnImage.setOnClickListener(clickListener);
        dotImage.setOnClickListener(clickListener);

    }
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_web_return:
                    // When the splash flag is "1", back opens MainActivity instead of going back:
                    // jump is set to "1" and the flag is reset to "0", so the next press behaves
                    // normally, and this activity is finished.
                    if (AppPrefs.getInstance(getActivity()).getSplashActivity().equals("1")) {
                        AppPrefs.getInstance(getActivity()).setJump("1");
                        AppPrefs.getInstance(getActivity()).setSplashActivity("0");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.iv_web_dot:
                    webView.reload();
                    break;
            }
        }
    };
    /**
     * Returns true only for the back key when the page has history, after moving back one page;
     * otherwise it returns false so the caller can handle the key itself. webView must have been
     * set by init before this is called.
     */
    public static boolean handleKeyDown(int keyCode, KeyEvent event){
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            Logger.logError("ddsa " + keyCode);
            webView.goBack();
            handled = true;
        }
        return handled;
    }


}
