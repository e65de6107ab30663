/*
 * A list footer inflated from footer_view that shows either a load-more text or a progress bar
 * with a loading text. setStatus keeps the stored status and the shown state in step, and the
 * constructor starts in status 1.
 */
package com.melnoto.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnoto.R;

/**
 * 列表底部的“加载更多”视图。状态 1：点击加载更多；状态 2：正在加载。
 */
public class FooterView extends LinearLayout {

    private int status;
    private ProgressBar progressBar;
    private TextView textView;

    public FooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
        // 点击监听按 id 区分
        setId(R.id.foot_view_layout);
        progressBar = (ProgressBar) findViewById(R.id.footview_progress);
        textView = (TextView) findViewById(R.id.footview_text);
        setStatus(1);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Any status other than 2 shows the idle text with the progress bar hidden.
        if (status == 2) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在加载...");
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setText("点击加载更多");
        }
    }
}
