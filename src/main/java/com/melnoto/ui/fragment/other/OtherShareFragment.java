/*
 * Shows the share list of another user, whose id is read from AppPrefs. The root view is inflated
 * once and reused. The list is requested only on that first inflation, and each successful
 * response builds a fresh adapter over the parsed items.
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
import com.melnoto.model.ShareItem;
import com.melnoto.ui.adapter.SunSharingAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 他人分享Fragment
 */
public class OtherShareFragment extends BaseTitleFragment {

    private View rootView;

    private ListView listView;

    /**
     * Replaced with the newly parsed list on each successful response rather than appended to.
     */
    private List<ShareItem> items=new ArrayList<>();
    private SunSharingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.other_share_fragment, container, false);
            init();
            // Loading happens only when the view is first inflated, so returning the cached view
            // does not fetch again.
            loadShares();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void init() {
        listView = (ListView) rootView.findViewById(R.id.lv_othersahre_list);
    }

    public void loadShares (){
        // The target is the stored "other user" id, not the logged-in user.
        String userId= AppPrefs.getInstance(getActivity()).getOtherUserId();
        Map<String, String> params = new HashMap<>();
        params.put("uid",userId);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
                "https://www.mall.example/index.php/api/Buy/otherShare", responseListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> responseListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A response with any code other than "200" is ignored, and the list keeps what it
            // showed before.
            if (JsonParser.getCode(response).equals("200")){
                items=JsonParser.parseShareList(response);
                // A new adapter is built per response; the click listener passed in is not set in
                // this class.
                adapter=new SunSharingAdapter(items,getActivity(),listener);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
