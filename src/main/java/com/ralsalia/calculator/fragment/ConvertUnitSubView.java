/*
 * Drives one page of the unit converter for a single Convert category. onCreateView inflates the
 * page and wires the clicks. When the category has units, it selects the first unit and fills a
 * RecyclerView with every other unit, converted from the value held in result. New input arrives
 * as String events on the NotificationCenter topic "receiveValue_" plus the page index. Choosing a
 * unit from the list, from the list's custom click or from the popup sets currentUnit and rebuilds
 * the list, and tapping the value opens CalculatorCustomActivity with the unit and the index.
 * setIndex must come before onCreateView, and onDestroyView removes the subscription that
 * onCreateView made.
 */
package com.ralsalia.calculator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CalculatorCustomActivity;
import com.ralsalia.calculator.adapter.ConvertUnitAdapter;
import com.ralsalia.calculator.adapter.OnItemClickListener;
import com.ralsalia.calculator.adapter.SelectUnitAdapter;
import com.ralsalia.calculator.core.ConvertHelper;
import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.listener.OnCustomClickListener;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.CalculatorTextView;
import com.ralsalia.calculator.view.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * ConvertUnitSubView
 */

public class ConvertUnitSubView implements View.OnClickListener {

    private TextView txtUnitFullName;
    private TextView txtUnit;
    private CalculatorTextView txtUnitValue;
    private Context context;
    private Convert convert;
    private ConvertUnitAdapter convertUnitAdapter;
    private Unit currentUnit;
    private ConvertHelper convertUtil;
    /**
     * Current input as text, starting at "1"; performConvert normalises it in place.
     */
    private String result = "1";
    /**
     * Position of currentUnit in convert.getUnit(), used to preselect a row in the popup.
     */
    private int unitSelectIndex = 0;

    private int index;
    /**
     * Read again on each onCreateView; when false, converted values are passed through
     * StringUtils.convertPoint.
     */
    private boolean mIsStandPoint = true;
    private LinearLayout layout;

    ConvertUnitSubView(Context context, Convert convert) {
        this.context = context;
        this.convert = convert;

    }

    public void setIndex(int index) {
        this.index = index;
    }

    View onCreateView(LayoutInflater inflater) {
        mIsStandPoint = StringUtils.isStandPoint();
        View view = inflater.inflate(R.layout.fragment_convert_unit_sub, null);
        layout = view.findViewById(R.id.layout);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        convertUnitAdapter = new ConvertUnitAdapter(context);
        recyclerView.setAdapter(convertUnitAdapter);
        txtUnitFullName = (TextView) view.findViewById(R.id.txt_unit_full_name);
        txtUnit = (TextView) view.findViewById(R.id.txt_unit);
        txtUnitValue = (CalculatorTextView) view.findViewById(R.id.txt_unit_value);
        txtUnitValue.setTextIsSelectable(false);
        txtUnitValue.setSelectAllOnFocus(false);
        txtUnit.setOnClickListener(this);
        txtUnitValue.setOnClickListener(this);

        // Shows the starting value "1" before any event has arrived.
        txtUnitValue.setText(result);
        txtUnitValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        convertUnitAdapter.setOnItemClickListener(new OnItemClickListener<Unit>() {
            @Override
            public void onItemClick(Unit unit, int position) {
                // The tapped row becomes the source unit; the rebuilt list leaves it out and now
                // includes the previous source unit.
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();

                List<Unit> units = convert.getUnit();
                if (units == null || units.isEmpty()) {
                    return;
                }
                for (int i = 0; i < units.size(); i++) {
                    // Matches by reference rather than equals; if no entry is the same object,
                    // unitSelectIndex keeps its old value.
                    if (unit == units.get(i)) {
                        unitSelectIndex = i;
                        break;
                    }
                }
            }
        });

        // Does the same as a row tap, then opens the calculator for the new unit.
        convertUnitAdapter.setOnCustomClickListener(new OnCustomClickListener<Unit>() {
            @Override
            public void onClick(View view,Unit unit, int position) {
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();
                transferCalculator();
            }
        });

        // With no category or no unit list, nothing is subscribed, currentUnit stays null and the
        // list stays empty.
        if (convert != null && convert.getUnit() != null) {
            initData();
            updateCurrentUnit();
        }

        return view;
    }

    private void initData() {
        convertUtil = ConvertHelper.getInstance();
        // The topic is named from the index, so each page receives only its own values.
        NotificationCenter.defaultCenter().subscriber("receiveValue_" + index, topicSubscriber);
        // Defaults to the first unit, so the unit list must not be empty here.
        currentUnit = convert.getUnit().get(0);
        loadAllConvertResult();
    }

    private TopicSubscriber<String> topicSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onEvent(String topic, String value) {
            // Null or empty values are ignored and the old value stays shown.
            if (!TextUtils.isEmpty(value)) {
                result = StringUtils.subZeroAndDot(value);
                // Every '.' becomes the string resource's decimal mark for display. If that mark
                // is a comma, "1.5" shows as "1,5", and performConvert turns it back into "1.5"
                // before converting.
                result = result.replaceAll("[.]",context.getString(R.string.dec_point_rel4));
                txtUnitValue.setText(result);

                loadAllConvertResult();
                // The displayed value is cached on the category as well.
                convert.setCacheResult(result);
            }
        }
    };

    /**
     * 加载所有转换结果
     */
    private void loadAllConvertResult() {
        // Builds a new list of every unit whose abbreviation differs from the current unit's;
        // currentUnit must be set before this is called.
        List<Unit> lists = new ArrayList<>();
        for (Unit unit : convert.getUnit()) {
            if (!unit.getAbbreviation().equals(currentUnit.getAbbreviation())) {
                unit = performConvert(unit);
                lists.add(unit);
            }
        }

        // Replaces the adapter's rows with the new results.
        convertUnitAdapter.clearData();
        convertUnitAdapter.addData(lists);
        convertUnitAdapter.notifyDataSetChanged();

    }

    /**
     * 进行转换
     */
    private Unit performConvert(Unit toUnit) {
        try {
            // Strips spaces, turns the Unicode minus into '-' and commas into dots. For example,
            // "−1 234,5" becomes "−1234,5", then "-1234,5", then "-1234.5". The result is written
            // back, so later conversions start from the normalised text.
            result = result.replace(" ", "")
                    .replace("\u2212", "-")
                    .replace(",", ".");
            // Empty input is converted as "0".
            if (TextUtils.isEmpty(result)) {
                result = "0";
            }

            if (currentUnit != null) {
                // The source value is stored on the current unit before each conversion.
                currentUnit.setUnitValue(result);
            }
            Unit unit = convertUtil.getConvertRate(convert.getCurrentType(), currentUnit, toUnit);
            NLog.i("ContentValues", "performConvert=result=" + result + ",toUnit=" + unit);
            // The separator in the converted value is changed only when the point setting is not
            // standard.
            if (unit != null && !mIsStandPoint) {
                unit.setUnitValue(StringUtils.convertPoint(unit.getUnitValue(), mIsStandPoint));
            }
            return unit;
        } catch (Exception e) {
            e.printStackTrace();
            // No value is shown rather than one left from an earlier conversion.
            toUnit.setUnitValue("");
            return toUnit;
        }

    }

    /**
     * 更新当前单位
     */
    private void updateCurrentUnit() {
        // Without a unit, both labels are cleared.
        if (currentUnit == null) {
            txtUnitFullName.setText("");
            txtUnit.setText("");
            return;
        }

        txtUnitFullName.setText(currentUnit.getFullName());
        txtUnit.setText(StringUtils.getMathSymbolString(currentUnit.getAbbreviation()));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.txt_unit:
                showPopupWindow(v);
                break;
            // Taps on the value do nothing until a unit exists, because transferCalculator reads
            // its abbreviation.
            case R.id.txt_unit_value:
                if (currentUnit == null) {
                    return;
                }
                transferCalculator();
                break;
        }
    }

    private void transferCalculator() {
        Intent intent = new Intent(context, CalculatorCustomActivity.class);
        intent.putExtra("unitName", currentUnit.getAbbreviation());
        // The same index that forms this page's topic name.
        intent.putExtra("index",index);
        context.startActivity(intent);
    }

    /**
     * 显示选择单位的弹框
     */
    private void showPopupWindow(View v) {

        // A new popup is built on every tap.
        final CustomPopupWindow popupWindow = new CustomPopupWindow();

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_unit, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SelectUnitAdapter unitAdapter = new SelectUnitAdapter(context);
        // Preselects the row of the current unit.
        unitAdapter.setSelectIndex(unitSelectIndex);
        unitAdapter.addData(convert.getUnit());
        recyclerView.setAdapter(unitAdapter);
        unitAdapter.setOnItemClickListener(new OnItemClickListener<Unit>() {
            @Override
            public void onItemClick(Unit unit, int position) {
                // The popup lists convert.getUnit() in order, so position is used directly as the
                // index.
                unitSelectIndex = position;
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();
                popupWindow.dismiss();
            }
        });

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //点其他地方消失

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);
        // Together with the background drawable, this lets taps outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Restores full opacity on dismiss, undoing the 0.4 dimming applied after the popup is
        // shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Below API 24 the popup drops down from the anchor. Otherwise it is placed at the
        // anchor's screen top plus its height: an anchor at y 300 with height 48 puts the popup at
        // y 348.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(v, 0, 0);
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] + v.getHeight());
        }

        //popupWindow背景半透明
        setBackgroundAlpha(0.4f);
    }


    /**
     * Must use the same index as the subscription, so the index must not change between
     * onCreateView and this call.
     */
    void onDestroyView() {
        NotificationCenter.defaultCenter().unsubscribe("receiveValue_" + index, topicSubscriber);
    }

    /**
     * 设置PopupWindow背景透明
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // The window is dimmed only when the context is an Activity; otherwise nothing happens.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * layout is set only in onCreateView, so this must not be called before it.
     */
    public void setLayoutBgColor(int bg){
        layout.setBackgroundColor(bg);
    }


}
