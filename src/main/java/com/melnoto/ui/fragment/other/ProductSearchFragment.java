/*
 * Searches products on the server by keyword, shows the results, keeps a local history of search
 * terms in a SQLite "records" table, and can add every result to the cart at once. A search can
 * start from the fragment arguments, the search button, the Enter key or a tap on a history row;
 * each path calls searchGoods, and searchListener swaps the visible panels and fills the result
 * list. The history list is rebuilt by queryRecords after each text change, insert and clear.
 * recordCursor is the one cursor behind that list: it is closed when replaced and in onDestroy.
 * Add-all saves to the local CartDao when the stored sid is empty, and otherwise posts a JSON
 * array to the server.
 */
package com.melnoto.ui.fragment.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.network.RequestManager;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.LotteryPeriod;
import com.melnoto.dao.CartDao;
import com.melnoto.ui.adapter.SearchAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索
 */
public class ProductSearchFragment extends BaseTitleFragment {

    /**
     * Keyword passed in the arguments; it is searched at once when type is "2".
     */
    private String content;
    /**
     * Start mode from the arguments: "2" fills the box with content and searches, and "1" opens on
     * the history list only.
     */
    private String type;
    /**
     * Inflated once and returned again on later onCreateView calls, so the input text and results
     * survive the view being re-attached.
     */
    private View rootView;

    /**
     * Handle reused by insertRecord and clearRecords; each of them closes it after its single
     * statement.
     */
    private SQLiteDatabase writableDb;
    /**
     * Built on the application context; backs the "records" history table used by every history
     * query below.
     */
    private CartDao historyDbHelper = new CartDao(APP.appContext);
    /**
     * Created in onCreateView with the activity context; the add-all path uses it to store goods
     * locally when the sid is empty.
     */
    private CartDao cartDao;
    private BaseAdapter recordAdapter;
    /**
     * Cursor currently backing the history list; queryRecords closes it before replacing it, and
     * onDestroy closes the last one.
     */
    private Cursor recordCursor;
    public CartJsonBuilder cartJsonBuilder = new CartJsonBuilder(getActivity());

    private ImageView returnButton, deleteButton, searchButton;
    private TextView clearButton, titleText, totalText, tipText, addAllCartText, emptyResultText;
    private EditText searchInput;
    private MyListView recordListView, resultListView;
    private LinearLayout recordLayout, resultLayout;
    private ScrollView resultScroll;
    private RelativeLayout emptyResultLayout;

    private SearchAdapter searchAdapter;
    /**
     * Latest search results; searchListener replaces the whole list, and add-all reads it.
     */
    private List<LotteryPeriod> productList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type and content stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            content = bundle.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found and listeners wired only on first creation; init has to run before the
        // setup methods because they use the fields it assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.commodity_search_fargment, container, false);
            init();
            cartDao = new CartDao(getActivity());
            setupKeyListener();
            setupTextWatcher();
            setupRecordList();
            // Type "1" needs no extra step, because setupRecordList has already shown the full
            // history.
            if (type.equals("1")) {
            } else if (type.equals("2")) {
                // setText fires the text watcher, so the history list is also filtered by content
                // before the search is sent.
                searchInput.setText(content);
                searchGoods(content);
            }

        }

        // A view that still has a parent cannot be added to another container (Android throws
        // IllegalStateException), so the reused view is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);

        }
        return rootView;
    }

    /**
     * Looks up every widget and routes five of them to the shared clickListener, which dispatches
     * by view id.
     */
    public void init() {
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_produce_delete);
        returnButton = (ImageView) rootView.findViewById(R.id.iv_product_return);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_personal_search);
        clearButton = (TextView) rootView.findViewById(R.id.tv_product_clear);
        titleText = (TextView) rootView.findViewById(R.id.tv_product_title);
        totalText = (TextView) rootView.findViewById(R.id.tv_product_total);
        addAllCartText = (TextView) rootView.findViewById(R.id.tv_product_all_cart);
        emptyResultText = (TextView) rootView.findViewById(R.id.tv_search_result_null);
        searchInput = (EditText) rootView.findViewById(R.id.et_product_text);
        recordListView = (MyListView) rootView.findViewById(R.id.mlv_product_list);
        tipText = (TextView) rootView.findViewById(R.id.tv_product_tip);
        resultListView = (MyListView) rootView.findViewById(R.id.mlv_search_list);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_record);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_result);
        resultScroll = (ScrollView) rootView.findViewById(R.id.sv_searcj_result);
        emptyResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_result_null);

        returnButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addAllCartText.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_produce_delete:
                    searchInput.setText("");
                    break;
                case R.id.iv_product_return:
                    // Back steps through the panels: results go back to history, the empty-result
                    // panel goes back to the result scroll, and only when neither is shown does
                    // the activity handle back.
                    if (resultLayout.getVisibility() == View.VISIBLE) {
                        resultLayout.setVisibility(View.GONE);
                        recordLayout.setVisibility(View.VISIBLE);
                    } else if (emptyResultLayout.getVisibility() == View.VISIBLE) {
                        resultScroll.setVisibility(View.VISIBLE);
                        emptyResultLayout.setVisibility(View.GONE);
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.tv_product_clear:
                    // After deleting every row, querying with "" shows the now empty table.
                    clearRecords();
                    queryRecords("");
                    break;

                case R.id.iv_personal_search:
                    // The keyword is trimmed, so input made only of spaces counts as empty and
                    // shows the prompt.
                    String keywords = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keywords)) {
                        searchGoods(keywords);
                        titleText.setText(getString(R.string.product_title, keywords));
                        // Only keywords not already stored are inserted, so this path adds no
                        // duplicate rows; the list is then rebuilt unfiltered with "".
                        if (!recordExists(keywords)) {
                            insertRecord(searchInput.getText().toString().trim());
                            queryRecords("");
                        }
                        hideKeyboard();
                    } else {
                        showMsg("请输入你要搜索的商品名称！");
                    }
                    break;

                case R.id.tv_product_all_cart:
                    // An empty sid selects the local-cart branch; otherwise the items go to the
                    // server with the uid and sid.
                    String sid = AppPrefs.getInstance(APP.appContext).getUserSid();
                    String userID = AppPrefs.getInstance(APP.appContext).getUserId();
                    Logger.logError("sssss " + sid);
                    if (sid.equals("")) {
                        for (int i = 0; i < productList.size(); i++) {
                            LotteryPeriod buyItem = productList.get(i);
                            DetailedInfo goods = new DetailedInfo();
                            goods.setNper_id(buyItem.nper_id);
                            goods.setSumTimes(buyItem.sum_times);
                            goods.setMinTimes(buyItem.min_times);
                            goods.setName(buyItem.name);
                            // Remaining count is sum_times minus participant_num, for example
                            // "100" and "37" give "63"; Integer.valueOf throws
                            // NumberFormatException on non-numeric strings.
                            goods.setNum(String.valueOf(Integer.valueOf(buyItem.sum_times) - Integer.valueOf(buyItem.participant_num)));
                            goods.setImageSrc(buyItem.image_src);
                            goods.setUnitPrice(buyItem.unit_price);
                            goods.setRemainNum(buyItem.remain_num);
                            goods.setDeposerType(buyItem.deposer_type);
                            // The initial purchase count for each item is its min_times.
                            goods.setDetailedComnum(Integer.valueOf(buyItem.min_times));
                            cartDao.saveGoods(goods);
                        }
                    } else {
                        try {
                            // Builds [{"nper_id":…,"num":min_times}, …] from every result and
                            // sends it in one request; an empty result list sends "[]".
                            JSONArray jsonArray = new JSONArray();

                            for (int i = 0; i < productList.size(); i++) {
                                LotteryPeriod buyItem = productList.get(i);
                                JSONObject item = new JSONObject();
                                item.put("nper_id", buyItem.nper_id);
                                item.put("num", buyItem.min_times);
                                jsonArray.put(item);

                            }
                            Logger.logError("全部商品 " + userID + " " + sid + "  " + jsonArray.toString());
                            addAllToCart(userID, sid, jsonArray.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, and the keyboard is then
        // left as it is.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Handles the add-all reply. Code "200" posts a CartAddedEvent carrying the cart count from
     * the reply and shows a success message; any other code shows the server message as a toast.
     */
    public Response.Listener<String> addCartListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleCartResponse(response);
        }

        public void handleCartResponse(String response) {
            Logger.logError("购物车数量2:  " + response);
            if (JsonParser.getCode(response).equals("200")) {
                String cartNum = JsonParser.getCartNum(response);
                EventBus.getDefault().post(new CartAddedEvent(cartNum));
                showMsg("加入购物车成功！");
            } else {
                Toast.makeText(getActivity(), JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Sends uid, session_id and cart_info as POST form parameters; the request is registered with
     * this fragment as its tag in RequestManager.
     */
    public void addAllToCart(String userId, String sessionId, String cartInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("session_id", sessionId);
        params.put("cart_info", cartInfo);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Cart/allAddCart", addCartListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }


    /**
     * Posts the keyword as "title"; the reply goes to searchListener, and failures go to the
     * inherited errorListener.
     */
    public void searchGoods(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("title", keyword);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/search", searchListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> searchListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleSearchResponse(response);
        }

        public void handleSearchResponse(String response) {
            Logger.logError("搜索结果：" + response);
            // On "200" the history panel is hidden, the result panels are shown and a new adapter
            // is bound to the fresh list.
            if (JsonParser.getCode(response).equals("200")) {
                productList = JsonParser.parseNperItemList(response);
                Logger.logError("商品数量:  " + productList.size());
                recordLayout.setVisibility(View.GONE);
                resultScroll.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                emptyResultLayout.setVisibility(View.GONE);
                searchAdapter = new SearchAdapter(productList, getActivity(), listener, "");
                resultListView.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                // The total label shows the result count, for example 5 for five items.
                totalText.setText(getString(R.string.product_total, productList.size()));
            } else {
                // Any non-200 code hides the result scroll and shows the empty panel, quoting the
                // text currently in the input box.
                resultScroll.setVisibility(View.GONE);
                emptyResultLayout.setVisibility(View.VISIBLE);
                emptyResultText.setText(getString(R.string.product_surplus_result_null, searchInput.getText().toString()));
            }
        }
    };

    public void setupKeyListener() {
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String keywords = searchInput.getText().toString().trim();
                if (keywords == null || keywords.equals("")) {
                    showMsg("请输入你要搜索的商品名称！");
                } else {
                    // Only an Enter ACTION_DOWN searches, so the key-up of the same press does not
                    // send a second search.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if (!recordExists(keywords)) {
                            insertRecord(searchInput.getText().toString().trim());
                            queryRecords("");
                        }
                        titleText.setText(getString(R.string.product_title, keywords));
                        searchGoods(keywords);
                    }

                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key itself.
                return false;
            }
        });
    }

    public void setupTextWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed-empty input hides the delete button and switches the tip label; the
                // filter below still uses the untrimmed text.
                if (s.toString().trim().length() == 0) {
                    deleteButton.setVisibility(View.GONE);
                    tipText.setText("搜索历史");
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    tipText.setText("搜索记录");
                }
                String name = searchInput.getText()
                        .toString();
                // Each edit re-queries history with the raw text, so a trailing space becomes part
                // of the LIKE pattern.
                queryRecords(name);
            }
        });
    }

    public void setupRecordList() {

        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // android.R.id.text1 is where SimpleCursorAdapter binds the "name" column, so this
                // is the stored keyword.
                String record = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                // setText fires the text watcher, which filters the history to rows containing
                // this record.
                searchInput.setText(record);
                searchGoods(record);
                titleText.setText(getString(R.string.product_title, record));
            }
        });
        // First fill with the whole history.
        queryRecords("");

    }

    /**
     * 将输入的内容加入历史记录
     */
    private void insertRecord(String record) {
        historyDbHelper.getDatabaseName();
        writableDb = historyDbHelper.getReadableDatabase();
        // The ? binding passes the keyword as a value, so quotes in it cannot change the
        // statement.
        writableDb.execSQL("insert into records(name) values(?)", new Object[]{record});
        writableDb.close();
    }

    /**
     * 根据输入的名称进行查询并显示
     */
    private void queryRecords(String name) {
        // CursorAdapter needs a column named _id, so id is aliased; rows are listed by descending
        // id.
        String sql = "select id as _id,name from records where name like ? order by id desc ";
        SQLiteDatabase readableDb = historyDbHelper.getReadableDatabase();
        // The list's earlier cursor is closed here, as the new adapter replaces it just below.
        if (recordCursor != null) {
            recordCursor.close();
        }
        // The pattern matches substrings: "ph" becomes "%ph%" and matches "phone", and "" becomes
        // "%%" and matches every row; % or _ typed by the user act as wildcards.
        recordCursor = readableDb.rawQuery(sql, new String[]{"%" + name + "%"});

        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter register a content observer on the
        // cursor it is given.
        recordAdapter = new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_list_item_1,
                recordCursor,
                new String[]{"name"},
                new int[]{android.R.id.text1},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        recordListView.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * 查找当前搜索记录是否存在
     */
    private boolean recordExists(String record) {
        // Exact match, unlike the LIKE filter in queryRecords.
        String sql = "select id as _id,name from records where name =?";
        SQLiteDatabase readableDb = historyDbHelper.getReadableDatabase();
        // A cursor of its own, closed here, so the list's cursor stays the one closed later.
        Cursor existsCursor = readableDb.rawQuery(sql, new String[]{record});
        // moveToNext is true when at least one row matches.
        boolean result = existsCursor.moveToNext();
        existsCursor.close();
        return result;
    }

    /**
     * 清除记录
     */
    private void clearRecords() {
        writableDb = historyDbHelper.getReadableDatabase();
        // Removes every history row.
        writableDb.execSQL("delete from records");
        writableDb.close();
    }

    @Override
    public void onDestroy() {
        // Releases the cursor still behind the history list.
        if (recordCursor != null) {
            recordCursor.close();
        }
        super.onDestroy();
    }

    ;

}
