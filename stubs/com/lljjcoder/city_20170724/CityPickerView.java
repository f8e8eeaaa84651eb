package com.lljjcoder.city_20170724;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for citypickerview 2.x's CityPickerView (package city_20170724, not served by any
 * registry; shrunk member names kept): a province / city / district picker shown as a dialog at
 * the bottom of the screen, three wheels over the places in the app asset city_data.json
 * ([{"name", "cities": [{"name", "districts": [names]}]}]). 确定 tells the listener the three
 * picks; 取消, the back key or a tap outside the dialog tells it a().
 */
public class CityPickerView {
    private static JSONArray places;

    /** The province, city and district the wheels start at (a name, or the start of one). */
    public String i_3 = "", j = "", k_2 = "";

    private final Context context;
    private int textSizeSp = 18, backgroundPop = 0xa0000000, textColor = Color.BLACK, visibleItems = 5, itemPaddingDp = 5;
    private String confirmColor = "#0058d3", cancelColor = "#0058d3";
    private boolean provinceCyclic = true, cityCyclic = true, districtCyclic = true;
    private b_2 listener;

    /** OnCityItemClickListener: hears the outcome of a pick. */
    public interface b_2 {
        void a(ProvinceBean province, CityBean city, DistrictBean district);

        /** Cancelled. */
        void a();
    }

    private CityPickerView(Context context) {
        this.context = context;
    }

    /** setOnCityItemClickListener */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** show(): opens the picker at i_3 / j / k_2. */
    public void a() {
        final JSONArray provinces = places(context);
        LinearLayout wheels = new LinearLayout(context);
        NumberPicker province = wheel(wheels), city = wheel(wheels), district = wheel(wheels);
        wheels.setMinimumHeight(dp(visibleItems * (textSizeSp + 2 * itemPaddingDp)));
        fill(province, provinces, i_3, provinceCyclic);
        fill(city, children(provinces, province, "cities"), j, cityCyclic);
        fill(district, children(children(provinces, province, "cities"), city, "districts"), k_2, districtCyclic);
        province.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(city, children(provinces, province, "cities"), null, cityCyclic);
            fill(district, children(children(provinces, province, "cities"), city, "districts"), null, districtCyclic);
        });
        city.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(district, children(children(provinces, province, "cities"), city, "districts"), null, districtCyclic));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(wheels)
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.a(new ProvinceBean(picked(province)), new CityBean(picked(city)),
                                new DistrictBean(picked(district)));
                    }
                })
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.a();
                    }
                })
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setDimAmount(Color.alpha(backgroundPop) / 255f);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(confirmColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(cancelColor));
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setPadding(dp(itemPaddingDp), 0, dp(itemPaddingDp), 0);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    /** Puts the names of items on the wheel, at the first whose name starts with start (else the first). */
    private static void fill(NumberPicker picker, JSONArray items, String start, boolean cyclic) {
        String[] names = new String[Math.max(1, items.length())];
        int at = -1;
        for (int i = 0; i < names.length; i++) {
            Object item = items.opt(i);
            names[i] = item instanceof JSONObject ? ((JSONObject) item).optString("name") : item == null ? "" : item.toString();
            if (at < 0 && start != null && !start.isEmpty() && names[i].startsWith(start)) {
                at = i;
            }
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(Math.max(at, 0));
        picker.setWrapSelectorWheel(cyclic);
    }

    private static String picked(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    /** The list under key of the item the wheel shows. */
    private static JSONArray children(JSONArray items, NumberPicker wheel, String key) {
        JSONObject item = items.optJSONObject(wheel.getValue());
        JSONArray list = item == null ? null : item.optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The places from the asset, read once. */
    private static synchronized JSONArray places(Context context) {
        if (places == null) {
            try (InputStream in = context.getAssets().open("city_data.json")) {
                places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("city_data.json asset missing or broken", e);
            }
        }
        return places;
    }

    /** Builder */
    public static class a_2 {
        private final CityPickerView v;

        public a_2(Context context) {
            v = new CityPickerView(context);
        }

        public a_2 c(int sp) { v.textSizeSp = sp; return this; } // textSize (sp)
        public a_2 g(String color) { v.confirmColor = color; return this; } // confirm text colour
        public a_2 h(String color) { v.cancelColor = color; return this; } // cancel text colour
        public a_2 a(int color) { v.backgroundPop = color; return this; } // colour over the screen
        public a_2 d(String name) { v.i_3 = name; return this; } // province
        public a_2 e(String name) { v.j = name; return this; } // city
        public a_2 f(String name) { v.k_2 = name; return this; } // district
        public a_2 b(int color) { v.textColor = color; return this; } // wheel text colour
        public a_2 b(boolean cyclic) { v.provinceCyclic = cyclic; return this; }
        public a_2 c(boolean cyclic) { v.cityCyclic = cyclic; return this; }
        public a_2 d(boolean cyclic) { v.districtCyclic = cyclic; return this; }
        public a_2 d(int count) { v.visibleItems = count; return this; } // wheel height in rows
        public a_2 e(int dp) { v.itemPaddingDp = dp; return this; } // itemPadding (dp)

        /** build() */
        public CityPickerView a() {
            return v;
        }
    }
}
