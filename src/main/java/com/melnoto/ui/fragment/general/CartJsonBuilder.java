/*
 * Converts cart entries into the JSON array sent as cart_info at login, with one object per
 * DetailedInfo in list order.
 */
package com.melnoto.ui.fragment.general;

import android.content.Context;

import com.melnoto.model.DetailedInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartJsonBuilder {

    public Context mContext;

    public CartJsonBuilder(Context context) {
        mContext = context;
    }

    /**
     * Each object carries nine fields under the server's key names; for example, getDetailedComnum
     * goes out as cart_number. A JSONException ends the loop, and the returned array then holds
     * only the entries finished before it; an empty list gives an empty array.
     */
    public JSONArray toJson(List<DetailedInfo> list) {
        JSONArray data = new JSONArray();

        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("nper_id", list.get(i).getNper_id());
                object.put("cart_number", list.get(i).getDetailedComnum());
                object.put("name", list.get(i).getName());
                object.put("sumtimes", list.get(i).getSumTimes());
                object.put("num", list.get(i).getNum());
                object.put("image", list.get(i).getImageSrc());
                object.put("unit_price", list.get(i).getUnitPrice());
                object.put("remain_num", list.get(i).getRemainNum());
                object.put("min_times", list.get(i).getMinTimes());

                data.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
