/*
 * Three-tab record screen built on IndicatorFragmentActivity. initTabs wires the back button, adds
 * the three tab fragments in order and returns the start tab chosen from the "record" extra.
 */
package com.melnoto.ui.activity;

import android.view.View;

import com.melnoto.R;
import com.melnoto.types.ShowState;
import com.melnoto.ui.fragment.balace.AlreadyAnnouncedFragment;
import com.melnoto.ui.fragment.balace.BeingCarriedFragment;
import com.melnoto.ui.fragment.personal.LndianaRecordsFragment;

import java.util.List;

/**
 * 我的夺宝记录：全部 / 进行中 / 已揭晓，extra "record"（ShowState）决定默认页
 */
public class BalaceRecordActivity extends IndicatorFragmentActivity {

    @Override
    protected int getMainViewResId() {
        return R.layout.balace_record_activity;
    }

    @Override
    protected int initTabs(List<TabInfo> tabs) {
        // The base onCreate calls initTabs after setContentView, so the return button already
        // exists here.
        findViewById(R.id.iv_balace_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: the pager adapter fetches tabs by list position, so a returned 1 means
        // the second entry added here.
        tabs.add(new TabInfo(0, "全部", LndianaRecordsFragment.class));
        tabs.add(new TabInfo(1, "进行中", BeingCarriedFragment.class));
        tabs.add(new TabInfo(2, "已揭晓", AlreadyAnnouncedFragment.class));

        // A missing extra gives null, which falls through to tab 0. Only IS and ANNOUNCED move the
        // start to 1 or 2.
        ShowState state = (ShowState) getIntent().getSerializableExtra("record");
        if (state == ShowState.IS) {
            return 1;
        } else if (state == ShowState.ANNOUNCED) {
            return 2;
        }
        return 0;
    }
}
