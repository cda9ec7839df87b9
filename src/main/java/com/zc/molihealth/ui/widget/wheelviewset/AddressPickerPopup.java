/*
 * Shows a bottom popup with three side-by-side wheels for picking a province, a city and a
 * district from the address tree cached in UserUtils.selectAddress. The constructor flattens that
 * tree into name lists and parent-to-children maps, places the wheels on the starting selection,
 * then wires change listeners that cascade downward: a province change reloads the city wheel, and
 * a city change reloads the district wheel. The three selected-name fields are the shared state
 * every listener and setter writes. On submit, the chosen names and their numeric codes go to the
 * registered OnAddressSelectedListener.
 */
package com.zc.molihealth.ui.widget.wheelviewset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.SelectAddressBean;
import com.zc.molihealth.ui.presenter.AppStartupPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.OnWheelChangedListener;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelScrollListener;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.ui.widget.wheelviewset.widget.adapters.AbstractWheelTextAdapter;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressPickerPopup extends PopupWindow implements View.OnClickListener, BaseCallback {
    private View contentView;
    /**
     * Optional; when null, submit just closes the popup without reporting anything.
     */
    private OnAddressSelectedListener listener;
    private Activity activity;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    /**
     * Name-to-id maps filled by loadAddressData; ids are stored as decimal strings, and a repeated
     * name keeps only the last id seen.
     */
    private HashMap<String, String> provinceIds;
    private HashMap<String, String> cityIds;
    private HashMap<String, String> areaIds;
    private Button submitButton;
    private Button cancelButton;
    private SelectAddressBean addressData;
    /**
     * Province name to its city names, and city name to its district names; cities are keyed by
     * name alone, so two provinces with a same-named city share one entry, the later one winning.
     */
    private Map<String, ArrayList<String>> provinceChildren = new HashMap<>();
    private Map<String, ArrayList<String>> cityChildren = new HashMap<>();
    private ArrayList<String> provinces = new ArrayList<>();
    /**
     * Current city and district lists; replaced whenever the parent selection changes and read
     * again by setSelectedAddress.
     */
    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<String> districts = new ArrayList<>();
    private WheelTextAdapter provinceAdapter = null;
    private WheelTextAdapter cityAdapter = null;
    private WheelTextAdapter districtAdapter = null;
    private ViewFlipper flipper;
    /**
     * 初始化选择省
     */
    private String selectedProvince = "上海";
    /**
     * Starting selection; initSelection swaps each for the first child when the loaded data does
     * not contain it.
     */
    private String selectedCity = "上海市";
    private String selectedDistrict = "黄浦区";
    /**
     * Highlight and normal text sizes handed to each adapter; highlightSelected uses the same 24
     * and 14 as literals.
     */
    private int selectedTextSize = 24;
    private int textSize = 14;

    /**
     * Order matters: the wheels must be looked up before applyWheelWidth sizes them, and
     * loadAddressData must fill the lists before initSelection builds adapters from them.
     */
    public AddressPickerPopup(Activity activity, String title) {
        super(activity);

        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.vgochooicedata_three, null);

        TextView titleView = (TextView) contentView.findViewById(R.id.tv_vgoch_title); // 标题
        titleView.setText(title);

        flipper = new ViewFlipper(activity);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        provinceWheel = (WheelView) contentView.findViewById(R.id.wv_higtpress);
        cityWheel = (WheelView) contentView.findViewById(R.id.wv_lowpress);
        districtWheel = (WheelView) contentView.findViewById(R.id.wv_hreatrate);

        //激活滚轮三等份宽度
        applyWheelWidth(activity);

        //提交和取消按钮
        submitButton = (Button) contentView.findViewById(R.id.submit);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // When no address data is cached yet, this only starts a request and leaves every list
        // empty, so the wheels start out empty.
        loadAddressData();
        initSelection();

        // Listeners are attached only after initSelection has placed the wheels on their starting
        // items.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the name from the adapter rather than trusting newValue, so the field
                // always matches the item the wheel reports as current.
                selectedProvince = (String) (provinceAdapter.getItemText(wheel.getCurrentItem()));
                highlightSelected(selectedProvince, provinceAdapter);
                cities = getChildrenOf(selectedProvince, provinceChildren);
                if (cities != null && cities.size() > 0) {
                    // Keeps the previous city when the new province also has it; otherwise falls
                    // back to the first city, e.g. moving to a province whose cities are [A, B]
                    // while "X" is selected picks A.
                    if (!cities.contains(selectedCity)) {
                        selectedCity = cities.get(0);
                    }
                    updateCityWheel(selectedCity, cities);
                    // Runs after the city wheel update because the district lookup keys on
                    // selectedCity, which was just settled above.
                    refreshDistricts();
                }
            }
        });

        provinceWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Re-applies highlighting once scrolling stops, since item views may have been
                // recycled with stale text sizes during the scroll.
                String selText = (String) (provinceAdapter.getItemText(wheel.getCurrentItem()));
                highlightSelected(selText, provinceAdapter);
            }
        });


        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedCity = (String) (cityAdapter.getItemText(wheel.getCurrentItem()));
                highlightSelected(selectedCity, cityAdapter);
                refreshDistricts();
            }
        });

        cityWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String selText = (String) (cityAdapter.getItemText(wheel.getCurrentItem()));
                highlightSelected(selText, cityAdapter);
            }
        });

        districtWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The guard skips empty lists; refreshDistricts never leaves districts empty,
                // because it substitutes a one-item list holding the empty string.
                if (districts != null && districts.size() > 0) {
                    selectedDistrict = (String) (districtAdapter.getItemText(wheel.getCurrentItem()));
                    highlightSelected(selectedDistrict, districtAdapter);
                }
            }
        });

        districtWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (districts != null && districts.size() > 0) {
                    String selText = (String) (districtAdapter.getItemText(wheel.getCurrentItem()));
                    highlightSelected(selText, districtAdapter);
                }
            }

        });

        flipper.addView(contentView);
        // 100000 * 60 ms is 6,000,000 ms, so the single-child flipper effectively never advances
        // after startFlipping.
        flipper.setFlipInterval(100000 * 60);

        setContentView(flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);//设置高度
        setFocusable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the activity window to full opacity when the popup closes.
                MoliUtils.setWindowAlpha(AddressPickerPopup.this.activity, 1.0f);
            }
        });
        setAnimationStyle(R.style.AppTheme);//设置动画
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();
    }

    /**
     * Creates the city adapter on first use; later calls swap the item list into the existing
     * adapter. setItems does not notify, so notifyDataChangedEvent must follow before the wheel
     * redraws.
     */
    private void updateCityWheel(String selectedCity, ArrayList<String> cities) {
        // A city missing from the list yields index 0 (see indexOfItem), so the wheel lands on the
        // first entry.
        int cityIndex = indexOfItem(selectedCity, cities);
        if (null == cityAdapter) {
            cityAdapter = new WheelTextAdapter(AddressPickerPopup.this.activity, cities, cityIndex, selectedTextSize, textSize);
            cityWheel.setVisibleItems(5);
            cityWheel.setViewAdapter(cityAdapter);
            cityWheel.setCurrentItem(cityIndex);
            cityAdapter.setTextColor(Color.rgb(0x8a, 0x85, 0x85));
        } else {
            cityAdapter.setItems(cities);
            cityWheel.setCurrentItem(cityIndex);
            cityAdapter.setCurrentIndex(cityIndex);
            cityAdapter.notifyDataChangedEvent();
        }
        highlightSelected(selectedCity, cityAdapter);
    }

    /**
     * The adapter is given this.districts rather than the parameter; every caller in this class
     * passes that same field, so the two refer to one list.
     */
    private void updateDistrictWheel(String selectedDistrict, ArrayList<String> districts) {
        int distIndex = indexOfItem(selectedDistrict, districts);
        if (null == districtAdapter) {
            districtAdapter = new WheelTextAdapter(AddressPickerPopup.this.activity, this.districts, distIndex, selectedTextSize, textSize);
            districtWheel.setVisibleItems(5);
            districtWheel.setViewAdapter(districtAdapter);
            districtWheel.setCurrentItem(distIndex);
            districtAdapter.setTextColor(Color.rgb(0x8a, 0x85, 0x85));
        } else {
            districtAdapter.setItems(this.districts);
            districtAdapter.setCurrentIndex(distIndex);
            districtWheel.setCurrentItem(distIndex);
            districtAdapter.notifyDataChangedEvent();
        }
        highlightSelected(selectedDistrict, districtAdapter);
    }

    /**
     * Builds the province adapter once, then cascades the starting selection down to the city and
     * district wheels the same way the change listeners do. With empty data, no city or district
     * adapter is created here.
     */
    private void initSelection() {
        provinceAdapter = new WheelTextAdapter(AddressPickerPopup.this.activity, provinces, indexOfItem(selectedProvince, provinces), selectedTextSize, textSize);
        provinceWheel.setVisibleItems(5);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(indexOfItem(selectedProvince, provinces));
        provinceAdapter.setTextColor(Color.rgb(0x8a, 0x85, 0x85));

        cities = getChildrenOf(selectedProvince, provinceChildren);
        if (cities != null && cities.size() > 0) {
            if (!cities.contains(selectedCity)) {
                selectedCity = cities.get(0);
            }
            updateCityWheel(selectedCity, cities);
        }

        districts = getChildrenOf(selectedCity, cityChildren);
        if (districts != null && districts.size() > 0) {
            if (!districts.contains(selectedDistrict)) {
                selectedDistrict = districts.get(0);
            }
            updateDistrictWheel(selectedDistrict, districts);
        }
    }

    /**
     * 滚轮显示三等分
     */
    private void applyWheelWidth(Activity activity) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Splits the display width evenly, e.g. a 1080-pixel-wide display gives each wheel 360
        // pixels; all three wheels share one LayoutParams object.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() / 3;
        linearParams.width = width;
        provinceWheel.setLayoutParams(linearParams);
        cityWheel.setLayoutParams(linearParams);
        districtWheel.setLayoutParams(linearParams);
    }

    /**
     * Rebuilds the district wheel for selectedCity. For a city with no districts, the wheel gets a
     * single empty-string item and is hidden, and selectedDistrict becomes "", which submit then
     * reports as the district.
     */
    private void refreshDistricts() {
        districts = getChildrenOf(selectedCity, cityChildren);
        if (districts != null && districts.size() > 0) {
            if (!districts.contains(selectedDistrict)) {
                selectedDistrict = districts.get(0);
            }
            updateDistrictWheel(selectedDistrict, districts);
            districtWheel.setVisibility(View.VISIBLE);
        } else {
            selectedDistrict = "";
            districts = new ArrayList<>();
            districts.add(selectedDistrict);
            updateDistrictWheel(selectedDistrict, districts);
            districtWheel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载地址数据
     */
    private void loadAddressData() {
        // Reads the shared static cache; onSuccess fills it when the request started below
        // completes, so only a popup built after that point sees the data.
        addressData = UserUtils.selectAddress;
        if (addressData == null) {
            AppStartupPresenter appStartupPresenter = new AppStartupPresenter(activity, this);
            appStartupPresenter.initAddress();
            return;
        }
        areaIds = new HashMap<>();
        cityIds = new HashMap<>();
        provinceIds = new HashMap<>();
        // Walks province → city → district, recording names in order for the wheels and filling
        // the child maps and name-to-id maps. A province or city without children still gets an
        // empty child list in its map.
        int addressSize = addressData.getAddress().size(); //省份个数
        for (int i = 0; i < addressSize; i++) {
            ArrayList<String> provinceCities = new ArrayList<>();
            String province = addressData.getAddress().get(i).getAreaname();
            String proId = addressData.getAddress().get(i).getId() + "";
            provinces.add(province);
            if (addressData.getAddress().get(i).getChild() != null && addressData.getAddress().get(i).getChild().size() > 0) {

                for (int i2 = 0; i2 < addressData.getAddress().get(i).getChild().size(); i2++) {
                    ArrayList<String> cityDistricts = new ArrayList<>();
                    String cityName = addressData.getAddress().get(i).getChild().get(i2).getAreaname();
                    String cityId = addressData.getAddress().get(i).getChild().get(i2).getId() + "";
                    provinceCities.add(cityName);
                    if (addressData.getAddress().get(i).getChild().get(i2).getChild() != null
                            && addressData.getAddress().get(i).getChild().get(i2).getChild().size() > 0) {
                        for (SelectAddressBean.AddressProvinceBean.ChildCityBean.ChildBean child : addressData.getAddress().get(i).getChild().get(i2).getChild()) {
                            String areaName = child.getAreaname();
                            String areaId = child.getId() + "";
                            cityDistricts.add(areaName);
                            areaIds.put(areaName, areaId);
                        }
                    }
                    // Put after the district loop, so the city's district list is complete when
                    // stored.
                    cityIds.put(cityName, cityId);
                    cityChildren.put(cityName, cityDistricts);
                }
            }
            provinceChildren.put(province, provinceCities);
            provinceIds.put(province, proId);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Flipping starts only once the popup is on screen.
        flipper.startFlipping();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Submit turns the three selected names into numeric codes through
        // MoliWeather.getAddressNum, whose array holds the province, city and district codes at
        // indexes 0, 1 and 2.
        if (v == submitButton) {
            if (null != this.listener) {
                MoliWeather moliWeather = new MoliWeather();
                int[] nums = moliWeather.getAddressNum(activity, selectedProvince, selectedCity, selectedDistrict);
                String proNum = nums[0] + "";
                String cityNum = nums[1] + "";
                String disNum = nums[2] + "";
                listener.onClick(selectedProvince, selectedCity, selectedDistrict, proNum, cityNum, disNum);
            }
        } else if (v != cancelButton) {
            dismiss();
        }
        // Reached for every click, so both buttons close the popup after any report.
        dismiss();
    }

    /**
     * Returns the id stored for name, or "0" when nothing matches; if several entries match, the
     * last one iterated wins, and HashMap order is unspecified. A non-empty level also requires
     * the code to be longer than three characters and to start with those two characters, e.g.
     * code "510100" matches level "51".
     */
    private String findCodeByName(HashMap<String, String> ids, String name, String level) {
        String code = "0";
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            String selected = entry.getKey();
            String currentCode = entry.getValue();
            if (level == "") {
                if (selected.equals(name)) {
                    code = currentCode;
                }
            } else {
                if (currentCode.length() > 3) {
                    String currlvl = currentCode.substring(0, 2);
                    if (selected.equals(name) && currlvl.equals(level)) {
                        code = currentCode;
                    }
                }
            }
        }
        return code;
    }

    /**
     * Marks the item views whose text equals selText at 24 and all others at 14; only views the
     * adapter currently holds are touched, so recycled views are fixed again on the next call.
     */
    public void highlightSelected(String selText, WheelTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();

        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView itemText = (TextView) arrayList.get(i);
            if (selText.equals(itemText.getText().toString())) {
                itemText.setTextSize(24);
            } else {
                itemText.setTextSize(14);
            }
        }
    }

    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int type, String error, String errorInfo) {
        ViewInject.toast(activity, error);
    }

    /**
     * Only stores the result in the shared cache; the wheels of this already-built popup are not
     * refilled.
     */
    @Override
    public void onSuccess(Object result) {
        if (result instanceof SelectAddressBean) {
            UserUtils.selectAddress = (SelectAddressBean) result;
        }
    }


    /**
     * A null key falls back to a fixed province name; a name that has no entry yields null, which
     * every caller checks.
     */
    public ArrayList<String> getChildrenOf(String province, Map<String, ArrayList<String>> provinceChildren) {
        if (province != null) {
            return findChildren(province, provinceChildren);
        } else {
            return findChildren("四川", provinceChildren);
        }
    }


    /**
     * Linear scan by key equality; returns the stored list itself rather than a copy, or null when
     * no key matches.
     */
    public ArrayList<String> findChildren(String selected,
                                          Map<String, ArrayList<String>> provinceChildren) {
        for (Map.Entry<String, ArrayList<String>> entry : provinceChildren.entrySet()) {
            String parent = entry.getKey();
            ArrayList<String> values = entry.getValue();
            if (parent.equals(selected)) {
                return values;
            }
        }
        return null;
    }

    /**
     * 设置初始化选中地址
     */
    public void setSelectedAddress(String province, String city, String distict) {
        // Moves only the province wheel; the city and district wheels below are updated against
        // the lists loaded for the earlier province. A city absent from that list therefore shows
        // item 0 while selectedCity still holds the given name. Must be called after construction,
        // because it uses provinceAdapter.
        if (province != null && province.length() > 0) {
            selectedProvince = province;
            provinceAdapter.setCurrentIndex(indexOfItem(selectedProvince, provinces));
            provinceWheel.setCurrentItem(indexOfItem(selectedProvince, provinces));
        }
        if (city != null && city.length() > 0) {
            selectedCity = city;
            if (cities != null && cities.size() > 0) {
                updateCityWheel(selectedCity, cities);
            }
        }
        // Unlike province and city, an empty district is accepted here; only null is skipped.
        if (distict != null) {
            selectedDistrict = distict;
            if (districts != null && districts.size() > 0) {
                updateDistrictWheel(selectedDistrict, districts);
            }
        }
    }

    /**
     * Returns the index of the last item equal to selected, or 0 when there is no match or the
     * list is null or empty; e.g. [A, B, A] with A gives 2. selected must not be null, or equals
     * throws.
     */
    public int indexOfItem(String selected, ArrayList<String> cities) {
        int index = 0;
        if (cities != null && cities.size() > 0) {
            int size = cities.size();
            for (int i = 0; i < size; i++) {
                if (selected.equals(cities.get(i))) {
                    index = i;
                }
            }
        }
        return index;
    }


    /**
     * 实体数据显示适配器，继承AbstractWheelTextAdapter
     */
    private class WheelTextAdapter extends AbstractWheelTextAdapter {
        /**
         * Holds the caller's list by reference, so an outside change to that list changes what the
         * wheel shows on its next redraw.
         */
        private ArrayList<String> items;

        protected WheelTextAdapter(Context context, ArrayList<String> items, int current, int selectedTextSize, int textSize) {
            // Each row inflates item_birth_year, and its text goes into the R.id.tempValue view
            // set just below; current marks the starting index for the base adapter.
            super(context, R.layout.item_birth_year, 0, current, selectedTextSize, textSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String text = items.get(index);
            // Concatenating with "" turns a null entry into the text "null" instead of throwing.
            return text + "";
        }

        /**
         * Swaps the backing list without notifying; callers follow it with notifyDataChangedEvent.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
        }
    }


    /**
     * 选中地址的回调接口
     */
    public interface OnAddressSelectedListener {
        /**
         * The three codes arrive as decimal strings built from getAddressNum's integers; district
         * is "" when the chosen city has no districts.
         */
        public void onClick(String province, String city, String District, String proNum, String cityNum, String disNum);
    }
}
