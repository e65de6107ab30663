/*
 * Turns JSON text from server responses into model objects, lists, string maps and single strings,
 * and stores app configuration and payment parameters in shared state. Most responses carry their
 * payload under "info". getInfo pulls that text out, and other methods parse it again as an object
 * or array. Some go one level further through helpers such as getUserInfo, getWinRecord,
 * getDefaultAddress and getLogisticsInfo before reading fields. Every method is static and catches
 * its own JSON errors, printing the stack trace and returning whatever it had built so far.
 * applyConfig and parsePayParams are the only methods that store results in shared state: AppPrefs
 * and APP fields.
 */
package com.melnoto.util;

import android.widget.Toast;

import com.melnoto.APP;
import com.melnoto.model.AppInfo;
import com.melnoto.model.Address;
import com.melnoto.model.BannerItem;
import com.melnoto.model.CartSummary;
import com.melnoto.model.CategoryInfo;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.GoodsInfo;
import com.melnoto.model.ImageInfo;
import com.melnoto.model.ImageItem;
import com.melnoto.model.LinkInfo;
import com.melnoto.model.LotteryInfo;
import com.melnoto.model.LotteryItem;
import com.melnoto.model.LotteryPeriod;
import com.melnoto.model.NameInfo;
import com.melnoto.model.OrderInfo;
import com.melnoto.model.OrderItem;
import com.melnoto.model.OrderPayInfo;
import com.melnoto.model.PairInfo;
import com.melnoto.model.ProductBrief;
import com.melnoto.model.ProductDetail;
import com.melnoto.model.ProductSummary;
import com.melnoto.model.RegionInfo;
import com.melnoto.model.RunningItem;
import com.melnoto.model.ShareDetail;
import com.melnoto.model.ShareItem;
import com.melnoto.model.SignInfo;
import com.melnoto.model.UserAccount;
import com.melnoto.model.WinnerInfo;
import com.melnoto.model.WinningRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is cached between calls. Each method parses the full response text again, and nested
 * helpers such as getUserInfo or getWinRecord call getInfo again instead of reusing an earlier
 * result. Calling several getters on one response therefore parses it several times.
 */
public class JsonParser {

    /**
     * Reads the top-level "code" member, not one inside "info". getString coerces a numeric value
     * to text, so {"code":200} yields "200" and callers compare strings.
     */
    public static String getCode(String response) {
        String code = "";
        // The empty check returns "" without parsing or printing a stack trace. A null response is
        // not guarded: equals throws NullPointerException, and the JSONException handler below
        // does not catch it.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                code = jsonObject.getString("code");
            } catch (JSONException e) {
                // A malformed body or a missing "code" ends here. The initial "" is returned, so
                // callers cannot tell an absent code from an unreadable response.
                e.printStackTrace();
            }
        }
        return code;
    }

    // Stores the server-provided app configuration in the preferences.
    public static void applyConfig(String response) {
        // Every key read below is required. getString and getInt throw on the first absent key,
        // which jumps to the catch before any AppPrefs write, so the stored preferences are either
        // all replaced from this response or not touched at all.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String commonProblem = jsonObject.getString("common_problem");
                String serviceProvision = jsonObject.getString("service_provision");
                String userAgreement = jsonObject.getString("user_agreement");
                String calculationDetails = jsonObject.getString("calculation_details");
                String graphicDetails = jsonObject.getString("graphic_details");
                String goodsShareUrl = jsonObject.getString("goods_share_order");
                String about = jsonObject.getString("help_url");
                String wxAppk = jsonObject.getString("weichat_id");
                String wxApps = jsonObject.getString("weichat_key");
                String aliPayId = jsonObject.getString("alipay_appid");
                String aliPayAccount = jsonObject.getString("alipay_account");
                String qqAppId = jsonObject.getString("qq_id");
                // These two values go straight into APP fields while reading is still under way.
                // If a later key such as "w_pay_open" or "base_luck_num" is missing, APP already
                // holds the new URLs while the preferences keep their old values.
                APP.alipayNotifyUrl = jsonObject.getString("alipay_notify_url");
                APP.jumpThreeApi = jsonObject.getString("jump_three_api");
                String wxPayOpen = jsonObject.getString("w_pay_open");
                String aliPayOpen = jsonObject.getString("ali_pay_open");
                String qqLoginOpen = jsonObject.getString("qq_login_open");
                String wechatLoginOpen = jsonObject.getString("wechat_login_open");
                String sinaLoginOpen = jsonObject.getString("sina_login_open");
                String aibeiPayOpen = jsonObject.getString("aibei_pay_open");
                String appNewOpen = jsonObject.getString("app_new_open");
                // getInt accepts a JSON number or a numeric string such as "12". A value like
                // "abc" throws, and as with a missing key, no preference is saved.
                int nperId = jsonObject.getInt("base_issue_num");
                int winNum = jsonObject.getInt("base_luck_num");
                // The writes begin only after all reads have succeeded. Each line fetches the
                // AppPrefs instance again with APP.context rather than holding one reference.
                AppPrefs.getInstance(APP.context).setCommonProblem(commonProblem);
                AppPrefs.getInstance(APP.context).setServiceProvision(serviceProvision);
                AppPrefs.getInstance(APP.context).setUserAgreement(userAgreement);
                AppPrefs.getInstance(APP.context).setCalculationDetails(calculationDetails);
                AppPrefs.getInstance(APP.context).setGraphicDetails(graphicDetails);
                AppPrefs.getInstance(APP.context).setGoodsShareUrl(goodsShareUrl);
                AppPrefs.getInstance(APP.context).setAbout(about);
                AppPrefs.getInstance(APP.context).setWxAppk(wxAppk);
                AppPrefs.getInstance(APP.context).setWxApps(wxApps);
                AppPrefs.getInstance(APP.context).setAliPayaccount(aliPayAccount);
                AppPrefs.getInstance(APP.context).setAliPayid(aliPayId);
                AppPrefs.getInstance(APP.context).setQqAppid(qqAppId);
                // The integers from "base_issue_num" and "base_luck_num" are stored through
                // setNperId and setWinNum. The key names and setter names differ, so searching for
                // one will not find the other.
                AppPrefs.getInstance(APP.context).setNperId(nperId);
                AppPrefs.getInstance(APP.context).setWinNum(winNum);
                AppPrefs.getInstance(APP.context).setWxPayOpen(wxPayOpen);
                AppPrefs.getInstance(APP.context).setAliPayOpen(aliPayOpen);
                AppPrefs.getInstance(APP.context).setAibeiPayOpen(aibeiPayOpen);
                AppPrefs.getInstance(APP.context).setQqLoginOpen(qqLoginOpen);
                AppPrefs.getInstance(APP.context).setWechatLoginOpen(wechatLoginOpen);
                AppPrefs.getInstance(APP.context).setSinaLoginOpen(sinaLoginOpen);
                AppPrefs.getInstance(APP.context).setAppNewOpen(appNewOpen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guard and failure rules as getCode, reading the top-level "uid". An empty response
     * returns "" and a null one throws NullPointerException to the caller.
     */
    public static String getUid(String response) {
        String uid = "";
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                uid = jsonObject.getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uid;
    }

    /**
     * Reads the top-level "phone". A numeric phone value is coerced to its decimal text by
     * getString.
     */
    public static String getPhone(String response) {
        String phone = "";
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                phone = jsonObject.getString("phone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return phone;
    }

    /**
     * Reads "nick_name" with an underscore from the top level. getNickname further down reads
     * "nickname" and returns null on failure, so the two are not interchangeable.
     */
    public static String getNickName(String response) {
        String nickName = "";
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                nickName = jsonObject.getString("nick_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nickName;
    }

    /**
     * The balance stays text exactly as getString renders it, so a JSON number 12.5 comes back as
     * "12.5". Any arithmetic needs a parse by the caller.
     */
    public static String getMoney(String response) {
        String money = "";
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                money = jsonObject.getString("money");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return money;
    }

    /**
     * Expects "info" to be an array of objects. Each element becomes a map whose "url" entry comes
     * from the server's "src" key; content, type and title keep their names.
     */
    public static List<Map<String, String>> parseBannerList(String response) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            // If "info" is missing or is not array text, the JSONArray constructor throws and an
            // empty list is returned instead of an exception.
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String bannerUrl = jsonObject.getString("src");
                String content = jsonObject.getString("content");
                String type = jsonObject.getString("type");
                String title = jsonObject.getString("title");
                Map<String, String> map = new HashMap<>();
                map.put("url", bannerUrl);
                map.put("content", content);
                map.put("type", type);
                map.put("title", title);
                // A map is added only after all four reads succeed. If element 3 of 5 lacks
                // "title", the list holds the first two maps and the loop ends at the catch.
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each element of the "info" array must carry all eleven keys. Region ids are kept as strings
     * next to the display names of province, city and area.
     */
    public static List<Address> parseAddressList(String response) {
        List<Address> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Address address = new Address();
                address.name = jsonObject.getString("name");
                address.phone = jsonObject.getString("phone");
                address.provice = jsonObject.getString("provice");
                address.city = jsonObject.getString("city");
                address.area = jsonObject.getString("area");
                address.address = jsonObject.getString("address");
                address.address_id = jsonObject.getString("address_id");
                address.type = jsonObject.getString("type");
                address.provice_id = jsonObject.getString("provice_id");
                address.city_id = jsonObject.getString("city_id");
                address.area_id = jsonObject.getString("area_id");
                list.add(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every field except remain_num is copied as text. remain_num goes through getInt, so a
     * non-numeric value there ends the loop and only the periods already collected are returned.
     */
    public static List<LotteryPeriod> parseNperItemList(String response) {
        List<LotteryPeriod> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LotteryPeriod item = new LotteryPeriod();
                item.nper_id = jsonObject.getString("nper_id");
                item.init_times = jsonObject.getString("init_times");
                item.unit_price = jsonObject.getString("unit_price");
                item.min_times = jsonObject.getString("min_times");
                item.status = jsonObject.getString("status");
                item.sum_times = jsonObject.getString("sum_times");
                item.deposer_type = jsonObject.getString("deposer_type");
                item.participant_num = jsonObject.getString("participant_num");
                item.nper_create_time = jsonObject.getString("nper_create_time");
                item.good_id = jsonObject.getString("good_id");
                item.name = jsonObject.getString("name");
                item.index_img = jsonObject.getString("index_img");
                item.buy_times = jsonObject.getString("buy_times");
                item.image_src = jsonObject.getString("image_src");
                item.progress = jsonObject.getString("progress");
                item.remain_num = jsonObject.getInt("remain_num");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the info-based lists, the array comes from the top-level "history" key via
     * getHistory. Each element is read with getString, so numeric entries become their text form,
     * for example 5 becomes "5".
     */
    public static List<String> parseHistoryList(String response) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getHistory(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * There is no empty-string guard. An empty or malformed response throws inside the try, "" is
     * returned, and parseHistoryList's JSONArray constructor then rejects it, giving an empty
     * list.
     */
    public static String getHistory(String response) {
        String history = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            history = jsonObject.getString("history");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * The fields sit at the top level, not under "info". tip is filled from "reward_value" and
     * type from "reward_type". On failure the SignInfo is still returned, holding only the fields
     * set before the missing key.
     */
    public static SignInfo parseRewardInfo(String response) {
        SignInfo signInfo = new SignInfo();
        try {
            JSONObject jsonObject = new JSONObject(response);
            signInfo.daysCount = jsonObject.getString("days_count");
            signInfo.scoreCount = jsonObject.getString("score_count");
            signInfo.tip = jsonObject.getString("reward_value");
            signInfo.type = jsonObject.getString("reward_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signInfo;
    }

    /**
     * Uses GoodsInfo to hold name, desc, link, src and sort for each entry of the "info" array.
     * sort stays a string, so ordering by it numerically needs a parse first.
     */
    public static List<GoodsInfo> parseNavList(String response) {
        List<GoodsInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GoodsInfo nav = new GoodsInfo();
                nav.name = jsonObject.getString("name");
                nav.desc = jsonObject.getString("desc");
                nav.link = jsonObject.getString("link");
                nav.src = jsonObject.getString("src");
                nav.sort = jsonObject.getString("sort");
                list.add(nav);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Goes two levels down: "info" is an object, and its "announce_done" member is the array.
     * getString returns that member's JSON text, which is why it can be parsed again on the next
     * line.
     */
    public static List<LotteryInfo> parseAnnounceList(String response) {
        List<LotteryInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String announceDone = jsonObject.getString("announce_done");
            JSONArray jsonArray = new JSONArray(announceDone);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                LotteryInfo announce = new LotteryInfo();
                announce.nper_id = item.getString("nper_id");
                // The server's "nick_name" is stored in the nickname field. The other nine keys
                // map to fields of the same name.
                announce.nickname = item.getString("nick_name");
                announce.status = item.getString("status");
                announce.luck_uid = item.getString("luck_uid");
                announce.luck_num = item.getString("luck_num");
                announce.open_time = item.getString("open_time");
                announce.num = item.getString("num");
                announce.user_pic = item.getString("user_pic");
                announce.reg_ip = item.getString("reg_ip");
                announce.user_face = item.getString("user_face");
                list.add(announce);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads an "info" array. winnerName comes from "nick_name", and both "index_img" and
     * "img_path" are kept as separate fields.
     */
    public static List<BannerItem> parseNperSummaryList(String response) {
        List<BannerItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BannerItem item = new BannerItem();
                item.nper_id = jsonObject.getString("nper_id");
                item.status = jsonObject.getString("status");
                item.participant_num = jsonObject.getString("participant_num");
                item.sum_times = jsonObject.getString("sum_times");
                item.luck_uid = jsonObject.getString("luck_uid");
                item.winnerName = jsonObject.getString("nick_name");
                item.good_id = jsonObject.getString("good_id");
                item.name = jsonObject.getString("name");
                item.index_img = jsonObject.getString("index_img");
                item.win_join_num = jsonObject.getString("win_join_num");
                item.join_num = jsonObject.getString("join_num");
                item.img_path = jsonObject.getString("img_path");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only username, create_time, goods_name and nper_id are copied into each UserAccount. Any
     * other keys in an element are ignored.
     */
    public static List<UserAccount> parseWinnerList(String response) {
        List<UserAccount> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserAccount item = new UserAccount();
                item.username = jsonObject.getString("username");
                item.create_time = jsonObject.getString("create_time");
                item.goods_name = jsonObject.getString("goods_name");
                item.nper_id = jsonObject.getString("nper_id");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same element shape as parseNperItemList plus deposer_name and limit_num, built into
     * LotteryItem. Each element must carry all eighteen keys, and remain_num must be numeric for
     * getInt.
     */
    public static List<LotteryItem> parseNperDetailList(String response) {
        List<LotteryItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LotteryItem item = new LotteryItem();
                item.nper_id = jsonObject.getString("nper_id");
                item.init_times = jsonObject.getString("init_times");
                item.unit_price = jsonObject.getString("unit_price");
                item.min_times = jsonObject.getString("min_times");
                item.status = jsonObject.getString("status");
                item.sum_times = jsonObject.getString("sum_times");
                item.deposer_type = jsonObject.getString("deposer_type");
                item.participant_num = jsonObject.getString("participant_num");
                item.nper_create_time = jsonObject.getString("nper_create_time");
                item.good_id = jsonObject.getString("good_id");
                item.name = jsonObject.getString("name");
                item.index_img = jsonObject.getString("index_img");
                item.buy_times = jsonObject.getString("buy_times");
                item.deposer_name = jsonObject.getString("deposer_name");
                item.image_src = jsonObject.getString("image_src");
                item.progress = jsonObject.getString("progress");
                item.remain_num = jsonObject.getInt("remain_num");
                item.limit_num = jsonObject.getString("limit_num");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Field names shift between server and model. num comes from "participant_num", while the
     * server's own "num" is read as an int into detailedComnum; remainNum is also an int. An entry
     * with a non-numeric value in either int key ends parsing at that entry.
     */
    public static List<DetailedInfo> parseCartList(String response) {
        List<DetailedInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DetailedInfo info = new DetailedInfo();
                info.name = jsonObject.getString("name");
                info.nper_id = jsonObject.getString("nper_id");
                info.cartId = jsonObject.getString("cart_id");
                info.sumTimes = jsonObject.getString("sum_times");
                info.num = jsonObject.getString("participant_num");
                info.detailedComnum = jsonObject.getInt("num");
                info.imageSrc = jsonObject.getString("img_path");
                info.unitPrice = jsonObject.getString("unit_price");
                info.remainNum = jsonObject.getInt("remain_num");
                info.minTimes = jsonObject.getString("min_times");
                info.deposerType = jsonObject.getString("deposer_type");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses "info" inline rather than through getInfo, with the same result: "" when either
     * "info" or its "status" is missing.
     */
    public static String getInfoStatus(String response) {
        String status = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            JSONObject item = new JSONObject(info);
            status = item.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Reads one period from the "info" object. pic_list, participant_record and code_list are
     * stored as the JSON text getString returns for them and are not turned into lists here.
     * code_list_num is the only integer read.
     */
    public static ProductDetail parseNperInfo(String response) {
        ProductDetail nper = new ProductDetail();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            JSONObject item = new JSONObject(info);
            nper.nper_id = item.getString("nper_id");
            nper.init_times = item.getString("init_times");
            nper.unit_price = item.getString("unit_price");
            nper.min_times = item.getString("min_times");
            nper.status = item.getString("status");
            nper.deposer_type = item.getString("deposer_type");
            nper.nper_create_time = item.getString("nper_create_time");
            nper.sum_times = item.getString("sum_times");
            nper.good_id = item.getString("good_id");
            nper.name = item.getString("name");
            nper.pic_list = item.getString("pic_list");
            nper.deposer_name = item.getString("deposer_name");
            nper.img_path = item.getString("img_path");
            nper.participant_record = item.getString("participant_record");
            nper.participant_num = item.getString("participant_num");
            nper.participant_num = item.getString("participant_num");
            nper.participant_num = item.getString("participant_num");
            nper.code_list = item.getString("code_list");
            nper.code_list_num = item.getInt("code_list_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nper;
    }

    /**
     * Unlike parseNperInfo, the period status goes into nper_status, and open_time and an integer
     * countdown are read. sum_times and participant_num are not read.
     */
    public static ProductBrief parseOpenedNperInfo(String response) {
        ProductBrief nper = new ProductBrief();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            JSONObject item = new JSONObject(info);
            nper.nper_id = item.getString("nper_id");
            nper.init_times = item.getString("init_times");
            nper.unit_price = item.getString("unit_price");
            nper.min_times = item.getString("min_times");
            nper.nper_status = item.getString("status");
            nper.deposer_type = item.getString("deposer_type");
            nper.nper_create_time = item.getString("nper_create_time");
            nper.open_time = item.getString("open_time");
            nper.good_id = item.getString("good_id");
            nper.name = item.getString("name");
            nper.pic_list = item.getString("pic_list");
            nper.deposer_name = item.getString("deposer_name");
            nper.img_path = item.getString("img_path");
            nper.participant_record = item.getString("participant_record");
            nper.countdown = item.getInt("countdown");
            nper.code_list = item.getString("code_list");
            nper.code_list_num = item.getInt("code_list_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nper;
    }

    /**
     * Reads a finished period, and several keys are renamed on the way. "nick_name" becomes
     * winnerName, "luck_order_id" becomes winnerId and "announce_time" becomes endTime.
     * nper_open_time and code_list_num are read with getInt, so they must be numbers or numeric
     * strings.
     */
    public static ProductSummary parseLuckNperInfo(String response) {
        ProductSummary nper = new ProductSummary();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            JSONObject item = new JSONObject(info);
            nper.nper_id = item.getString("nper_id");
            nper.init_times = item.getString("init_times");
            nper.unit_price = item.getString("unit_price");
            nper.min_times = item.getString("min_times");
            nper.status = item.getString("status");
            nper.deposer_type = item.getString("deposer_type");
            nper.sum_times = item.getString("sum_times");
            nper.nper_create_time = item.getString("nper_create_time");
            nper.nper_open_time = item.getInt("nper_open_time");
            nper.winnerName = item.getString("nick_name");
            nper.winnerId = item.getString("luck_order_id");
            nper.luck_num = item.getString("luck_num");
            nper.luck_uid = item.getString("luck_uid");
            nper.good_id = item.getString("good_id");
            nper.name = item.getString("name");
            nper.pic_list = item.getString("pic_list");
            nper.deposer_name = item.getString("deposer_name");
            nper.luck_join_num = item.getString("luck_join_num");
            nper.user_face = item.getString("user_face");
            nper.img_path = item.getString("img_path");
            nper.endTime = item.getString("announce_time");
            nper.participant_record = item.getString("participant_record");
            nper.code_list = item.getString("code_list");
            nper.reg_ip = item.getString("reg_ip");
            nper.code_list_num = item.getInt("code_list_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nper;
    }

    /**
     * The data sits at info.nper_info, and the name is read from "goods_name" rather than "name".
     * Only five LotteryItem fields are filled; the rest keep their defaults.
     */
    public static LotteryItem parseNperBrief(String response) {
        LotteryItem nperBrief = new LotteryItem();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String nperInfo = jsonObject.getString("nper_info");
            JSONObject item = new JSONObject(nperInfo);
            nperBrief.name = item.getString("goods_name");
            nperBrief.nper_id = item.getString("nper_id");
            nperBrief.open_time = item.getString("open_time");
            nperBrief.luck_num = item.getString("luck_num");
            nperBrief.status = item.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nperBrief;
    }

    /**
     * The array is info.order_info. The loop reassigns jsonObject to each element only after the
     * outer object's one needed value, orderInfo, has been read.
     */
    public static List<OrderItem> parseOrderList(String response) {
        List<OrderItem> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String orderInfo = jsonObject.getString("order_info");
            JSONArray jsonArray = new JSONArray(orderInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                OrderItem order = new OrderItem();
                order.order_id = jsonObject.getString("order_id");
                order.num = jsonObject.getString("num");
                order.pay_time = jsonObject.getString("pay_time");
                list.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike getTotalNum below, "cart_num" is read from the top level of the response, not from
     * "info".
     */
    public static String getCartNum(String response) {
        String num = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            num = jsonObject.getString("cart_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Reads info.total_num. A missing key at either level yields "".
     */
    public static String getTotalNum(String response) {
        String num = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            num = jsonObject.getString("total_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Each entry of info.code_list_arr becomes a CategoryInfo whose num holds the code as text.
     * parseCodeStringList does the same for bare array text without the envelope.
     */
    public static List<CategoryInfo> parseCodeList(String response) {
        List<CategoryInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String luckyCodes = jsonObject.getString("code_list_arr");
            JSONArray jsonArray = new JSONArray(luckyCodes);
            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryInfo category = new CategoryInfo();
                category.num = jsonArray.getString(i);
                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns info.code_list_num as text, whereas parseNperInfo reads a key of the same name with
     * getInt.
     */
    public static String getCodeListNum(String response) {
        String num = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            num = jsonObject.getString("code_list_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Returns info.participant_record as text. If that value is an array or an object, getString
     * gives its JSON text.
     */
    public static String getParticipantRecord(String response) {
        String participantRecordNum = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            participantRecordNum = jsonObject.getString("participant_record");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return participantRecordNum;
    }

    /**
     * Takes bare array text, not a server envelope, and performs no "info" lookup. Passing a whole
     * response object makes the JSONArray constructor throw, and the list comes back empty.
     */
    public static List<WinnerInfo> parseUserList(String response) {
        List<WinnerInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WinnerInfo userInfo = new WinnerInfo();
                userInfo.nick_name = jsonObject.getString("nick_name");
                userInfo.reg_ip = jsonObject.getString("reg_ip");
                userInfo.user_pic = jsonObject.getString("user_pic");
                userInfo.count = jsonObject.getString("count");
                userInfo.uid = jsonObject.getString("uid");
                userInfo.user_face = jsonObject.getString("user_face");
                userInfo.pay_time = jsonObject.getString("pay_time");
                list.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads info.user_info through getUserInfo. user_pic is filled from "img_path" and money from
     * "balance"; only four WinnerInfo fields are set.
     */
    public static WinnerInfo parseUserInfo(String response) {
        WinnerInfo userInfo = new WinnerInfo();
        try {
            JSONObject jsonObject = new JSONObject(getUserInfo(response));
            userInfo.nick_name = jsonObject.getString("nick_name");
            userInfo.id = jsonObject.getString("id");
            userInfo.user_pic = jsonObject.getString("img_path");
            userInfo.money = jsonObject.getString("balance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Packs two members of info into a PairInfo: key takes "promote" and value takes "register".
     */
    public static PairInfo parsePromoteInfo(String response) {
        PairInfo promote = new PairInfo();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            promote.key = jsonObject.getString("promote");
            promote.value = jsonObject.getString("register");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return promote;
    }

    /**
     * Calls getInfo first, so a missing "info" and a missing "user_info" both end as "".
     */
    public static String getUserInfo(String response) {
        String userInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            userInfo = jsonObject.getString("user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Reads "recharge_info" from whatever object text it is given. parseRechargeList passes the
     * "info" text, so there it reads info.recharge_info.
     */
    public static String getRechargeInfo(String response) {
        String rechargeInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            rechargeInfo = jsonObject.getString("recharge_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rechargeInfo;
    }

    /**
     * Reads info.pay_status as text, giving "" when either level is absent.
     */
    public static String getPayStatus(String response) {
        String payStatus = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            payStatus = jsonObject.getString("pay_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payStatus;
    }


    public static List<AppInfo> parseRechargeList(String response) {
        List<AppInfo> list = new ArrayList<>();
        try {
            // The nesting is response.info.recharge_info. Each inner helper returns "" on failure,
            // so a break at any level ends as an empty list.
            String rechargeInfo = getRechargeInfo(getInfo(response));
            JSONArray jsonArray = new JSONArray(rechargeInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AppInfo recharge = new AppInfo();
                recharge.price = jsonObject.getString("price");
                recharge.pay_time = jsonObject.getString("pay_time");
                recharge.plat_form = jsonObject.getString("plat_form");
                recharge.pay_status = jsonObject.getString("pay_status");
                list.add(recharge);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads an "info" array of categories. cate_id, imgid and img_path are all kept as strings.
     */
    public static List<ImageItem> parseCategoryList(String response) {
        List<ImageItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImageItem category = new ImageItem();
                category.cate_id = jsonObject.getString("cate_id");
                category.name = jsonObject.getString("name");
                category.imgid = jsonObject.getString("imgid");
                category.img_path = jsonObject.getString("img_path");
                list.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Takes bare array text of objects and keeps only each element's "img_path". parseImageUrlList
     * instead expects elements that are plain strings.
     */
    public static List<ImageInfo> parseImageList(String response) {
        List<ImageInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.img_path = jsonObject.getString("img_path");
                list.add(imageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Expects bare array text of plain strings and wraps each one in a one-entry map keyed
     * "img_path".
     */
    public static List<Map<String, String>> parseBannerImages(String response) {
        List<Map<String, String>> list = new ArrayList<>();
        if (!response.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imgPath = jsonArray.getString(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("img_path", imgPath);
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The empty case shows a toast instead of parsing. Toast.makeText needs a thread with
            // a Looper, so passing "" from a background thread can throw. A null response throws
            // NullPointerException at the equals check above.
            Toast.makeText(APP.context, "没有轮播图片", Toast.LENGTH_SHORT).show();
        }
        return list;
    }

    /**
     * Each array element, string or number, becomes an ImageInfo whose img_path holds its text
     * form.
     */
    public static List<ImageInfo> parseImageUrlList(String response) {
        List<ImageInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.img_path = jsonArray.getString(i);
                list.add(imageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each element of the bare array is stored as text in a CategoryInfo's num.
     */
    public static List<CategoryInfo> parseCodeStringList(String response) {
        List<CategoryInfo> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryInfo imageInfo = new CategoryInfo();
                imageInfo.num = jsonArray.getString(i);
                list.add(imageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * money is "total_price" from info, kept as text. number counts the entries in info.cart_info
     * rather than summing their quantities.
     */
    public static CartSummary parseCartSummary(String response) {
        CartSummary cart = new CartSummary();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            JSONObject item = new JSONObject(info);
            cart.money = item.getString("total_price");
            String cartInfos = item.getString("cart_info");
            JSONArray jsonArray = new JSONArray(cartInfos);
            // For example, three cart entries each with num 2 give number 3, not 6.
            cart.number = jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cart;
    }

    /**
     * Reads the same info.cart_info array as parseCartSummary but keeps each entry's name and num.
     */
    public static List<NameInfo> parseCartItemList(String response) {
        List<NameInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String cartInfo = jsonObject.getString("cart_info");
            JSONArray jsonArray = new JSONArray(cartInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                NameInfo item = new NameInfo();
                item.name = jsonObject.getString("name");
                item.num = jsonObject.getString("num");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * username is filled from "nick_name". All fifteen keys must be present in info, or the
     * returned ShareDetail is only partly filled up to the missing key.
     */
    public static ShareDetail parseShareInfo(String response) {
        ShareDetail share = new ShareDetail();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String shareInfo = jsonObject.getString("info");
            jsonObject = new JSONObject(shareInfo);
            share.share_id = jsonObject.getString("share_id");
            share.order_id = jsonObject.getString("order_id");
            share.nper_id = jsonObject.getString("nper_id");
            share.goods_id = jsonObject.getString("goods_id");
            share.uid = jsonObject.getString("uid");
            share.username = jsonObject.getString("nick_name");
            share.title = jsonObject.getString("title");
            share.pic_list = jsonObject.getString("pic_list");
            share.content = jsonObject.getString("content");
            share.luck_num = jsonObject.getString("luck_num");
            share.create_time = jsonObject.getString("create_time");
            share.goods_name = jsonObject.getString("goods_name");
            share.user_face = jsonObject.getString("user_face");
            share.join_num = jsonObject.getString("join_num");
            share.open_time = jsonObject.getString("open_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return share;
    }

    /**
     * total_pice is an int read from "total_price", while money stays text. getInt narrows a
     * fractional number, so 12.5 becomes 12.
     */
    public static OrderPayInfo parseOrderPayInfo(String response) {
        OrderPayInfo pay = new OrderPayInfo();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            jsonObject = new JSONObject(info);
            pay.money = jsonObject.getString("money");
            pay.order_id = jsonObject.getString("order_id");
            pay.pay_type = jsonObject.getString("pay_type");
            pay.total_pice = jsonObject.getInt("total_price");
            pay.order_num = jsonObject.getString("order_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pay;
    }

    /**
     * winnerName comes from "nick_name", imageSrc from "image_src", and countdown is an int. Every
     * element must carry all thirteen keys.
     */
    public static List<RunningItem> parseNperStatusList(String response) {
        List<RunningItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RunningItem item = new RunningItem();
                item.nper_id = jsonObject.getString("nper_id");
                item.deposer_type = jsonObject.getString("deposer_type");
                item.status = jsonObject.getString("status");
                item.open_time = jsonObject.getString("open_time");
                item.luck_num = jsonObject.getString("luck_num");
                item.winnerName = jsonObject.getString("nick_name");
                item.luck_user_count = jsonObject.getString("luck_user_count");
                item.name = jsonObject.getString("name");
                item.index_img = jsonObject.getString("index_img");
                item.deposer_name = jsonObject.getString("deposer_name");
                item.limit_num = jsonObject.getString("limit_num");
                item.imageSrc = jsonObject.getString("image_src");
                item.countdown = jsonObject.getInt("countdown");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads an "info" array of shares. username comes from "nick_name", and img_src is read next
     * to pic_list.
     */
    public static List<ShareItem> parseShareList(String response) {
        List<ShareItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShareItem item = new ShareItem();
                item.share_id = jsonObject.getString("share_id");
                item.complete = jsonObject.getString("complete");
                item.goods_id = jsonObject.getString("goods_id");
                item.nper_id = jsonObject.getString("nper_id");
                item.uid = jsonObject.getString("uid");
                item.username = jsonObject.getString("nick_name");
                item.title = jsonObject.getString("title");
                item.pic_list = jsonObject.getString("pic_list");
                item.content = jsonObject.getString("content");
                item.create_time = jsonObject.getString("create_time");
                item.goods_name = jsonObject.getString("goods_name");
                item.img_src = jsonObject.getString("img_src");
                item.user_face = jsonObject.getString("user_face");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps period-style keys onto WinningRecord: "nper_id" to commoditynperid, "participant_num"
     * to winningperiod, "sum_times" to winningalways, "status" to winstatus. win_record_id is not
     * read here.
     */
    public static List<WinningRecord> parseWinRecordList(String response) {
        List<WinningRecord> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WinningRecord record = new WinningRecord();
                record.commoditynperid = jsonObject.getString("nper_id");
                record.winningperiod = jsonObject.getString("participant_num");
                record.winningalways = jsonObject.getString("sum_times");
                record.winslucky_uid = jsonObject.getString("luck_uid");
                record.winslucky_user = jsonObject.getString("nick_name");
                record.index_img = jsonObject.getString("index_img");
                record.commodityid = jsonObject.getString("good_id");
                record.commodityname = jsonObject.getString("name");
                record.winsjoinnum = jsonObject.getString("join_num");
                record.commodityImg = jsonObject.getString("img_path");
                record.winstatus = jsonObject.getString("status");
                record.winningtime = jsonObject.getString("open_time");
                record.winningnumber = jsonObject.getString("luck_num");
                list.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shares WinningRecord with parseWinRecordList but reads different keys. The winner name comes
     * from "luck_user" instead of "nick_name", winstatus from "prize_status" instead of "status",
     * and win_record_id is also read. Passing one endpoint's response to the other parser stops at
     * the first key that differs.
     */
    public static List<WinningRecord> parseWinPrizeList(String response) {
        List<WinningRecord> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getInfo(response));
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WinningRecord record = new WinningRecord();
                record.commoditynperid = jsonObject.getString("nper_id");
                record.winningperiod = jsonObject.getString("participant_num");
                record.winningalways = jsonObject.getString("sum_times");
                record.winningnumber = jsonObject.getString("luck_num");
                record.winslucky_uid = jsonObject.getString("luck_uid");
                record.winslucky_user = jsonObject.getString("luck_user");
                record.winningtime = jsonObject.getString("open_time");
                record.index_img = jsonObject.getString("index_img");
                record.commodityid = jsonObject.getString("good_id");
                record.commodityname = jsonObject.getString("name");
                record.winsjoinnum = jsonObject.getString("join_num");
                record.commodityImg = jsonObject.getString("img_path");
                record.winstatus = jsonObject.getString("prize_status");
                record.win_record_id = jsonObject.getString("win_record_id");
                list.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The list is info.status_info. Each element also has its own "status_info" member, which is
     * kept as text in the item.
     */
    public static List<OrderInfo> parseStatusInfoList(String response) {
        List<OrderInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            String statusInfo = jsonObject.getString("status_info");
            JSONArray jsonArray = new JSONArray(statusInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                OrderInfo item = new OrderInfo();
                item.prize_status_id = jsonObject.getString("prize_status_id");
                item.status = jsonObject.getString("status");
                item.status_info = jsonObject.getString("status_info");
                item.create_time = jsonObject.getString("create_time");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads info.now_status as text, or "" when absent.
     */
    public static String getNowStatus(String response) {
        String nowStatus = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            nowStatus = jsonObject.getString("now_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nowStatus;
    }

    /**
     * Reads info.num. This is separate from the per-element "num" keys in the cart and order
     * lists.
     */
    public static String getNum(String response) {
        String num = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            num = jsonObject.getString("num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Returns the JSON text of info.default_address. Both default-address parsers below build on
     * it.
     */
    public static String getDefaultAddress(String response) {
        String address = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            address = jsonObject.getString("default_address");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    public static Address parseDefaultAddress(String response) {
        Address info = new Address();
        // Before parsing, the raw response is passed to Logger.logError with a prefix.
        Logger.logError("地址：" + response);
        try {
            JSONObject jsonObject = new JSONObject(getDefaultAddress(response));
            info.name = jsonObject.getString("name");
            info.phone = jsonObject.getString("phone");
            info.provice = jsonObject.getString("provice");
            info.city = jsonObject.getString("city");
            info.address = jsonObject.getString("address");
            info.area = jsonObject.getString("area");
            // "address_id" is read last. If it is missing, every earlier field is already set and
            // only the id keeps its default.
            info.address_id = jsonObject.getString("address_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Identical to parseDefaultAddress except that it never reads "address_id". A default address
     * without an id still fills all six fields.
     */
    public static Address parseDefaultAddressBasic(String response) {
        Address info = new Address();
        Logger.logError("地址：" + response);
        try {
            JSONObject jsonObject = new JSONObject(getDefaultAddress(response));
            info.name = jsonObject.getString("name");
            info.phone = jsonObject.getString("phone");
            info.provice = jsonObject.getString("provice");
            info.city = jsonObject.getString("city");
            info.address = jsonObject.getString("address");
            info.area = jsonObject.getString("area");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads info.win_record through getWinRecord. Unlike the list parsers, it takes the goods id
     * from "goods_id" rather than "good_id".
     */
    public static WinningRecord parseWinRecord(String response) {
        WinningRecord record = new WinningRecord();
        try {
            JSONObject jsonObject = new JSONObject(getWinRecord(response));
            record.commoditynperid = jsonObject.getString("nper_id");
            record.commodityid = jsonObject.getString("goods_id");
            record.winningnumber = jsonObject.getString("luck_num");
            record.commodityname = jsonObject.getString("name");
            record.index_img = jsonObject.getString("index_img");
            record.commodityImg = jsonObject.getString("img_path");
            record.winningtime = jsonObject.getString("open_time");
            record.winstatus = jsonObject.getString("status");
            record.winningperiod = jsonObject.getString("participant_num");
            record.winningalways = jsonObject.getString("sum_times");
            record.winslucky_uid = jsonObject.getString("luck_uid");
            record.winslucky_user = jsonObject.getString("nick_name");
            record.winsjoinnum = jsonObject.getString("join_num");
            record.win_record_id = jsonObject.getString("win_record_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Two levels deep: getInfo first, then "win_record". "" results when either is missing.
     */
    public static String getWinRecord(String response) {
        String winRecord = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            winRecord = jsonObject.getString("win_record");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return winRecord;
    }

    /**
     * All four members of info stay strings, including code and version. Comparing versions
     * numerically needs a parse by the caller.
     */
    public static LinkInfo parseVersionInfo(String response) {
        LinkInfo info = new LinkInfo();
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            info.code = jsonObject.getString("code");
            info.version = jsonObject.getString("version");
            info.url = jsonObject.getString("url");
            info.desc = jsonObject.getString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the JSON text of info.logistics_info, or "" if either level is absent.
     */
    public static String getLogisticsInfo(String response) {
        String info = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            info = jsonObject.getString("logistics_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Only the tracking number and company from info.logistics_info are copied into RegionInfo.
     */
    public static RegionInfo parseLogistics(String response) {
        RegionInfo region = new RegionInfo();
        try {
            JSONObject jsonObject = new JSONObject(getLogisticsInfo(response));
            region.logistics_number = jsonObject.getString("logistics_number");
            region.logistics_company = jsonObject.getString("logistics_company");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return region;
    }

    // Returns the "info" payload of a server response, or "" if it can't be read.
    public static String getInfo(String response) {
        // getString returns an object or array member as its JSON text. That is why callers can
        // pass the result straight to new JSONObject or new JSONArray.
        String info = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            info = jsonObject.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads info.flag as text, so a boolean true comes back as "true".
     */
    public static String getFlag(String response) {
        String flag = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            flag = jsonObject.getString("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads info.img_path, or "" when absent.
     */
    public static String getImgPath(String response) {
        String imgPath = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            imgPath = jsonObject.getString("img_path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgPath;
    }

    /**
     * Reads info.url, or "" when absent.
     */
    public static String getUrl(String response) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads info.nper_id. getString coerces a numeric id to text.
     */
    public static String getNperId(String response) {
        String nperId = "";
        try {
            JSONObject jsonObject = new JSONObject(getInfo(response));
            nperId = jsonObject.getString("nper_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nperId;
    }

    /**
     * Reads "user_pic" from the top level, not from "info".
     */
    public static String getUserPic(String response) {
        String userPic = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            userPic = jsonObject.getString("user_pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userPic;
    }

    /**
     * Reads the top-level "message", which sits beside "info" rather than inside it.
     */
    public static String getMessage(String response) {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Reads the top-level "session_id". There is no empty guard, so "" results from any parse
     * failure.
     */
    public static String getSessionId(String response) {
        String sessionId = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            sessionId = jsonObject.getString("session_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    public static String getOpenId(String response) {
        // Starts at null, not "". An empty response gives "", while a missing key, malformed JSON
        // or a null response gives null. The NullPointerException from equals is caught by the
        // broad handler, so callers must handle both results.
        String openId = null;
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                openId = jsonObject.getString("openid");
            } else {
                openId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openId;
    }

    public static String getAccessToken(String response) {
        String accessToken = null;
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                accessToken = jsonObject.getString("access_token");
            } else {
                accessToken = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Reads "nickname" without an underscore, unlike getNickName above, and follows getOpenId's
     * null-versus-empty rules.
     */
    public static String getNickname(String response) {
        String nickname = null;
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                nickname = jsonObject.getString("nickname");
            } else {
                nickname = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * Same rules as getOpenId, reading "headimgurl".
     */
    public static String getHeadImgUrl(String response) {
        String headimgurl = null;
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                headimgurl = jsonObject.getString("headimgurl");
            } else {
                headimgurl = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headimgurl;
    }

    /**
     * Same rules as getOpenId, reading "unionid".
     */
    public static String getUnionId(String response) {
        String unionId = null;
        try {
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                unionId = jsonObject.getString("unionid");
            } else {
                unionId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unionId;
    }

    /**
     * Takes an already-parsed JSONObject. A missing key, or a null argument through the caught
     * NullPointerException, returns null.
     */
    public static String getQqNickname(JSONObject response) {
        String nickname = null;
        try {
            nickname = response.getString("nickname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * Returns the "figureurl_qq_2" member of the given object, or null on any exception.
     */
    public static String getQqAvatarUrl(JSONObject response) {
        String avatarUrl = null;
        try {
            avatarUrl = response.getString("figureurl_qq_2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarUrl;
    }

    // Stores the WeChat pay parameters in APP; returns true when they were read.
    public static boolean parsePayParams(String response) {
        // The six APP fields are assigned one at a time. If "sign" is missing, partnerId, appid
        // and prepayId already hold the new values while sign, nonceStr and timeStamp keep their
        // old ones, and false is returned. Only a true result means all six came from this
        // response.
        boolean flag = false;
        try {
            // An empty response returns false without touching APP. A null one throws
            // NullPointerException into the broad catch and also returns false.
            if (!response.equals("")) {
                JSONObject jsonObject = new JSONObject(getInfo(response));
                APP.partnerId = jsonObject.getString("partnerid");
                APP.appid = jsonObject.getString("appid");
                APP.prepayId = jsonObject.getString("prepayid");
                APP.sign = jsonObject.getString("sign");
                APP.nonceStr = jsonObject.getString("noncestr");
                APP.timeStamp = jsonObject.getString("timestamp");
                // flag becomes true only after "timestamp", the last key, has been read.
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
