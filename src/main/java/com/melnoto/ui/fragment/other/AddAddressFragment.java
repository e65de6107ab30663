/*
 * Lets the user add, edit or delete an address. The "type" argument picks the mode: "1" adds, and
 * any other value edits an Address passed in the arguments and shows the delete row. Province,
 * city and district spinners are filled from a bundled XML resource read with XmlPullParser, and
 * picking a province or a city swaps in a new adapter for the level below. Save collects the form
 * fields, the spinner names and the spinner positions and POSTs them to the add or modify
 * endpoint, while delete POSTs the address id. On code "200" either response sets RESULT_OK and
 * finishes the hosting activity.
 */
package com.melnoto.ui.fragment.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.Address;
import com.melnoto.model.City;
import com.melnoto.model.District;
import com.melnoto.model.Province;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddAddressFragment extends BaseTitleFragment {
    private View view;
    /**
     * 省
     */
    private Spinner provinceSpinner;
    /**
     * 市
     */
    private Spinner citySpinner;
    /**
     * 区县
     */
    private Spinner regionSpinner;

    // Spinner适配器
    ArrayAdapter<Province> provinceAdapter;
    ArrayAdapter<City> cityAdapter;
    ArrayAdapter<District> districtAdapter;

    /**
     * Whole region tree from parseCities: each Province holds its cities and each City its
     * districts.
     */
    private List<Province> provinces;
    private Province province;

    private ImageView backIcon;
    private Switch defaultSwitch;
    private EditText phoneEdit;
    private EditText nameEdit;
    private EditText detailEdit;
    private TextView saveText;
    private TextView titleText;
    private RelativeLayout deleteLayout;


    /**
     * "1" while the default switch is on, "0" otherwise; sent as the request's type parameter.
     */
    private String isDefault = "0";
    private String phone;
    private String name;
    private String detailAddress;
    private String provinceName;
    private String city;
    private String regionName;
    /**
     * Spinner positions, sent to the server as the province, city and area ids.
     */
    private int provinceIndex;
    private int cityIndex;
    private int regionIndex;
    /**
     * Mode from the arguments, compared with equals in onCreateView and on save, so the arguments
     * must carry it.
     */
    private String type;
    private Address address;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            // The Address is read only in edit mode; add mode leaves it null, and prefill, delete
            // and modify all read it.
            if (type.equals("2")) {
                address = (Address) bundle.getSerializable("address");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and prefilled only once; later calls return the same view, so text
        // typed on screen is kept.
        if (view == null) {
            view = inflater.inflate(R.layout.add_address_fragment, container, false);
            init();
            // Add mode hides the delete row because there is no stored address to remove.
            if (type.equals("1")) {
                titleText.setText(R.string.personal_address_add);
                deleteLayout.setVisibility(View.GONE);
            } else {
                titleText.setText(R.string.personal_address_modify);
                deleteLayout.setVisibility(View.VISIBLE);
                phoneEdit.setText(address.phone);
                nameEdit.setText(address.name);
                detailEdit.setText(address.address);
                // The spinners go to their first entries rather than the saved region, so an edit
                // saves whatever region is then chosen.
                provinceSpinner.setSelection(0);
                citySpinner.setSelection(0);
                regionSpinner.setSelection(0);
                // setChecked fires defaultCheckListener, which init has already registered, so
                // isDefault follows the stored type; when the switch is already unchecked nothing
                // fires and isDefault keeps its initial "0".
                if(address.type.equals("1")){
                    defaultSwitch.setChecked(true);
                }else{
                    defaultSwitch.setChecked(false);
                }
            }
        }
        // The reused view may still belong to an earlier container and must be detached before it
        // is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    public void init() {
        provinceSpinner = (Spinner) view.findViewById(R.id.sp_address_province);
        citySpinner = (Spinner) view.findViewById(R.id.sp_address_city);
        regionSpinner = (Spinner) view.findViewById(R.id.sp_address_region);
        backIcon = (ImageView) view.findViewById(R.id.iv_address_return);
        phoneEdit = (EditText) view.findViewById(R.id.et_address_phone);
        nameEdit = (EditText) view.findViewById(R.id.et_address_name);
        detailEdit = (EditText) view.findViewById(R.id.et_address_region);
        defaultSwitch = (Switch) view.findViewById(R.id.st_address_default);
        saveText = (TextView) view.findViewById(R.id.tv_address_save);
        titleText = (TextView) view.findViewById(R.id.tv_general_name);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.rl_address_delete);

        // One listener serves back, save and delete and tells them apart by view id.
        deleteLayout.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        defaultSwitch.setOnCheckedChangeListener(defaultCheckListener);

        // Must run before the adapters are built, since they read provinces; the province list
        // needs at least one province with at least one city because item 0 is read directly.
        loadCities();
        provinceAdapter = new ArrayAdapter<Province>(getActivity(), android.R.layout.simple_list_item_1, provinces);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setSelection(0, true);

        //设置改变默认选中的选项
        cityAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_list_item_1, provinces.get(0).getCities());//默认显示第0个省的所有城市
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setSelection(0, true);

        districtAdapter = new ArrayAdapter<District>(getActivity(), android.R.layout.simple_list_item_1, provinces.get(0).getCities().get(0).getDistricts());//默认显示第0个省第0个市的区县
        regionSpinner.setAdapter(districtAdapter);
        regionSpinner.setSelection(0, true);


        // 省spinner点击事件，
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a province installs a new city adapter; the district list is rebuilt by
                // the city listener when the city selection changes.
                province = provinces.get(position);
                cityAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_list_item_1, provinces.get(position).getCities());
                //设置市级下拉框的数据
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 城市spinner点击事件，得到区县列表
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The province is taken from provinceSpinner's current position rather than the
                // province field, so the districts match the visible province.
                districtAdapter = new ArrayAdapter<District>(getActivity(), android.R.layout.simple_list_item_1, provinces.get(provinceSpinner.getSelectedItemPosition()).getCities().get(position).getDistricts());
                // 设置县级数据
                regionSpinner.setAdapter(districtAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Parse errors are printed and swallowed, leaving provinces as it was, which is null on the
     * first call, and init reads it next.
     */
    public void loadCities() {
        try {
            provinces = parseCities();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    //加载本地数据
    public List<Province> parseCities() throws XmlPullParserException, IOException {
        // The resource holds p elements (p_id attribute, pn child with the name) containing c
        // elements (c_id, cn name), which contain d elements whose d_id attribute and text make a
        // district.
        InputStream inputStream = getResources().openRawResource(R.raw.citys_weather);
        XmlPullParser xmlPullParser;
        xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(inputStream, "utf-8");
        int eventType = xmlPullParser.getEventType();

        // 声明集合
        List<Province> provinces = null;
        // The lists and current entities live outside the loop because an element's children
        // arrive as later events.
        List<City> cities = null;
        List<District> districts = null;
        // 声明领域模型
        Province province = null;
        City city = null;
        District district = null;

        // 解析
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // START_DOCUMENT is the first event, so the result list exists before any p tag is
                // seen.
                case XmlPullParser.START_DOCUMENT:
                    // 创建集合
                    provinces = new ArrayList<Province>();
                    break;

                case XmlPullParser.START_TAG:
                    // A p start tag begins a new province with a fresh city list, and a c start
                    // tag begins a city with a fresh district list; both fill until their matching
                    // end tags.
                    String name = xmlPullParser.getName();
                    // 装配省级
                    if ("p".equals(name)) {
                        // 省级实体类
                        province = new Province();
                        // 初始化市级集合
                        cities = new ArrayList<City>();
                        // 遍历标签里的属性
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attributeName = xmlPullParser
                                    .getAttributeName(i);
                            String attributeValue = xmlPullParser
                                    .getAttributeValue(i);
                            // 给model层赋值
                            if ("p_id".equals(attributeName)) {
                                province.setId(attributeValue);
                            }
                        }
                    } else if ("pn".equals(name)) {
                        // 放入province的name
                        province.setName(xmlPullParser.nextText());
                    }

                    // 装配市级
                    if ("c".equals(name)) {
                        // 市级实体类
                        city = new City();
                        // 初始化县级集合
                        districts = new ArrayList<District>();
                        // 遍历标签里的属性
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attributeName = xmlPullParser
                                    .getAttributeName(i);
                            String attributeValue = xmlPullParser
                                    .getAttributeValue(i);
                            // 给model层赋值
                            if ("c_id".equals(attributeName)) {
                                city.setId(attributeValue);

                            }
                        }
                    } else if ("cn".equals(name)) {
                        // 放入city的name
                        city.setName(xmlPullParser.nextText());
                    }
                    // 装配县级
                    if ("d".equals(name)) {
                        // 创建县级实体类
                        district = new District();
                        // 遍历标签里的属性
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attributeName = xmlPullParser
                                    .getAttributeName(i);
                            String attributeValue = xmlPullParser
                                    .getAttributeValue(i);
                            // 给model层赋值
                            if ("d_id".equals(attributeName)) {
                                // nextText reads the d element's text and leaves the parser on its
                                // end tag, so a district is complete here and is added at once
                                // rather than at END_TAG.
                                district.setId(attributeValue);

                            }
                        }
                        //放入district的name
                        district.setName(xmlPullParser.nextText());
                        //将district放到list集合
                        districts.add(district);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // 市级配置
                    if ("c".equals(xmlPullParser.getName())) {
                        // Cities and provinces are added only at their end tags, once all nested
                        // entries have been collected.
                        city.setDistricts(districts);
                        //将city放到list集合
                        cities.add(city);
                    }
                    // 省级配置
                    if ("p".equals(xmlPullParser.getName())) {
                        province.setCities(cities);
                        //将province放到list集合
                        provinces.add(province);
                    }
                    break;
            }
            // Moves to the next event; the loop ends at END_DOCUMENT and the built list is
            // returned.
            eventType = xmlPullParser.next();
        }

        return provinces;
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_address_return:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_address_save:
                    // Only the spinner names are checked below; the text fields are sent as
                    // entered after trimming.
                    phone = phoneEdit.getText().toString().trim();
                    name = nameEdit.getText().toString().trim();
                    detailAddress = detailEdit.getText().toString().trim();
                    // The selected items' toString gives the names that are compared with the
                    // placeholder "请选择" and sent as region names.
                    provinceName = provinceSpinner.getSelectedItem().toString().trim();
                    city = citySpinner.getSelectedItem().toString().trim();
                    regionName = regionSpinner.getSelectedItem().toString().trim();

                    provinceIndex = provinceSpinner.getSelectedItemPosition();
                    cityIndex = citySpinner.getSelectedItemPosition();
                    regionIndex = regionSpinner.getSelectedItemPosition();

                    // Add mode posts a new address, and any other type modifies the one from the
                    // arguments, identified by its address_id.
                    if (type.equals("1")) {
                        if (!provinceName.equals("请选择") && !city.equals("请选择") && !regionName.equals("请选择")) {
                            addAddress(phone, name, detailAddress, provinceName, provinceIndex, city, cityIndex, regionName, regionIndex, isDefault);
                        } else {
                            showMsg("请选择地址");
                        }
                    } else {
                        if (!provinceName.equals("请选择") && !city.equals("请选择") && !regionName.equals("请选择")) {
                            modifyAddress(phone, name, detailAddress, provinceName, provinceIndex, city, cityIndex, regionName, regionIndex, isDefault, address.address_id);
                        } else {
                            showMsg("请选择地址");
                        }
                    }

                    break;
                case R.id.rl_address_delete:
                    // The delete row is visible only in edit mode, where address is set.
                    Logger.logError("address_id"+address.address_id);
                    deleteAddress(address.address_id);
                    break;

            }
        }
    };

    public CompoundButton.OnCheckedChangeListener defaultCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                isDefault = "1";
            } else {
                isDefault = "0";
            }
        }
    };

    /**
     * Builds the form map: the spinner positions travel as provice_id, city_id and area_id, and
     * isDefault as type; sessionId and uid are inherited fields.
     */
    public void addAddress(String phone, String name, String detail, String proviceName, int proviceId,
                           String cityName, int cityId, String regionName, int regionId, String isDefault) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        params.put("name", name);
        params.put("phone", phone);
        params.put("provice", proviceName);
        params.put("provice_id", proviceId + "");
        params.put("city", cityName);
        params.put("city_id", cityId + "");
        params.put("area", regionName);
        params.put("area_id", regionId + "");
        params.put("address", detail);
        params.put("type", isDefault);
        // The answer goes to saveListener, and network errors go to the inherited errorListener.
        StringParamsRequest addRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/user/addressAdd", saveListener, errorListener, params);
        addRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(addRequest, this);
    }


    /**
     * Shared by add and modify: code "200" reports RESULT_OK to the caller and closes the
     * activity, and any other code changes nothing on screen.
     */
    public Response.Listener<String> saveListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            String code = JsonParser.getCode(response);
            if(code.equals("200")){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };


    /**
     * Sends only the session and the address id; deleteListener handles the answer the same way
     * saveListener does.
     */
    public void deleteAddress(String address_id) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("address_id", address_id);
        StringParamsRequest deleteRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/user/addressDelete", deleteListener, errorListener, params);
        deleteRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(deleteRequest, this);
    }


    public Response.Listener<String> deleteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            String code = JsonParser.getCode(response);
            if(code.equals("200")){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };



    /**
     * Same parameters as addAddress plus address_id, posted to the modify endpoint and answered
     * through saveListener.
     */
    public void modifyAddress(String phone, String name, String detail, String proviceName, int proviceId,
                              String cityName, int cityId, String regionName, int regionId, String isDefault, String address_id) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        params.put("name", name);
        params.put("phone", phone);
        params.put("provice", proviceName);
        params.put("provice_id", proviceId + "");
        params.put("city", cityName);
        params.put("city_id", cityId + "");
        params.put("area", regionName);
        params.put("area_id", regionId + "");
        params.put("address", detail);
        params.put("type", isDefault);
        params.put("address_id", address_id);
        StringParamsRequest modifyRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/user/addressModify", saveListener, errorListener, params);
        modifyRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(modifyRequest, this);
    }


}
