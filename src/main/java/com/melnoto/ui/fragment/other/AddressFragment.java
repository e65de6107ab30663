/*
 * Shows the user's saved addresses and opens AddAddressActivity to add a new one or edit a tapped
 * one. The first onCreateView inflates the layout, wires the listeners in init and posts the list
 * request. Later calls return the same cached view after detaching it from its old parent. The
 * response listener replaces the addresses list that item clicks index into, and it shows either
 * the list or the add button. Both launches use request code 0, so a RESULT_OK return from adding
 * or editing reloads the list.
 */
package com.melnoto.ui.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.Address;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.AddressListAdapter2;
import com.melnoto.ui.activity.AddAddressActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressFragment extends BaseTitleFragment {

    private Button addButton;
    private ImageView backView;
    private TextView saveView;
    private ListView addressList;
    /**
     * Root view kept across onCreateView calls. While it is null, the next call inflates it, runs
     * init and loads the list.
     */
    private View view;

    private AddressListAdapter2 addressAdapter;
    /**
     * Set on each item tap to the address at that position, then passed to the editor as a
     * Serializable extra.
     */
    private Address selectedAddress;
    private final int TYPE_ADD = 0;
    private final int TYPE_EDIT = 1;

    /**
     * Starts empty and is replaced as a whole by each "200" reply. Item positions index into it,
     * so it must stay the list the current adapter was built from.
     */
    private List<Address> addresses = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.address_fragment, container, false);
            init();
            loadAddressList();
        }

        // A view that still has a parent cannot be added to another one: ViewGroup.addView throws
        // IllegalStateException. The cached view is therefore detached before it is returned
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Reads from the inflated root, so it must run after inflation. It registers one click
     * listener for three views and the item listener on the list.
     */
    public void init() {
        saveView = (TextView) view.findViewById(R.id.tv_general_save);
        addButton = (Button) view.findViewById(R.id.bt_add_address);
        backView = (ImageView) view.findViewById(R.id.iv_addaddress_return);
        addressList = (ListView) view.findViewById(R.id.lv_address_list);

        saveView.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        addressList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Dispatches on view id. The save text and the add button both open the add screen, and the
     * back image defers to the activity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_addaddress_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_general_save:
                    openAddAddress();
                    break;
                case R.id.bt_add_address:
                    openAddAddress();
                    break;
            }
        }
    };

    /**
     * Type "1" opens the editor in add mode with no address. Request code 0 is the one
     * onActivityResult checks.
     */
    public void openAddAddress() {
        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Type "2" opens the editor with the tapped address. The position is used directly as an index
     * into addresses, which matches the adapter built from that same list.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedAddress = addresses.get(position);

            Intent intent = new Intent(getActivity(), AddAddressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            bundle.putSerializable("address", selectedAddress);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Sends the inherited session_id and uid as POST parameters. Replies go to addressListener and
     * failures go to the inherited errorListener.
     */
    public void loadAddressList() {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("uid", uid);

        StringParamsRequest request = new StringParamsRequest(com.android.volley.Request.Method.POST, "https://www.shop.example/index.php/api/user/addressList", addressListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public com.android.volley.Response.Listener<String> addressListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            String code = JsonParser.getCode(response);
            // A "200" reply with at least one address shows the list and hides the add button.
            // An empty "200" reply, like a "118" reply, shows only the add button, so no row of a
            // deleted address stays to be tapped. Any other code changes nothing.
            if (code.equals("200")) {
                addresses = JsonParser.parseAddressList(response);

                if (addresses.size() >= 1) {
                    addressList.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);

                    // The adapter is rebuilt on every reply rather than updated, so the list
                    // always reflects the latest parse.
                    addressAdapter = new AddressListAdapter2(addresses, getActivity(), listener);
                    addressList.setAdapter(addressAdapter);
                    addressAdapter.notifyDataSetChanged();
                } else {
                    addressList.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            } else if (code.equals("118")) {
                addressList.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadAddressList();
        }
    }

}
