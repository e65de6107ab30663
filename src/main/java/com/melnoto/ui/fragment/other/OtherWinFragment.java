/*
 * Shows the winning records of another user, whose id is read from AppPrefs. The view is inflated
 * once and cached. The records are requested only on that first inflation, and a successful
 * response replaces the list and installs a new WinAdapter over it.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.WinningRecord;
import com.melnoto.ui.adapter.WinAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 他人中奖Fragment
 */
public class OtherWinFragment extends BaseTitleFragment {

    private View rootView;

    private ListView listView;

    /**
     * Reassigned to the parsed list on each successful response, not merged with earlier entries.
     */
    private List<WinningRecord> items=new ArrayList<>();    //中奖纪录
    private WinAdapter adapter;                                       //适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.other_win_fragment, container, false);
            init();
            // The request is sent only on first inflation; later onCreateView calls return the
            // cached view without reloading.
            loadWinRecords();
        }
        // The cached view is removed from any earlier parent before being returned, because a view
        // cannot be added to a second parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void init() {
        listView = (ListView) rootView.findViewById(R.id.lv_otherwin_list);
    }

    public void loadWinRecords(){
        // Sent as "uid" so the server returns that user's records.
        String  userId= AppPrefs.getInstance(getActivity()).getOtherUserId();
        Map<String, String> params = new HashMap<>();
        params.put("uid",userId);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.mall.example/index.php/api/Buy/otherWinRecord", responseListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> responseListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Only code "200" updates the list; any other code leaves the screen unchanged, with
            // no message.
            if (JsonParser.getCode(response).equals("200")){
                items=JsonParser.parseWinRecordList(response);
                // The listener passed to the adapter is not set in this class.
                adapter=new WinAdapter(items,getActivity(),listener);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
