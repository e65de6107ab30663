/*
 * Shows one product period with three display states: in progress, being revealed and drawn.
 * onCreateView inflates the layout once and posts a detail request for the period id from the
 * arguments. detailListener parses the reply into the model for the returned state, binds
 * participant records to a new adapter, fills the user's joined numbers and rebuilds the banner
 * through initBanner. clickListener routes taps to web pages, login, share and balance popups, the
 * next-period lookup and paging. Further record pages come through loadMore and moreListener,
 * which append to itemList. In the revealed state a Handler ticks down countdownMillis once a
 * second and then calls loadDetail again, which runs detailListener afresh.
 */
package com.melnoto.ui.fragment.detailed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.common.ImageBean;
import com.melnoto.network.RequestManager;
import com.melnoto.model.WinnerInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.model.ProductDetail;
import com.melnoto.model.ProductSummary;
import com.melnoto.model.ProductBrief;
import com.melnoto.model.CategoryInfo;
import com.melnoto.ui.adapter.CommodityDetailAdapter;
import com.melnoto.ui.activity.LndianaDetailActivity;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.ToAnnounceActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.BottomScrollView;
import com.melnoto.util.CartPopup;
import com.melnoto.util.CountdownView;
import com.melnoto.util.CycleViewPager;
import com.melnoto.util.ImageUtil;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.MyListView;
import com.melnoto.util.SharePopup;
import com.melnoto.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class CommodityFragment extends BaseTitleFragment implements
		CountdownView.OnCountdownListener {
	/**
	 * Inflated on the first onCreateView and kept, so a recreated view reuses the same layout and
	 * loaded data instead of inflating and requesting again.
	 */
	private View rootView;

	private TextView winTimeText; // 中奖时间
	private TextView winPeriodText; // 中奖期间
	private TextView winNperText; // 中奖用户期号
	private TextView winUidText; // 中奖用户ID
	private TextView winAddressText; // 中奖用户IP
	private TextView winUsernameText; // 中奖姓名
	private TextView commNumberText; // 幸运号码
	private TextView commodityTimeText; // 商品时间

	private ImageView portraitImage; // 用户头像
	private ImageView arrowImage; // 参与记录箭头图

	/**
	 * detailListener shows exactly one of commodityOneLayout, commodityTwoLayout and
	 * threeAbroadLayout: the first for state "1", the second for "2", the third for "3".
	 */
	private RelativeLayout commodityTwoLayout, commodityOneLayout; // 揭晓中 / 进行中商品布局
	private RelativeLayout threeAbroadLayout; // 已开奖商品布局
	/**
	 * One of noLoginLayout, noPeriodLayout and joinRootLayout is visible at a time. onCreateView
	 * picks by session, onActivityResult swaps login for no-period after a successful login, and
	 * detailListener shows joinRootLayout when the user holds codes.
	 */
	private RelativeLayout noLoginLayout; // 未登录点击跳转登录按钮
	private RelativeLayout noPeriodLayout; // 未参与商品提示
	private RelativeLayout returnLayout; // 返回按钮
	private RelativeLayout shareAllLayout; // 头部分享按钮
	private RelativeLayout detailShareLayout; // 晒单分享
	private RelativeLayout detailAnnLayout; // 商品公告
	private RelativeLayout detailPicLayout; // 图文详情
	private RelativeLayout joinRootLayout; // 参与按钮根布局
	private RelativeLayout recordsToggleLayout; // 展开参与记录按钮

	/**
	 * Tapping it calls loadMore. detailListener makes it visible on each successful reply, and
	 * moreListener hides it when a page comes back empty.
	 */
	private LinearLayout loadLayout;
	/**
	 * Expanded and collapsed by recordsToggleLayout. Its visibility also gates the
	 * scroll-to-bottom loading in detailListener.
	 */
	private LinearLayout recordsLayout;
	private LinearLayout joinLayout; // 购买模块
	private LinearLayout gotoLayout; // 立即前往
	private LinearLayout numLayout; // 商品号码
	private LinearLayout joinInfoLayout; // 参与商品记录根布

	/**
	 * Sits inside detailScrollView and receives a fresh CommodityDetailAdapter on each successful
	 * detail reply.
	 */
	private MyListView listView;

	private TextView commNameText;
	private TextView commNoText;
	private TextView surplusText; // 商品剩余
	private TextView fromTimeText;
	private TextView twoNoText; // 第二个商品期号
	private TextView youJoinText; // 商品你参与的期号
	private TextView totalText; // 商品总需
	private TextView numOneText; // 商品号码一
	private TextView numTwoText; // 商品号码二
	private TextView numThreeText; // 商品号码三
	private TextView numFourText; // 商品号码四
	private TextView numFiveText; // 商品号码五
	private TextView numSixText; // 商品号码6
	private TextView numMoreText; // 点击查看更多
	private TextView footText; // 底部

	/**
	 * Filled only in state "1": max is sum_times and progress is participant_num.
	 */
	private ProgressBar progressBar;

	/**
	 * Its bottom-reached listener is set again on every successful detail reply and drives
	 * automatic record paging.
	 */
	private BottomScrollView detailScrollView; // 商品详情scrollview 滑动到底部
	// 加载更多使用
	private CountdownView countdownView; // 倒计时

	private Button calculationButton;
	private Button balanceButton; // 余额参与按钮
	private Button joinButton; // 立即参加
	private Button immediatelyButton; // 立即前往
	private Button winCalculationButton; // 中奖专用计算公益详情按钮

	private CycleViewPager cycleViewPager;

	private final int initialIndex = 0;
	/**
	 * Copied from code_list_num of the current state's model. The joined numbers are filled only
	 * when it is above zero.
	 */
	private int yourJoinCount;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Rebuilt by initBanner from imagePaths. The share handler reads the URL of its last element,
	 * so it must be filled before sharing.
	 */
	private List<ImageBean> imageBeans = new ArrayList<ImageBean>();
	/**
	 * Parsed from code_list. Each entry's num must be a numeric string, since Integer.valueOf
	 * throws NumberFormatException on anything else.
	 */
	private List<CategoryInfo> joinedCodes = new ArrayList<CategoryInfo>();
	/**
	 * winnerDetail, goodsDetail and openedDetail are each replaced only when a reply carries their
	 * state, so the other two keep earlier values. showBalancePopup reads goodsDetail whatever the
	 * state.
	 */
	private ProductSummary winnerDetail = new ProductSummary();
	private ProductDetail goodsDetail = new ProductDetail(); // 商品详情使用
	private ProductBrief openedDetail = new ProductBrief();
	/**
	 * Replaced on each detail reply and handed to the new adapter. moreListener appends later
	 * pages to it and then notifies the adapter.
	 */
	private List<WinnerInfo> itemList = new ArrayList<WinnerInfo>(); // 参与商品记录使用
	/**
	 * Each map carries the banner URL under "img_path". Set by whichever state branch ran and
	 * consumed by initBanner.
	 */
	private List<Map<String, String>> imagePaths = new ArrayList<Map<String, String>>(); // 轮播图片集合

	/**
	 * Set only by detailListener on a "200" response: "1" in progress, "2" being revealed, "3"
	 * drawn. The share, detail, announcement and show-off handlers branch on it; until that
	 * response has arrived it is empty and matches no state.
	 */
	private String commodityType = ""; // 商品状态
	/**
	 * Read from the "commodity_id" argument in onCreate. It is sent with every detail and paging
	 * request and appended to the share and calculation URLs.
	 */
	private String nper_id;
	/**
	 * Read in onCreateView just before loadDetail. An empty value makes loadDetail and loadMore
	 * leave out the "uid" parameter.
	 */
	private String userSid;
	/**
	 * Tracks whether recordsLayout is open, so the toggle knows which way to flip the arrow and
	 * visibility.
	 */
	private boolean recordsExpanded = false; // 展开参与记录

	/**
	 * Remaining milliseconds, including the slack added in detailListener. handler lowers it by
	 * 1000 per tick.
	 */
	private int countdownMillis; // 倒计时毫秒数
	private int pageCount = 1;
	/**
	 * Page 1 comes with loadDetail. loadMore increments before sending, so its first call asks for
	 * page 2.
	 */
	private int page = 1; // 默认第一页 也是用在加载更多
	private int index = 0;

	/**
	 * Recreated per detail reply, so a reload after the countdown replaces the records instead of
	 * adding to them.
	 */
	private CommodityDetailAdapter adapter; // 商品记录适配器

	/**
	 * Recreated on every join or balance tap. Its callback can finish the host activity.
	 */
	private CartPopup balancePopup; // 余额支付popup
	private SharePopup sharePopup; // 分享popup弹窗

	/**
	 * Set by the scroll listener before loadMore and cleared by moreListener on any reply. The tap
	 * path through loadLayout does not set it.
	 */
	private boolean loadingMore = false; // 正在加载标记

	/**
	 * Takes the period id from the arguments. Without arguments nper_id stays null and is sent
	 * that way with the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			nper_id = bundle.getString("commodity_id");
		}
	}

	/**
	 * Inflation, view binding, image loader setup and the first request happen only while rootView
	 * is null. Later calls return the cached view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.commodity_detail_fragment,
					container, false);
			init();
			initImageLoader(); // 图片加载
			// sessionId comes from the base class, and an empty value means no login. Either way
			// the join area stays hidden until detailListener finds joined codes.
			if (sessionId.equals("") || sessionId == null) {
				noLoginLayout.setVisibility(View.VISIBLE); // 未登录
				noPeriodLayout.setVisibility(View.GONE);
				joinRootLayout.setVisibility(View.GONE);
			} else {
				noLoginLayout.setVisibility(View.GONE);
				joinRootLayout.setVisibility(View.GONE);
				noPeriodLayout.setVisibility(View.VISIBLE);
			}
			// Must be read before loadDetail, which tests it to decide whether to send "uid".
			userSid = AppPrefs.getInstance(getActivity()).getUserSid();
			loadDetail();
		}
		// A view can have only one parent, and the container adds the returned view again. The
		// cached view is therefore detached from its previous parent first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Binds every view field and routes each clickable view to clickListener. Must run after
	 * rootView is inflated and before any listener reads these fields.
	 */
	public void init() {
		winTimeText = (TextView) rootView.findViewById(R.id.tv_win_time);
		winPeriodText = (TextView) rootView.findViewById(R.id.tv_win_period);
		winNperText = (TextView) rootView
				.findViewById(R.id.tv_win_user_nperid);
		winUidText = (TextView) rootView.findViewById(R.id.tv_win_uiser_id);
		winAddressText = (TextView) rootView.findViewById(R.id.tv_win_address);
		winUsernameText = (TextView) rootView
				.findViewById(R.id.tv_win_username);
		commNumberText = (TextView) rootView
				.findViewById(R.id.tv_commdity_number);
		commodityTimeText = (TextView) rootView
				.findViewById(R.id.tv_commodity_time);
		winCalculationButton = (Button) rootView
				.findViewById(R.id.btn_commodity_win_calculation); // 中奖专用计算公益详情按钮
		listView = (MyListView) rootView.findViewById(R.id.mlv_commodity_lsit);
		detailScrollView = (BottomScrollView) rootView
				.findViewById(R.id.sv_commodity_dateil);
		noPeriodLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_no_period);
		noLoginLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_no_login);
		commNameText = (TextView) rootView.findViewById(R.id.tv_comm_name);
		commNoText = (TextView) rootView.findViewById(R.id.tv_comm_no);
		totalText = (TextView) rootView.findViewById(R.id.comm_detail_total);
		fromTimeText = (TextView) rootView
				.findViewById(R.id.tv_commodity_from_time);
		surplusText = (TextView) rootView
				.findViewById(R.id.tv_commodityassengers);
		twoNoText = (TextView) rootView.findViewById(R.id.tv_comm_two_no);
		countdownView = (CountdownView) rootView
				.findViewById(R.id.cv_commodity_countdown);
		calculationButton = (Button) rootView
				.findViewById(R.id.btn_commodity_calculation);
		balanceButton = (Button) rootView
				.findViewById(R.id.btn_commodity_detail_balance);
		joinButton = (Button) rootView
				.findViewById(R.id.btn_commodity_detail_jion);
		immediatelyButton = (Button) rootView.findViewById(R.id.btn_immediately);
		returnLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_return);
		portraitImage = (ImageView) rootView
				.findViewById(R.id.iv_commodity_portrait);
		arrowImage = (ImageView) rootView.findViewById(R.id.iv_com_arrow);
		shareAllLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_share_all);
		progressBar = (ProgressBar)rootView.findViewById(R.id.pb_commoditydate_progressbar);
		numLayout = (LinearLayout) rootView.findViewById(R.id.ll_com_num);
		joinInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_com_join);
		joinRootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_commodity_join);
		youJoinText = (TextView) rootView.findViewById(R.id.tv_com_you_join);
		numOneText = (TextView) rootView.findViewById(R.id.tc_com_numone);
		numTwoText = (TextView) rootView.findViewById(R.id.tc_com_numtwo);
		numThreeText = (TextView) rootView.findViewById(R.id.tc_com_numthree);
		numFourText = (TextView) rootView.findViewById(R.id.tc_com_numfour);
		numFiveText = (TextView) rootView.findViewById(R.id.tc_com_numfive);
		numSixText = (TextView) rootView.findViewById(R.id.tc_com_numsix);
		numMoreText = (TextView) rootView.findViewById(R.id.tc_com_nummore);
		footText = (TextView) rootView.findViewById(R.id.footview_text);
		joinLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_commodity_jion);
		gotoLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_commodity_goto);
		recordsLayout = (LinearLayout) rootView.findViewById(R.id.ll_comm_times);
		recordsToggleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_comm_recrods);
		threeAbroadLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_three_abroad);
		commodityTwoLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_two);
		commodityOneLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_commodity_one);
		detailShareLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_com_detail_share);
		detailAnnLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_com_detail_ann);
		detailPicLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_com_detail_pic);
		loadLayout = (LinearLayout) rootView.findViewById(R.id.ll_lndiana_load);
		calculationButton.setOnClickListener(clickListener);
		joinButton.setOnClickListener(clickListener);
		balanceButton.setOnClickListener(clickListener);
		returnLayout.setOnClickListener(clickListener);
		detailAnnLayout.setOnClickListener(clickListener);
		detailShareLayout.setOnClickListener(clickListener);
		detailPicLayout.setOnClickListener(clickListener);
		immediatelyButton.setOnClickListener(clickListener);
		winCalculationButton.setOnClickListener(clickListener);
		noLoginLayout.setOnClickListener(clickListener);
		recordsToggleLayout.setOnClickListener(clickListener);
		numMoreText.setOnClickListener(clickListener);
		loadLayout.setOnClickListener(clickListener);
		shareAllLayout.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id. Taps whose state checks match no case fall
			// through without effect.
			switch (v.getId()) {
			case R.id.rl_commodity_return: // 返回
				getActivity().onBackPressed();
				break;
			case R.id.rl_share_all: // 顶部分享
				// Each state shares its own model's name together with a period URL built from
				// nper_id and the last banner bean's URL. While commodityType is still empty, no
				// popup opens.
				if (commodityType.equals("1")) { // 进行中
					showSharePopup(goodsDetail.name,
							"http://m.shop.example/index.php/mobile/goods/goods_detail/nper_id/"
									+ nper_id, imageBeans.get(imageBeans.size() - 1)
							.getUrl());
				} else if (commodityType.equals("2")) { // 揭晓中
					showSharePopup(openedDetail.name,
							"http://m.shop.example/index.php/mobile/goods/goods_detail/nper_id/"
									+ nper_id, imageBeans
									.get(imageBeans.size() - 1).getUrl());
				} else if (commodityType.equals("3")) { // 已开奖
					showSharePopup(winnerDetail.name,
							"http://m.shop.example/index.php/mobile/goods/goods_detail/nper_id/"
									+ nper_id, imageBeans
									.get(imageBeans.size() - 1).getUrl());
				}
				break;
			// Both calculation buttons open the same page: the stored calculation prefix followed
			// by nper_id.
			case R.id.btn_commodity_calculation:
				// 打开webView 显示计算详情
				openWebPage(
						getResources().getString(
								R.string.commodity_detail_calculation),
						AppPrefs.getInstance(getActivity())
								.getCalculationDetails() + nper_id);
				break;
			case R.id.btn_commodity_win_calculation:
				// 打开webView 显示中奖计算详情
				openWebPage(
						getResources().getString(
								R.string.commodity_detail_calculation),
						AppPrefs.getInstance(getActivity())
								.getCalculationDetails() + nper_id);
				break;
			case R.id.rl_commodity_no_login: // 前提未登录
				/* 点击跳转登录界面 登录成功后自动显示参与按钮 */
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Request code 0 is the one onActivityResult checks for the login result.
				startActivityForResult(intent, 0);
				break;
			case R.id.tc_com_nummore: // 点击查看更多
				/**
				 * 点击查看更多 把nper_id 传递过去
				 */
				Intent intent_more = new Intent(getActivity(),
						LndianaDetailActivity.class);
				Bundle bundle = new Bundle();
				// Type "0" with an empty "uid" is what this screen hands the records activity
				// together with the period id.
				bundle.putString("type", "0");
				bundle.putString("nper_id", nper_id);
				bundle.putString("uid", "");
				intent_more.putExtras(bundle);
				startActivity(intent_more);
				break;

			case R.id.rl_com_detail_pic: // 图文详情

				// The id appended differs by state: "1" uses goodsDetail.good_id, "2"
				// openedDetail.good_id and "3" winnerDetail.good_id. The announcement and show-off
				// cases use the same fields.
				if (commodityType.equals("1")) { // 进行中
					openWebPage(getResources().getString(
							R.string.commodity_detail_pic),
							AppPrefs.getInstance(getActivity())
									.getGraphicDetails()
									+ goodsDetail.good_id);
				} else if (commodityType.equals("2")) { // 揭晓中
					openWebPage(getResources().getString(
							R.string.commodity_detail_pic),
							AppPrefs.getInstance(getActivity())
									.getGraphicDetails() + openedDetail.good_id);
				} else if (commodityType.equals("3")) { // 已开奖
					openWebPage(getResources().getString(
							R.string.commodity_detail_pic),
							AppPrefs.getInstance(getActivity())
									.getGraphicDetails()
									+ winnerDetail.good_id);
				}
				break;
			case R.id.rl_com_detail_ann: // 商品公告
				if (commodityType.equals("1")) { // 进行中
					openAnnounce(goodsDetail.good_id);
				} else if (commodityType.equals("2")) { // 揭晓中
					openAnnounce(openedDetail.good_id);
				} else if (commodityType.equals("3")) { // 已开奖
					openAnnounce(winnerDetail.good_id);
				}
				break;
			case R.id.rl_com_detail_share: // 晒单分享
				// The activity starts even when commodityType is empty. In that case the "share"
				// extra is simply absent.
				Intent intent_results = new Intent(getActivity(),
						SunSharingActivity.class);
				Bundle shareBundle = new Bundle();
				shareBundle.putString("type", "4");
				if (commodityType.equals("1")) { // 进行中
					shareBundle.putString("share", goodsDetail.good_id);
				} else if (commodityType.equals("2")) { // 揭晓中
					shareBundle.putString("share", openedDetail.good_id);
				} else if (commodityType.equals("3")) { // 已开奖
					shareBundle.putString("share", winnerDetail.good_id);
				}
				intent_results.putExtras(shareBundle);
				startActivity(intent_results);
				break;
			case R.id.rl_comm_recrods: // 展开参与记录
				// Collapsing also stops scroll-triggered paging, since the scroll listener
				// requires recordsLayout to be visible.
				if (!recordsExpanded) {
					recordsLayout.setVisibility(View.VISIBLE);
					arrowImage.setBackgroundResource(R.drawable.up_arrow);
					recordsExpanded = true;
				} else {
					arrowImage.setBackgroundResource(R.drawable.lower_arrow);
					recordsLayout.setVisibility(View.GONE);
					recordsExpanded = false;
				}
				break;
			case R.id.btn_commodity_detail_balance: // 立即参与
				// The balance button passes "2" and the join button passes "1". CartPopup's
				// callback finishes the activity only for "2".
				showBalancePopup("2");

				break;
			case R.id.btn_commodity_detail_jion: // 按钮参与
				showBalancePopup("1");
				break;
			case R.id.btn_immediately: // 立即前往
				// The go-now bar is visible only in states "2" and "3". The lookup uses that
				// state's good_id, and nextListener opens the period it returns.
				if (commodityType.equals("2")) {
					loadNextNper(openedDetail.good_id);
				} else if (commodityType.equals("3")) {
					loadNextNper(winnerDetail.good_id);
				}

				break;
			case R.id.ll_lndiana_load:
				// This tap path calls loadMore without checking or setting loadingMore.
				loadMore();
				break;
			}
		}
	};

	/**
	 * 商品详情请求回调
	 */
	public Response.Listener<String> detailListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Dismissing first means the progress dialog closes on every reply, whatever code it
			// carries.
			dismissProgress();
			Logger.logError("商品详情：" + response);
			String code = JsonParser.getCode(response);
			// Code "200" binds the page, "127" shows the message and leaves, and any other code
			// only closes the progress dialog.
			if (code.equals("200")) {
				// The status string decides which parser, models and layouts are used below.
				commodityType = JsonParser.getInfoStatus(response); // 返回此商品正在进行中,已开奖,刚刚揭晓

				if (commodityType.equals("3")) { // 已开奖
					// Drawn state: winner data, records, banner images and joined codes all come
					// from one parsed ProductSummary.
					winnerDetail = JsonParser.parseLuckNperInfo(response);
					itemList = JsonParser.parseUserList(winnerDetail.participant_record);
					adapter = new CommodityDetailAdapter(itemList, getActivity(),
							listener);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					imagePaths = JsonParser
							.parseBannerImages(winnerDetail.img_path);
					yourJoinCount = winnerDetail.code_list_num; // 查看是否有参与该商品
					// With zero codes, the placeholders chosen in onCreateView stay as they are.
					if (yourJoinCount > 0) {
						Logger.logError(winnerDetail.code_list);
						youJoinText.setText(getActivity().getString(
								R.string.commodity_detail_period_your, yourJoinCount+""));
						joinedCodes = JsonParser
								.parseCodeStringList(winnerDetail.code_list);
						joinRootLayout.setVisibility(View.VISIBLE);
						noLoginLayout.setVisibility(View.GONE);
						noPeriodLayout.setVisibility(View.GONE);
						// Six fixed slots hold the user's numbers. The number row is made visible
						// only from three numbers up, and more than six also shows the "see more"
						// link. Each shown value is the parsed num plus Constants.luckNumBase.
						int size = joinedCodes.size();
						if (size == 1) { // 参与了1个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
						} else if (size == 2) { // 参与了2个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
						} else if (size == 3) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
						} else if (size == 4) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
						} else if (size == 5) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
						} else if (size == 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));

						} else if (size > 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));
							numMoreText.setVisibility(View.VISIBLE);
						}
					}
					commNameText.setText(winnerDetail.name);

					// A non-empty avatar URL loads through Volley's ImageLoader, with the same
					// drawable shown while loading and on error. An empty one gets a fixed
					// drawable instead.
					String headUrl = winnerDetail.user_face; // 头像地址
					if (!headUrl.equals("")) { // 有头像 加载头像
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								portraitImage, R.drawable.shiwan,
								R.drawable.shiwan);
						ImageLoader imageLoader = RequestManager.getInstance()
								.getImageLoader();
						imageLoader.get(headUrl, listener);
					} else { // 没有头像 设置固定为
						portraitImage.setBackgroundResource(R.drawable.watch);
					}
					// 计算开奖时间
					TimeFormatter timeFormatter = new TimeFormatter();
					// endTime must be a numeric string, because Integer.valueOf parses it before
					// formatting.
					winTimeText.setText(""
							+ getActivity().getString(
									R.string.commodity_win_time,
									timeFormatter.formatTime(Integer
											.valueOf(winnerDetail.endTime))));
					winPeriodText.setText(getActivity().getString(
							R.string.commodity_win_period, winnerDetail.luck_join_num));
					// The period shown is the raw id plus Constants.nperBase.
					winNperText.setText(getActivity().getString(
							R.string.commodity_win_no,
							""
									+ (Constants.nperBase + Integer
											.valueOf(winnerDetail.nper_id))));
					winUidText.setText(getActivity().getString(
							R.string.commodity_win_id, winnerDetail.luck_uid));
					Logger.logError("获奖用户IP: " + winnerDetail.reg_ip);
					winAddressText.setText(getActivity().getString(
							R.string.commodity_win_address, winnerDetail.reg_ip));
					winUsernameText.setText(getActivity().getString(
							R.string.commodity_win_name, winnerDetail.winnerName));
					// The winning number uses the same offset as the user's own codes, so the two
					// can be compared directly on screen.
					commNumberText.setText(""
							+ (Constants.luckNumBase + Integer
									.valueOf(winnerDetail.luck_num)));
					// nper_create_time must be a numeric string, since Long.valueOf throws
					// NumberFormatException otherwise. The same value feeds both the start text
					// and the formatted date.
					fromTimeText
							.setText(getActivity()
									.getString(
											R.string.commodity_detail_from_time,
											timeFormatter
													.formatStartTime(Long
															.valueOf(winnerDetail.nper_create_time))));
					commodityTimeText
							.setText(timeFormatter
									.formatDateTime(Long
											.valueOf(winnerDetail.nper_create_time)));
					// Drawn state hides the buying bar and shows the go-now bar.
					joinLayout.setVisibility(View.GONE);
					gotoLayout.setVisibility(View.VISIBLE);
					commodityOneLayout.setVisibility(View.GONE);
					commodityTwoLayout.setVisibility(View.GONE);
					threeAbroadLayout.setVisibility(View.VISIBLE);
				} else if (commodityType.equals("2")) { // 刚刚揭晓
					// Revealing state parses into ProductBrief. Unlike the other branches, the
					// adapter is built here before the codes but attached to the list only
					// afterwards.
					openedDetail = JsonParser.parseOpenedNperInfo(response);
					itemList = JsonParser.parseUserList(openedDetail.participant_record);
					imagePaths = JsonParser
							.parseBannerImages(openedDetail.img_path);
					adapter = new CommodityDetailAdapter(itemList, getActivity(),
							listener);
					yourJoinCount = openedDetail.code_list_num;
					if (yourJoinCount > 0) {
						youJoinText.setText(getString(
								R.string.commodity_detail_period_your, yourJoinCount+""));
						joinedCodes = JsonParser
								.parseCodeStringList(openedDetail.code_list);
						joinRootLayout.setVisibility(View.VISIBLE);
						noLoginLayout.setVisibility(View.GONE);
						noPeriodLayout.setVisibility(View.GONE);
						int size = joinedCodes.size();
						if (size == 1) { // 参与了1个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
						} else if (size == 2) { // 参与了2个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
						} else if (size == 3) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
						} else if (size == 4) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
						} else if (size == 5) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
						} else if (size == 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));

						} else if (size > 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));
							numMoreText.setVisibility(View.VISIBLE);
						}
					}
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// 计算开奖时间
					twoNoText
							.setText(getActivity().getString(
									R.string.newest_no,
									""
											+ (Constants.nperBase + Integer
													.valueOf(openedDetail.nper_id))));
					Logger.logError("  " + openedDetail.countdown);
					// countdown is in seconds. The int product overflows above about 2147483
					// seconds.
					countdownView.start(openedDetail.countdown * 1000);
					// 10 s of slack is added past the visible countdown before the page reloads.
					// For example countdown 5 gives 5000 ms shown and 15000 ms tracked.
					countdownMillis = (openedDetail.countdown * 1000) + 10000; // 获取倒计时毫秒数
					// True whenever countdown is zero or more. The first tick is queued one
					// second later.
					if (countdownMillis >= 10000) { // 开始倒计时
						// What 1 is the only message handler acts on. The tick chain repeats until
						// countdownMillis runs out.
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000);
					}

					TimeFormatter timeFormatter = new TimeFormatter();
					fromTimeText.setText(getActivity().getString(
							R.string.commodity_detail_from_time,
							timeFormatter.formatStartTime(Long
									.valueOf(openedDetail.nper_create_time))));
					commodityTimeText.setText(timeFormatter
							.formatDateTime(Long.valueOf(openedDetail.nper_create_time)));
					commNameText.setText(openedDetail.name);
					// Revealing state shows the go-now bar and the second layout.
					gotoLayout.setVisibility(View.VISIBLE);
					joinLayout.setVisibility(View.GONE);
					commodityOneLayout.setVisibility(View.GONE);
					commodityTwoLayout.setVisibility(View.VISIBLE);
					threeAbroadLayout.setVisibility(View.GONE);
				} else if (commodityType.equals("1")) { // 进行中
					// In-progress state parses into ProductDetail, which showBalancePopup later
					// reads.
					goodsDetail = JsonParser.parseNperInfo(response);
					itemList = JsonParser.parseUserList(goodsDetail.participant_record);
					imagePaths = JsonParser.parseBannerImages(goodsDetail.img_path);
					adapter = new CommodityDetailAdapter(itemList, getActivity(), listener);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					yourJoinCount = goodsDetail.code_list_num;

					if (yourJoinCount > 0) {
						youJoinText
								.setText(getActivity().getString(
										R.string.commodity_detail_period_your,
										yourJoinCount+""));
						joinedCodes = JsonParser.parseCodeStringList(goodsDetail.code_list);
						joinRootLayout.setVisibility(View.VISIBLE);
						noLoginLayout.setVisibility(View.GONE);
						noPeriodLayout.setVisibility(View.GONE);

						int size = joinedCodes.size();

						if (size == 1) { // 参与了1个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
						} else if (size == 2) { // 参与了2个
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
						} else if (size == 3) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
						} else if (size == 4) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
						} else if (size == 5) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
						} else if (size == 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));

						} else if (size > 6) {
							numLayout.setVisibility(View.VISIBLE); // 显示商品号码
							numOneText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(0).num) + Constants.luckNumBase));
							numTwoText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(1).num) + Constants.luckNumBase));
							numThreeText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(2).num) + Constants.luckNumBase));
							numFourText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(3).num) + Constants.luckNumBase));
							numFiveText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(4).num) + Constants.luckNumBase));
							numSixText
									.setText(""
											+ (Integer.valueOf(joinedCodes.get(5).num) + Constants.luckNumBase));
							numMoreText.setVisibility(View.VISIBLE);
						}

					}
					commNameText.setText(goodsDetail.name);
					// The period label adds Constants.nperBase to the raw nper_id, as the other
					// states do.
					commNoText.setText(getActivity()
							.getString(
									R.string.newest_no,
									""
											+ (Constants.nperBase + Integer
													.valueOf(goodsDetail.nper_id))));
					totalText.setText(getActivity().getString(
							R.string.commodity_total_assengers,
							goodsDetail.sum_times));
					// Remaining = total needed minus taken; for example sum_times "100" and
					// participant_num "40" give surplus 60 and the progress bar at 40 of 100.
					int surplus = Integer.valueOf(goodsDetail.sum_times)
							- Integer.valueOf(goodsDetail.participant_num);
					int progress = Integer.valueOf(goodsDetail.participant_num);
					int max = Integer.valueOf(goodsDetail.sum_times);
					surplusText.setText(getActivity().getString(
							R.string.product_surplus_assengers, surplus + ""));
					TimeFormatter timeFormatter = new TimeFormatter();
					fromTimeText
							.setText(getActivity()
									.getString(
											R.string.commodity_detail_from_time,
											timeFormatter.formatStartTime(Long
													.valueOf(goodsDetail.nper_create_time))));
					commodityTimeText.setText(timeFormatter
							.formatDateTime(Long
									.valueOf(goodsDetail.nper_create_time)));
					// Max is set before progress because ProgressBar clamps progress to the
					// current max, which would otherwise cut a value above the old max.
					progressBar.setMax(max);
					progressBar.setProgress(progress);
					// deposer_type picks between two balance button labels. Any other value keeps
					// the button's previous text.
					if (goodsDetail.deposer_type.equals("2")) {
						balanceButton
								.setText(getActivity()
										.getResources()
										.getString(
												R.string.commodity_detail_ten_balance));
					} else if(goodsDetail.deposer_type.equals("1")) {
						balanceButton
								.setText(getActivity()
										.getResources()
										.getString(
												R.string.commodity_detail_one_balance));
					}
					// In-progress state shows the buying bar and the first layout.
					joinLayout.setVisibility(View.VISIBLE);
					gotoLayout.setVisibility(View.GONE);
					commodityOneLayout.setVisibility(View.VISIBLE);
					commodityTwoLayout.setVisibility(View.GONE);
					threeAbroadLayout.setVisibility(View.GONE);
				}
			// Installed on each successful reply, replacing the previous listener. A load starts
			// only when the records are expanded, the bottom is reached and no load is running.
			detailScrollView.setOnScrollToBottomListener(new BottomScrollView.OnScrollToBottomListener() {
				@Override
				public void onScrollToBottom(boolean state) {
					/**
					 * 参与记录已展开、已滑到底部且不在加载中时加载更多
					 */
					if (recordsLayout.getVisibility() == View.VISIBLE
							&& state && !loadingMore) {
						loadingMore = true;
						footText.setText(getResources().getText(
								R.string.general_load));
						loadMore();
					}
				}
			});
			// Shown again after every reload, even if an earlier empty page had hidden it.
			loadLayout.setVisibility(View.VISIBLE);
			// Runs after the state branches. If no branch matched, imagePaths keeps its previous
			// value and the banner is rebuilt from that.
			initBanner();
			} else if (code.equals("127")) { // 提示后返回
				// Code "127" shows the server message and then leaves the screen through the back
				// action.
				showMsg(JsonParser.getMessage(response));
				getActivity().onBackPressed();
			}
		}
	};

	/**
	 * 打开WebView
	 * 
	 * @param webtitle
	 *            标题
	 * @param weburl
	 *            路径
	 */
	public void openWebPage(String webtitle, String weburl) {
		// The title and URL travel to WebActivity as one serializable WebInfo under the "webinfo"
		// key.
		WebInfo webInfo = new WebInfo();
		webInfo.webtitle = webtitle;
		webInfo.weburl = weburl;
		Intent intent = new Intent(getActivity(), WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("webinfo", webInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 跳转至商品公告界面
	 */
	public void openAnnounce(String goodsId) {
		// Passes the product id under "good_id" to the announcement screen.
		Intent intent = new Intent(getActivity(), ToAnnounceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("good_id", goodsId); // 商品ID;
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 登录界面返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the login tap. On RESULT_OK the login prompt gives way to the
		// no-period placeholder. The detail is not requested again here, and userSid keeps the
		// value read in onCreateView.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			noLoginLayout.setVisibility(View.GONE);
			noPeriodLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示余额弹出框
	 * 
	 * @param type
	 *            1-购买，2-余额
	 */
	public void showBalancePopup(String type) {
		// Remaining places come from goodsDetail: sum_times "50" with participant_num "48" gives a
		// surplus of 2. The popup is anchored to R.id.ll_commodity_detail, so the host activity's
		// layout must contain that id.
		int surplus = Integer.valueOf(goodsDetail.sum_times)
				- Integer.valueOf(goodsDetail.participant_num);
		balancePopup = new CartPopup(getActivity(), type, surplus,
				goodsDetail);
		balancePopup.showAtLocation((View) getActivity().findViewById(R.id.ll_commodity_detail),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		balancePopup.setListener(new CartPopup.CartListener() {
			@Override
			public void onCartAdded(String type) {
				// Only the type "2" callback returns RESULT_OK and closes the host activity.
				if (type.equals("2")) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * 分享弹出框
	 * 
	 * @param title
	 *            标题
	 * @param url
	 *            连接
	 * @param imageUrl
	 *            图片
	 */
	public void showSharePopup(String title, String url, String imageUrl) {
		// A new popup is built per call and anchored at the bottom centre of the same activity
		// view as the balance popup.
		sharePopup = new SharePopup(getActivity(), title, url, imageUrl);
		sharePopup.showAtLocation(
				(View) getActivity().findViewById(R.id.ll_commodity_detail),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 商品详情请求
	 */
	public void loadDetail() {
		// The progress dialog shown here is dismissed in detailListener. "uid" is sent only when
		// userSid is non-empty, so userSid must be set before this runs.
		showProgress(getResources().getString(R.string.general_load), true);
		Map<String, String> params = new HashMap<String, String>();
		// Reuses the same request shape each time, so the countdown reload and the first load go
		// through the same listener.
		params.put("nper_id", nper_id);
		if (!userSid.equals("")) {
			params.put("uid", AppPrefs.getInstance(getActivity()).getUserId());
		}
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/goodsDetail", detailListener, errorListener,
				params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 获取更多参与记录
	 */
	public Response.Listener<String> moreListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// loadingMore is cleared before the code check, so scroll paging is allowed again
			// after any reply.
			Logger.logError("商品信息：" + response);
			loadingMore = false; // 请求加载完毕
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {

				List<WinnerInfo> list = JsonParser.parseUserList(JsonParser
						.getParticipantRecord(response));
				// An empty page hides the load-more target. A non-empty page is appended to
				// itemList and shown through the existing adapter.
				if (list.size() == 0) {
					Logger.logError("数据为零");
					loadLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					itemList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Non-200 replies only show the server message. page keeps its increased value.
				showMsg(JsonParser.getMessage(response));
			}
		}
	};

	/**
	 * 加载更多参与记录
	 */
	public void loadMore() {
		// Incremented before the request, so consecutive calls ask for pages 2, 3 and so on.
		page += 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("nper_id", nper_id);
		params.put("page", page + "");
		if (!userSid.equals("")) {
			params.put("uid", AppPrefs.getInstance(getActivity()).getUserId());
		}
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/AjaxGoodsDetail", moreListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 获取下一期商品
	 */
	public Response.Listener<String> nextListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// On "200" the returned period id is passed under "commodity_id", the key onCreate
			// reads, so the next screen can load it the same way.
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {
				String commodityId = JsonParser.getNperId(response); // 下一期商品ID
				Intent intent = new Intent(getActivity(), NextCommodityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("commodity_id", commodityId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showMsg(JsonParser.getMessage(response));
			}
		}
	};

	/**
	 * 获取下一期商品ID
	 */
	public void loadNextNper(String goods_id) {
		// Sends only "goods_id", with no user id, to look up the next period.
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/nextNper", nextListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 初始化轮播图片
	 */
	private void initBanner() {
		// The pager is a child fragment found in this fragment's layout. imagePaths must hold at
		// least one entry, since the first and last beans are read below.
		cycleViewPager = (CycleViewPager) getChildFragmentManager()
				.findFragmentById(R.id.f_commod_detail_fragment);
		// Each map must carry "img_path"; otherwise the bean gets a null URL. Both lists are
		// cleared first, since a reload after the countdown calls this again.
		imageBeans.clear();
		imageViews.clear();
		for (Map<String, String> map : imagePaths) {
			ImageBean bean = new ImageBean();
			bean.setUrl(map.get("img_path"));
			imageBeans.add(bean);
		}
		/**
		 * 初始化轮播图片操作：将要分页显示的View装入集合中 1.将商品最后一张图放到第一个位置 2.将商品循环添加 3.将商品第一张图放到最后面
		 */
		imageViews.add(ImageUtil.createImageView(getActivity(),
				imageBeans.get(imageBeans.size() - 1).getUrl()));
		for (int i = 0; i < imageBeans.size(); i++) {
			imageViews.add(ImageUtil.createImageView(getActivity(),
					imageBeans.get(i).getUrl()));
		}
		imageViews.add(ImageUtil.createImageView(getActivity(), imageBeans
				.get(0).getUrl()));
		/**
		 * 将图片装载都cycleVPager中并设置滚动
		 */
		cycleViewPager.setAutoCycle(true); // 开启图片自动轮播
		// The view list carries the two extra wrap pages while the bean list carries only the real
		// ones. Both go to the pager together with pageListener and the mode string "2".
		cycleViewPager.setData(imageViews, imageBeans, pageListener, "2");
		cycleViewPager.setIndicatorVisible(false);
		cycleViewPager.start();

	}

	// 点击商品事件
	private CycleViewPager.OnPageClickListener pageListener = new CycleViewPager.OnPageClickListener() {
		@Override
		public void onPageClick(ImageBean imageBean, int position, View imageView) {
			if (cycleViewPager.isRunning()) {
			}
		}
	};

	/**
	 * handler 处理计时器
	 */
	Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs the fragment,
		// so ticks run on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// One tick equals 1000 ms. When the value reaches 0, loadDetail reads the new state.
				countdownMillis = countdownMillis - 1000; // 计算当前倒计时时间
				// With countdown 3, countdownMillis starts at 13000. Twelve ticks reschedule, and
				// the thirteenth reaches 0 and takes the reload branch.
				if (countdownMillis > 0) { // 一秒调用
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else if (isAdded()) { // 等待时间已过直接刷新界面
					loadDetail();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Finishing the CountdownView triggers nothing here. The reload is driven by handler instead.
	 */
	@Override
	public void onCountdownFinish(CountdownView countdownView) {
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		/** 图片的配置 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Configures the Universal Image Loader singleton with memory and disk caching, MD5-named
		// disk files and last-in-first-out task order, so the newest requests load first. It is
		// separate from the Volley ImageLoader used for the avatar.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(APP.context)
				.defaultDisplayImageOptions(options)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.build();
		// Runs on each first inflation of this fragment and uses the application context from APP
		// rather than the activity.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

	}
}
