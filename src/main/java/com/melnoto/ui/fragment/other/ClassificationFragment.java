/*
 * Shows the goods categories and routes taps from this screen. A category opens GeneralActivity
 * for that category's goods, and the search field opens SearchActivity. The view is inflated once,
 * its listeners are wired and categories are requested, and later onCreateView calls reuse it
 * after detaching it. Loading shows a progress indicator, and the response listener dismisses it
 * in both the success and the failure branch. A success replaces the categories list that taps
 * index into.
 */
package com.melnoto.ui.fragment.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.ImageItem;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.ClassificationAdapter;
import com.melnoto.ui.activity.GeneralActivity;
import com.melnoto.ui.activity.SearchActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.MyListView;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment extends BaseTitleFragment {

    private EditText searchEdit;

    private ImageView backView;

    /**
     * Category list. Tap positions index into categories, the same list its adapter was built
     * from.
     */
    private MyListView categoryList;

    private View rootView;

    private ClassificationAdapter categoryAdapter;

    /**
     * Starts empty and is replaced as a whole by each "200" reply. A tap before the first reply
     * has no row to hit.
     */
    private List<ImageItem> categories = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflate, init and load steps run only for the first call. Afterwards rootView is
        // non-null and reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.classification_fragment, container, false);
            init();
            loadCategories();
        }
        // The cached view may still hang under the previous container. Adding a view that has a
        // parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    /**
     * Must run after inflation because it looks views up in rootView. The tap handler reads both
     * cate_id and name from the same categories entry.
     */
    public void init() {
        searchEdit = (EditText) rootView.findViewById(R.id.et_classification_search);
        backView = (ImageView) rootView.findViewById(R.id.iv_classified_return);
        categoryList = (MyListView) rootView.findViewById(R.id.mlv_class_list);

        backView.setOnClickListener(clickListener);
        // The search field is wired to the click listener, so a click on it launches the search
        // screen.
        searchEdit.setOnClickListener(clickListener);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category taps do nothing while listener is null, and the intent is launched
                // through listener rather than this fragment. GeneralFragment loads goods by
                // "cate_id" when "type" is "0".
                if (listener != null) {
                    Intent intent= new Intent(context,GeneralActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "0");
                    bundle.putString("cate_id", categories.get(position).cate_id);
                    bundle.putString("title", categories.get(position).name);
                    intent.putExtras(bundle);
                    listener.startIntent(intent);
                }
            }
        });
    }

    /**
     * Dispatches on view id. The back image defers to the activity, and the search field opens the
     * search screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_classified_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.et_classification_search:
                    // Opens search with type "1" and empty content, then finishes the host
                    // activity, so backing out of search does not return to this screen.
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","1");
                    bundle.putString("content", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Shows progress before posting the request with an empty parameter map. Both branches of
     * categoryListener dismiss that progress.
     */
    public void loadCategories() {
        showProgress("正在加载...", false);

        HashMap<String, String> params = new HashMap<>();

        StringParamsRequest request = new StringParamsRequest(com.android.volley.Request.Method.POST, "https://www.shop.example/index.php/api/Goods/cateList", categoryListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public com.android.volley.Response.Listener<String> categoryListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // Logs the raw reply. On "200" it parses the categories and builds a fresh adapter. On any
        // other code it dismisses progress and shows the server's message.
        public void handleResponse(String response) {
            Logger.logError("分类:" + response);
            if (JsonParser.getCode(response).equals("200")) {
                categories = JsonParser.parseCategoryList(response);

                categoryAdapter = new ClassificationAdapter(categories, getActivity(), listener);
                categoryList.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();

                dismissProgress();
            }else {
                dismissProgress();
                showMsg(JsonParser.getMessage(response));
            }
        }
    };
}
