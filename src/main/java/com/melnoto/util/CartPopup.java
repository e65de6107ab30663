/*
 * Builds a full-screen popup where the user picks how many participations of one product to add to
 * the cart: four presets that are multiples of min_times, a fifth option equal to the package
 * count, or a typed value. Each pick is written to AppPrefs through setSaveCom. The join or
 * balance button reads the pick back, clears it, and then branches on the stored session id. With
 * no session a DetailedInfo is saved through CartDao; with one, addToCart posts the pick with
 * Volley and the success or error listener reports the result. In balance mode a completed add
 * also finishes the host Activity with RESULT_OK.
 */
package com.melnoto.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.common.ImageBean;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.ProductDetail;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.fragment.general.CartJsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartPopup extends PopupWindow {
  private View contentView;
  private Context mContext;
  private Button balanceButton;
  private Button joinButton;
  private Button optionOneButton;
  private Button optionTwoButton;
  private Button optionThreeButton;
  private Button optionFourButton;
  private Button optionFiveButton;
  private EditText customInput;
  private ImageView closeView;

  /**
   * Count passed to the constructor; the fifth option stores it as the chosen count, and local
   * saves record it as the remaining number.
   */
  private int packageCount = 0;
  /**
   * "1" shows only the join button and "2" only the balance button; "2" also makes a completed add
   * finish the host Activity.
   */
  private String type;

  /**
   * Replaced with freshly parsed image entries on each local save.
   */
  private List<Map<String, String>> imageMaps = new ArrayList<>();
  private List<ImageBean> imageItems = new ArrayList<>();
  private ProductDetail goodsInfo;
  private CartDao cartStore;

  private int number = 1;
  private boolean ready = false;

  private boolean optionPicked = false;
  /**
   * True only when the text field was the last control tapped; the submit handlers then read the
   * field's current text instead of the stored pick, so digits typed after the tap are used.
   */
  private boolean customSelected = false;
  private CartListener listener;
  public CartJsonBuilder cartJsonBuilder = new CartJsonBuilder(mContext);
  public ProgressDialog progressDialog;

  /**
   * context must be an Activity, because the handlers later cast mContext to finish it; dataBean
   * supplies min_times, deposer_type, sum_times and participant_num as strings.
   */
  public CartPopup(Activity context, String type, int number, ProductDetail dataBean) {
    super(context);
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.cartStore = new CartDao(context);
    this.mContext = context;
    this.goodsInfo = dataBean;
    this.packageCount = number;
    this.type = type;

    contentView = inflater.inflate(R.layout.popupwidow_dialog, null);
    balanceButton = (Button) contentView.findViewById(R.id.btn_pop_balance);
    joinButton = (Button) contentView.findViewById(R.id.btn_pop_jion);
    optionOneButton = (Button) contentView.findViewById(R.id.btn_com_one);
    optionTwoButton = (Button) contentView.findViewById(R.id.btn_com_two);
    optionThreeButton = (Button) contentView.findViewById(R.id.btn_com_three);
    optionFourButton = (Button) contentView.findViewById(R.id.btn_com_four);
    optionFiveButton = (Button) contentView.findViewById(R.id.btn_com_five);
    customInput = (EditText) contentView.findViewById(R.id.et_com_six);
    closeView = (ImageView) contentView.findViewById(R.id.iv_pop_close);

    // Any other type leaves both buttons at their layout visibility.
    if (type.equals("1")) {
      balanceButton.setVisibility(View.GONE);
      joinButton.setVisibility(View.VISIBLE);
    } else if (type.equals("2")) {
      balanceButton.setVisibility(View.VISIBLE);
      joinButton.setVisibility(View.GONE);
    }

    // deposer_type only picks the balance button's label; other values keep the layout text.
    if (this.goodsInfo.deposer_type.equals("2")) {
      balanceButton.setText(mContext.getResources().getString(R.string.commodity_detail_ten_balance));
    } else if (this.goodsInfo.deposer_type.equals("1")) {
      balanceButton.setText(mContext.getResources().getString(R.string.commodity_detail_one_balance));
    }

    // The preset counts are multiples of min_times, so "2" gives 10, 20, 30 and 40.
    // A min_times that is not an integer string throws NumberFormatException, and the popup is
    // never built.
    optionOneButton.setText(Integer.valueOf(goodsInfo.min_times) * 5 + "");
    optionTwoButton.setText(Integer.valueOf(goodsInfo.min_times) * 10 + "");
    optionThreeButton.setText(Integer.valueOf(goodsInfo.min_times) * 15 + "");
    optionFourButton.setText(Integer.valueOf(goodsInfo.min_times) * 20 + "");
    optionFiveButton.setText("包尾");
    // The text field starts with min_times as its value.
    customInput.setText(goodsInfo.min_times);

    balanceButton.setOnClickListener(clickListener);
    joinButton.setOnClickListener(clickListener);
    optionOneButton.setOnClickListener(clickListener);
    optionTwoButton.setOnClickListener(clickListener);
    optionThreeButton.setOnClickListener(clickListener);
    optionFourButton.setOnClickListener(clickListener);
    optionFiveButton.setOnClickListener(clickListener);
    // Tapping the text field selects it like a preset; typing alone does not change the selection.
    customInput.setOnClickListener(clickListener);

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    Integer.valueOf(goodsInfo.min_times).intValue();

    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    // The window must be focusable for the text field to receive keyboard input.
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
    // Semi-transparent black fills the full-screen window around the layout.
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    setBackgroundDrawable(dw);

    // A tap above the popup layout closes the popup
    contentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Compares the touch's y inside contentView with the top of pop_layout, so only taps in
        // the dimmed area above it close the popup.
        int height = contentView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < height) {
            dismiss();
          }
        }

        // Returning true keeps the gesture, which is what lets the ACTION_UP after ACTION_DOWN
        // reach this listener.
        return true;
      }
    });
  }

  /**
   * Each of the six option cases gives one control the checked background and the others the plain
   * one, then stores that option's count, so the last control tapped decides the count.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_com_one:
          optionPicked = true;
          customSelected = false;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge_check);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge);
          customInput.setBackgroundResource(R.drawable.btn_recharge);

          AppPrefs.getInstance(mContext).setSaveCom(optionOneButton.getText().toString());
          break;
        case R.id.btn_com_two:
          optionPicked = true;
          customSelected = false;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge_check);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge);
          customInput.setBackgroundResource(R.drawable.btn_recharge);

          AppPrefs.getInstance(mContext).setSaveCom(optionTwoButton.getText().toString());
          break;
        case R.id.btn_com_three:
          optionPicked = true;
          customSelected = false;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge_check);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge);
          customInput.setBackgroundResource(R.drawable.btn_recharge);

          AppPrefs.getInstance(mContext).setSaveCom(optionThreeButton.getText().toString());
          break;
        case R.id.btn_com_four:
          optionPicked = true;
          customSelected = false;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge_check);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge);
          customInput.setBackgroundResource(R.drawable.btn_recharge);

          AppPrefs.getInstance(mContext).setSaveCom(optionFourButton.getText().toString());
          break;

        case R.id.btn_com_five:
          optionPicked = true;
          customSelected = false;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge_check);
          customInput.setBackgroundResource(R.drawable.btn_recharge);

          // Stores packageCount rather than the button's label.
          AppPrefs.getInstance(mContext).setSaveCom(String.valueOf(packageCount));
          break;

        case R.id.et_com_six:
          optionPicked = true;
          customSelected = true;

          optionThreeButton.setBackgroundResource(R.drawable.btn_recharge);
          optionTwoButton.setBackgroundResource(R.drawable.btn_recharge);
          optionOneButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFourButton.setBackgroundResource(R.drawable.btn_recharge);
          optionFiveButton.setBackgroundResource(R.drawable.btn_recharge);
          customInput.setBackgroundResource(R.drawable.btn_recharge_check);

          // Stores the text as it is at tap time; the submit handlers reread the field while
          // customSelected is set.
          AppPrefs.getInstance(mContext).setSaveCom(customInput.getText().toString());
          break;

        case R.id.btn_pop_jion:
          // Session and user id come from the application-wide prefs; an empty sid means no
          // signed-in user.
          String sid = AppPrefs.getInstance(APP.appContext).getUserSid();
          String uid = AppPrefs.getInstance(APP.appContext).getUserId();
          String saveCom = AppPrefs.getInstance(mContext).getSaveCom();
          if (customSelected) {
            saveCom = customInput.getText().toString();
          }
          // An empty pick means nothing was chosen yet, or a previous submit already used the
          // pick, because the stored value is cleared before saving.
          if (!saveCom.equals("")) {
            // Cleared so that the next submit needs a fresh pick.
            AppPrefs.getInstance(mContext).setSaveCom("");
            // Without a session the goods go into the local cart
            if (sid.equals("")) {
              // imageItems keeps growing across clicks, and only its last entry is used. With no
              // images the goods are saved without one.
              imageMaps = JsonParser.parseBannerImages(goodsInfo.img_path);
              for (Map<String, String> map : imageMaps) {
                ImageBean item = new ImageBean();
                item.setUrl(map.get("img_path"));
                imageItems.add(item);
              }

              DetailedInfo info = new DetailedInfo();
              info.setNper_id(goodsInfo.nper_id);
              info.setSumTimes(goodsInfo.sum_times);
              info.setMinTimes(goodsInfo.min_times);
              info.setName(goodsInfo.name);
              // The remaining count is sum_times minus participant_num, so 100 and 30 give 70.
              info.setNum(String.valueOf(Integer.valueOf(goodsInfo.sum_times) - Integer.valueOf(goodsInfo.participant_num)));
              info.setImageSrc(imageItems.isEmpty() ? "" : imageItems.get(imageItems.size() - 1).getUrl());
              info.setUnitPrice(goodsInfo.unit_price);
              info.setRemainNum(packageCount);
              info.setDeposerType(goodsInfo.deposer_type);
              // Integer.valueOf throws NumberFormatException if the chosen count is not an integer
              // string, such as typed text that is not digits.
              info.setDetailedComnum(Integer.valueOf(saveCom));
              cartStore.saveGoods(info);
              dismiss();
            } else {
              // On this path the popup stays open until the server answers.
              addToCart(uid, sid, goodsInfo.nper_id, saveCom);
            }
          } else {
            Toast.makeText(mContext, "请选择人次", Toast.LENGTH_SHORT).show();
          }
          break;

        case R.id.btn_pop_balance:
          // Mirrors the join case; it differs only in finishing the host Activity in type "2"
          // after a local save.
          String saveCom2 = AppPrefs.getInstance(mContext).getSaveCom();
          if (customSelected) {
            saveCom2 = customInput.getText().toString();
          }

          if (!saveCom2.equals("")) {
            AppPrefs.getInstance(mContext).setSaveCom("");
            String sid2 = AppPrefs.getInstance(APP.appContext).getUserSid();
            String uid2 = AppPrefs.getInstance(APP.appContext).getUserId();
            if (sid2.equals("")) {
              imageMaps = JsonParser.parseBannerImages(goodsInfo.img_path);
              for (Map<String, String> map : imageMaps) {
                ImageBean item = new ImageBean();
                item.setUrl(map.get("img_path"));
                imageItems.add(item);
              }

              DetailedInfo info = new DetailedInfo();
              info.setNper_id(goodsInfo.nper_id);
              info.setSumTimes(goodsInfo.sum_times);
              info.setMinTimes(goodsInfo.min_times);
              info.setName(goodsInfo.name);
              info.setNum(String.valueOf(Integer.valueOf(goodsInfo.sum_times) - Integer.valueOf(goodsInfo.participant_num)));
              info.setImageSrc(imageItems.isEmpty() ? "" : imageItems.get(imageItems.size() - 1).getUrl());
              info.setUnitPrice(goodsInfo.unit_price);
              info.setRemainNum(packageCount);
              info.setDeposerType(goodsInfo.deposer_type);
              info.setDetailedComnum(Integer.valueOf(saveCom2));
              cartStore.saveGoods(info);

              // In type "2" the host Activity closes with RESULT_OK and the jump flag is set to
              // "2" before the popup itself is dismissed.
              if (type.equals("2")) {
                AppPrefs.getInstance(mContext).setJump("2");
                ((Activity) mContext).setResult(Activity.RESULT_OK);
                ((Activity) mContext).finish();
              }
              dismiss();
            } else {
              addToCart(uid2, sid2, goodsInfo.nper_id, saveCom2);
            }
          } else {
            Toast.makeText(mContext, "请选择人次", Toast.LENGTH_SHORT).show();
          }
          break;

        default:
          break;
      }
    }
  };

  /**
   * Shows a blocking progress dialog, then posts uid, session_id, nper_id and num to the cart
   * endpoint; successListener or errorListener closes the dialog when Volley answers.
   */
  public void addToCart(String uid, String sid, String nperId, String num) {
    // Not cancelable, so the user cannot dismiss it while the request is in flight.
    showProgress(mContext.getResources().getString(R.string.general_load), false);
    Map<String, String> params = new HashMap<>();
    params.put("uid", uid);
    params.put("session_id", sid);
    params.put("nper_id", nperId);
    params.put("num", num);
    StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
        "https://www.shop.example/index.php/api/Cart/addCart", successListener, errorListener, params);
    // Each request gets its own policy object, as built by getRetryPolicy.
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  public Response.Listener<String> successListener = new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
      Logger.logError("加入购物车=" + response);
      // The reply is judged by its code field; "200" counts as added and any other code is shown
      // to the user as the server's message.
      String code = JsonParser.getCode(response);
      dismissProgress();

      if (code.equals("200")) {
        String num = JsonParser.getCartNum(response);
        // Subscribers receive the cart count from the reply through EventBus.
        de.greenrobot.event.EventBus.getDefault().post(new CartAddedEvent(num));

        if (type.equals("2")) {
          AppPrefs.getInstance(mContext).setJump("2");
          ((Activity) mContext).setResult(Activity.RESULT_OK);
          ((Activity) mContext).finish();

          // The listener is told only in type "2", after the host Activity has been asked to
          // finish.
          listener.onCartAdded("2");
        }

        dismiss();
      } else {
        // The popup closes on a refused add as well as on success.
        Toast.makeText(mContext, JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
        dismiss();
      }
    }
  };

  public Response.ErrorListener errorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      dismissProgress();
      // Other error types show no message; in every error case the popup stays open, but the
      // stored pick was already cleared, so a retry needs a new choice unless the text field is
      // selected.
      if (error instanceof TimeoutError) {
        Toast.makeText(mContext, R.string.base_msg_timeout, Toast.LENGTH_SHORT).show();
      } else if (error instanceof ServerError) {
        Toast.makeText(mContext, R.string.base_msg_errorrequest, Toast.LENGTH_SHORT).show();
      } else if (error instanceof NoConnectionError) {
        Toast.makeText(mContext, R.string.base_msg_nolink, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Implemented by the host to learn that an add completed in balance mode; it receives "2".
   */
  public interface CartListener {
    void onCartAdded(String type);
  }

  public void setListener(CartListener listener) {
    this.listener = listener;
  }

  public void showProgress(String message, boolean isCancelable) {
    // Each call builds a new dialog and replaces the reference that dismissProgress uses.
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(isCancelable);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.show();
  }

  public void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // Nulling the reference makes a second dismissProgress call do nothing.
    progressDialog = null;
  }

  public RetryPolicy getRetryPolicy() {
    // 10000 ms timeout and one retry; with a multiplier of 1.0 Volley raises the retry's timeout
    // to 10000 + 10000 × 1.0 = 20000 ms.
    return new DefaultRetryPolicy(10000, 1, 1.0f);
  }

}
