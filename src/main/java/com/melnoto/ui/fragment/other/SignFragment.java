/*
 * Shows a monthly check-in calendar and lets a logged-in user check in for today. On first view
 * creation it reads the session id from preferences. When that id is non-empty it requests the
 * check-in history for the calendar's month, and each later month change clears the marks and
 * requests that month again. The history callback marks signed days, sets signedToday when today
 * is among them, and fills the day count, tip and reward label from the parsed SignInfo. A
 * successful check-in reloads the current month and shows a popup built from the last loaded
 * SignInfo.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.SignInfo;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.SignCalendar;
import com.melnoto.util.SignTastePopup;
import com.melnoto.util.SignTipsPopup;
import com.melnoto.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignFragment extends BaseTitleFragment {
  private SignCalendar calendar; // 日历view
  private TextView monthText; // 月份
  private TextView signButtonTitle; // 签到按钮文字
  private TextView integralText; // 积分文字
  private TextView sumTimeText; // 累计时间
  private TextView tasteText; // 签到口味
  private TextView tipsText; // 签到tips
  private TextView typeText; // 积分类型
  private LinearLayout signButton; // 签到按钮
  private RelativeLayout returnButton; // 返回按钮
  private View view;
  /**
   * Reward summary from the latest history response with code 200. The check-in popup reads its
   * tip and type, and it stays null until such a response has arrived.
   */
  private SignInfo signInfo;
  /**
   * Compared by string equality with each date in the history list, so both must use the same
   * format.
   */
  private String today; // 获取当前时间
  private String sessionId; // session_id
  /**
   * Dates from the latest history response. A new parsed list replaces it on each success, and
   * clearSignedRecords empties it before a month change or a reload.
   */
  private List<String> signedDays = new ArrayList<String>(); // 已签到标记
  /**
   * Once true it stays true for the fragment's life, and the sign button then shows a toast
   * instead of posting again.
   */
  private boolean signedToday = false; // 今日是否已签到

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept in a field and reused. Setup and the first history request
    // therefore run only on the first call, and later calls return the same view.
    if (view == null) {
      view = inflater.inflate(R.layout.sign_fragment, container, false);
      init();
      today = new TimeFormatter().getToday();
      monthText.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
      sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
      // Logs only whether a session id exists, masking its value.
      Logger.logError("session_id: " + (sessionId != null && !sessionId.equals("") ? "***" : ""));
      // Default texts shown until a history response replaces them with the server's values.
      sumTimeText.setText(getActivity().getResources().
          getString(R.string.sign_btn_day, 0));
      tipsText.setText(getActivity().getResources().getString
          (R.string.sign_day_tips, 10) + getActivity().getString(R.string.sign_all_integral));
      typeText.setText(getActivity().getString(R.string.sign_all_integral));

      // An empty session id means no login. No history is loaded and no month listener is set, so
      // the calendar stays unmarked.
      if (!sessionId.equals("")) {
        Logger.logError("sssgsge");
        loadCheckinHistory(calendar.getCalendarYear() + "",
            calendar.getCalendarMonth() + "");
        calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {
          @Override
          public void onDateChanged(int year, int month) {
            // The old month's marks are cleared before the new request, so the calendar does not
            // show the previous month's days while the new month loads.
            clearSignedRecords();
            Logger.logError("清除List: " + signedDays.size());
            monthText.setText(year + "年" + month + "月");
            loadCheckinHistory(year + "", month + "");
          }
        });
      }
    }

    // A reused view may still be attached to the container of an earlier onCreateView. Detaching
    // it lets the fragment return the view again without Android's "child already has a parent"
    // error.
    ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null)
      parent.removeView(view);

    return view;
  }

  /** 清除标记 **/
  public void clearSignedRecords() {
    // Does nothing when no days are marked, so the calendar is cleared only when it has marks.
    // Calling removeAll with the list itself empties it in place.
    if (signedDays.size() > 0) {
      Logger.logError("清除List");
      signedDays.removeAll(signedDays);
      calendar.clearAll();
    }
  }


  /** 签到按钮监听 **/
  public View.OnClickListener signClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // 返回箭头
        case R.id.rl_sign_return:
          getActivity().onBackPressed();
          break;

        // 签到口味
        case R.id.tv_sign_taste:
          new SignTastePopup(getActivity())
              .showAtLocation((View) getActivity().findViewById(R.id.ll_sign_all), Gravity.CENTER, 0, 0);
          break;

        // 签到按钮
        case R.id.ib_sign_btn:

          // A session id is required. A day already signed, known from the history or an earlier
          // success, gives a toast rather than a second request.
          if (!sessionId.equals("")){
            if (!signedToday)
              checkIn();
            else
              showToastRes(R.string.sign_btn_titles);
          } else {
            showMsg("请先登录！");
          }
          break;
      }
    }
  };

  /**
   * 签到操作
   */
  private void checkIn() {
    // The progress indicator stays up until signResponseListener dismisses it. Failures go to the
    // shared errorListener.
    showProgress(getActivity().getString(R.string.general_load), false);

    Map<String, String> map = new HashMap<String, String>();
    map.put("session_id", sessionId);

    StringParamsRequest request = new StringParamsRequest(1,
        "https://www.shop.example/index.php/api/user/checkin_check", signResponseListener, errorListener, map);
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  /**
   * 签到操作回调
   */
  public Response.Listener<String> signResponseListener = new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Logger.logError("签到：" + response);
      dismissProgress();
      String code = JsonParser.getCode(response);

      // Any code other than "200" shows the server's message and leaves signedToday unchanged.
      if (code.equals("200")){
        signedToday = true;
        signButtonTitle.setText(getActivity().getResources().getString(R.string.sign_btn_titles));
        // Clearing the marks and reloading the current month redraws the calendar so that today
        // appears signed.
        clearSignedRecords();
        loadCheckinHistory(calendar.getCalendarYear() + "",
            calendar.getCalendarMonth() + "");

        // The reload above is asynchronous, so this popup uses the tip and type from the history
        // loaded before the check-in.
        new SignTipsPopup(getActivity(), signInfo.tip, signInfo.type)
            .showAtLocation((View) getActivity().findViewById(R.id.ll_sign_all), Gravity.CENTER, 0, 0);
      }
      else  {
        showMsg(JsonParser.getMessage(response));
      }
    }

  };

  /**
   * 签到记录
   */
  private void loadCheckinHistory(String year, String month) {
    // The calendar's int year and month are sent as strings with no padding.
    showProgress(getActivity().getString(R.string.general_load), false);
    Map<String, String> map = new HashMap<String, String>();
    map.put("year", year);
    map.put("month", month);
    map.put("session_id", sessionId);

    StringParamsRequest request = new StringParamsRequest(1,
        "https://www.shop.example/index.php/api/user/checkin_history", historyResponseListener, errorListener, map);
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  /**
   * 签到记录回调
   */
  public Response.Listener<String> historyResponseListener = new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Logger.logError("签到记录：" + response);
      dismissProgress();
      String code = JsonParser.getCode(response);
      if (code.equals("200")) {
        // The parsed list replaces the field rather than merging, so the marks match the month
        // just requested.
        signedDays = JsonParser.parseHistoryList(response);
        Logger.logError("TIme:" + today);
        // Scans every date. A match sets the flag and switches the button text to the
        // already-signed title.
        for (int i = 0; i < signedDays.size(); i++) {
          if (signedDays.get(i).equals(today)) {
            signedToday = true;
            signButtonTitle.setText(getActivity().getResources().getString(R.string.sign_btn_titles));
          }
        }

        signInfo = JsonParser.parseRewardInfo(response);

        // daysCount fills the sign_btn_day format string in place of the 0 set at creation.
        sumTimeText.setText(getActivity().getString(R.string.sign_btn_day, signInfo.daysCount));

        // Type "1" labels the reward as integral and type "2" as money. Any other type leaves the
        // tips, amount and label as they were.
        if (signInfo.type.equals("1"))  {
          tipsText.setText(getActivity().getString(R.string.sign_day_tips, signInfo.tip)
            + getActivity().getString(R.string.sign_all_integral));
          integralText.setText(signInfo.scoreCount);
          typeText.setText(getActivity().getString(R.string.sign_all_integral));
        }
        else if (signInfo.type.equals("2")) {
          tipsText.setText(getActivity().getString(R.string.sign_day_tips, signInfo.tip)
              + getActivity().getString(R.string.sign_all_money));
          integralText.setText(signInfo.scoreCount);
          typeText.setText(getActivity().getString(R.string.sign_all_money));
        }

        // Marks are applied last, after the counters, using the list parsed above.
        calendar.markSigned(signedDays, 0);
      }
      else {
        // A non-200 history response closes the screen through the activity's back handling.
        getActivity().onBackPressed();
      }
    }
  };

  /**
   * 初始化数据
   */
  public void init() {
    // All views come from the cached root. The sign button, the return arrow and the taste text
    // share one click listener that switches on view id.
    calendar = (SignCalendar) view.findViewById(R.id.sc_sign);
    monthText = (TextView) view.findViewById(R.id.tv_sign_month);
    signButtonTitle = (TextView) view.findViewById(R.id.tv_sign_title);
    integralText = (TextView) view.findViewById(R.id.sign_integral);
    sumTimeText = (TextView) view.findViewById(R.id.tv_sign_sumtime);
    tasteText = (TextView) view.findViewById(R.id.tv_sign_taste);
    tipsText = (TextView) view.findViewById(R.id.tv_sign_tips);
    typeText = (TextView) view.findViewById(R.id.tv_sign_type);
    signButton = (LinearLayout) view.findViewById(R.id.ib_sign_btn);
    returnButton = (RelativeLayout) view.findViewById(R.id.rl_sign_return);

    signButton.setOnClickListener(signClickListener);
    returnButton.setOnClickListener(signClickListener);
    tasteText.setOnClickListener(signClickListener);
  }
}
