/*
 * Profile page for a user, built on IndicatorFragmentActivity. All setup happens in the initTabs
 * override: it reads name, uid and user_img from the intent, fills the header views and loads the
 * avatar through the shared Volley ImageLoader. It then registers three tabs backed by
 * LndianaRecordsFragment, OtherWinFragment and OtherShareFragment.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.fragment.other.OtherShareFragment;
import com.melnoto.ui.fragment.other.OtherWinFragment;
import com.melnoto.ui.fragment.personal.LndianaRecordsFragment;
import com.melnoto.util.Logger;

import java.util.List;

public class PersonalCenterActivity extends IndicatorFragmentActivity {

    private ImageView headPortrait;

    private TextView userIdView;

    private TextView userNameView;

    /**
     * Copied from the intent extras in initTabs; each is null when its extra is missing.
     */
    private String name;
    private String uid;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initTabs(List<TabInfo> tabs) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
            uid = intent.getStringExtra("uid");
            imageUrl = intent.getStringExtra("user_img");
        }

        // These lookups rely on the layout already being inflated when initTabs runs; a missing
        // view would make setText below throw.
        headPortrait = (ImageView) findViewById(R.id.iv_personal_head_portrait);
        userIdView = (TextView) findViewById(R.id.tv_personal_user_id);
        userNameView = (TextView) findViewById(R.id.tv_personal_user_name);

        Logger.logError("用户名：" + name);

        userNameView.setText(name);
        // uid is substituted into the personal_id format string, so a missing uid extra is
        // formatted as null.
        userIdView.setText(getString(R.string.personal_id, uid));

        Logger.logError("图片：" + imageUrl);

        // A null or empty URL skips the network request and shows the watch drawable directly;
        // otherwise that drawable is shown while loading and on error.
        if (imageUrl != null && !imageUrl.equals("")) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(headPortrait,
                    R.drawable.watch, R.drawable.watch);
            ImageLoader loader = RequestManager.getInstance().getImageLoader();
            loader.get(imageUrl, listener);
        } else {
            headPortrait.setImageResource(R.drawable.watch);
        }

        // Tab ids run 0 to 2 in the order added, each with a title string and the fragment class
        // for its page.
        tabs.add(new TabInfo(0, getString(R.string.fragment_one),
                LndianaRecordsFragment.class));
        tabs.add(new TabInfo(1, getString(R.string.fragment_two),
                OtherWinFragment.class));
        tabs.add(new TabInfo(2, getString(R.string.fragment_three),
                OtherShareFragment.class));

        return 0;
    }

}
