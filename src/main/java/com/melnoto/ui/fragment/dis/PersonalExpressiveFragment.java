/*
 * Shows a screen with a list of notice entries and buttons that lead to other personal screens.
 * onCreateView inflates the layout once and keeps it in rootView, wires the views through init,
 * fills items with three entries and binds them to the list through ItemAdapter; later calls
 * return the same view. Every click goes through the single clickListener, which branches on the
 * view id to go back or to start PersonalAllActivity or PersonalSeeRecordActivity, passing a
 * RecordAction under the "or" extra for the first of these.
 */
package com.melnoto.ui.fragment.dis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melnoto.R;
import com.melnoto.types.RecordAction;
import com.melnoto.model.NoticeInfo;
import com.melnoto.ui.activity.PersonalAllActivity;
import com.melnoto.ui.activity.PersonalSeeRecordActivity;
import com.melnoto.ui.adapter.ItemAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.MyListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalExpressiveFragment extends BaseTitleFragment {

    private View rootView;
    private ImageView returnButton;
    private LinearLayout nullLayout;
    private LinearLayout addLayout;
    private LinearLayout nullAddLayout;
    private ScrollView scrollView;
    private MyListView listView;
    private ItemAdapter adapter;
    private Button promptlyButton;
    private Button recordButton;
    /**
     * Backs the adapter; it is filled only on the first onCreateView, so it keeps its three
     * entries when the view is recreated.
     */
    private List<NoticeInfo>  items = new ArrayList<NoticeInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView acts as a cache: the inflate, init and list fill below run only the first time,
        // so items is not refilled and listeners are not attached again when the fragment's view
        // is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personal_experssive_fragment, container, false);
            init();

            // Builds three sample entries; with i running from 0 to 2, each entry gets the text
            // 储蓄卡.
            for(int i = 0; i < 3; i++){
                NoticeInfo notice = new NoticeInfo();
                if(i == 3 || i == 7){
                    notice.text = "电子银行";
                }else{
                    notice.text = "储蓄卡";
                }

                items.add(notice);
            }
            // init must run before this line because listView is looked up there; the adapter gets
            // the same items list the fragment holds.
            adapter = new ItemAdapter(items, getActivity(),listener);
            listView.setAdapter(adapter);
        }
        //缓存的rootView需要判断是否已经被加过parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent, and adding a view that still has a parent throws, so
        // the cached view is detached from its previous container before it is returned.
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    //响应点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_experssive_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.ll_experssinve_null_add:
                // Both add entries open PersonalAllActivity in ADD mode; the promptly button below
                // opens the same activity in EXPERSSIVE mode.
                case R.id.ll_experssinve_add:
                    Intent intent = new Intent(getActivity(), PersonalAllActivity.class);
                    intent.putExtra("or", RecordAction.ADD);
                    startActivity(intent);
                    break;
                case R.id.btn_experssive_promptly:
                        intent = new Intent(getActivity(), PersonalAllActivity.class);
                        intent.putExtra("or", RecordAction.EXPERSSIVE);
                        startActivity(intent);

                    break;
                case R.id.btn_experssinve_record:
                    intent = new Intent(getActivity(), PersonalSeeRecordActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Resolves the views from rootView, so it must be called after inflation, and routes the
     * return, add, promptly and record clicks to clickListener.
     */
    public void init(){
        returnButton = (ImageView)rootView.findViewById(R.id.iv_experssive_return);
        nullLayout = (LinearLayout)rootView.findViewById(R.id.ll_experssinve_null);
        addLayout = (LinearLayout)rootView.findViewById(R.id.ll_experssinve_add);
        nullAddLayout =  (LinearLayout)rootView.findViewById(R.id.ll_experssinve_null_add);
        scrollView = (ScrollView)rootView.findViewById(R.id.sv_experssive_account);
        listView = (MyListView)rootView.findViewById(R.id.mlv_experssive_list);
        promptlyButton = (Button)rootView.findViewById(R.id.btn_experssive_promptly);
        recordButton = (Button)rootView.findViewById(R.id.btn_experssinve_record);
        returnButton.setOnClickListener(clickListener);
        addLayout.setOnClickListener(clickListener);
        promptlyButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
    }
}
