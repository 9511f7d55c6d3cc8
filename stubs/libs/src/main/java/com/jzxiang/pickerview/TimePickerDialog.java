/*
 * Stand-in for the jzxiang pickerview (not served): a dialog with year, month, day, hour and minute
 * wheels (NumberPickers), a title and cancel/sure buttons. Sure hands the picked time, kept within
 * the minimum and maximum, to the callback; cancel just closes.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private Builder config = new Builder();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public static class Builder {
        private String cancel = "Cancel";
        private String title = "";
        private String sure = "OK";
        private final String[] units = {"", "", "", "", ""};
        private long min;
        private long max = Long.MAX_VALUE;
        private long current = System.currentTimeMillis();
        private int themeColor = 0xFFE60012;
        private Type type = Type.ALL;
        private boolean cyclic = true;
        private int normalColor = 0xFF999999;
        private int selectorColor = 0xFF404040;
        private int textSize = 12;
        private OnDateSetListener callBack;

        public Builder setCancelStringId(String text) { cancel = text; return this; }
        public Builder setTitleStringId(String text) { title = text; return this; }
        public Builder setSureStringId(String text) { sure = text; return this; }
        public Builder setYearText(String text) { units[0] = text; return this; }
        public Builder setMonthText(String text) { units[1] = text; return this; }
        public Builder setDayText(String text) { units[2] = text; return this; }
        public Builder setHourText(String text) { units[3] = text; return this; }
        public Builder setMinuteText(String text) { units[4] = text; return this; }
        public Builder setMinMillseconds(long millis) { min = millis; return this; }
        public Builder setMaxMillseconds(long millis) { max = millis; return this; }
        public Builder setCurrentMillseconds(long millis) { current = millis; return this; }
        public Builder setThemeColor(int color) { themeColor = color; return this; }
        /**
         * The type is stored but never read, so all five wheels always show; the library shows
         * only the wheels its type names.
         */
        public Builder setType(Type type) { this.type = type; return this; }
        public Builder setCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }
        public Builder setWheelItemTextNormalColor(int color) { normalColor = color; return this; }
        public Builder setWheelItemTextSelectorColor(int color) { selectorColor = color; return this; }
        public Builder setWheelItemTextSize(int size) { textSize = size; return this; }
        public Builder setCallBack(OnDateSetListener listener) { callBack = listener; return this; }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(requireContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(config.cancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(requireContext());
        title.setText(config.title);
        title.setGravity(Gravity.CENTER);
        Button sure = button(config.sure);
        sure.setOnClickListener(v -> {
            if (config.callBack != null) {
                config.callBack.onDateSet(this, picked());
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sure);
        root.addView(bar);
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER);
        Calendar start = calendar(Math.min(Math.max(config.current, config.min), config.max));
        // Only the year wheel follows the minimum and maximum; month, day, hour and minute always
        // offer their full ranges, and a pick outside the bounds is clamped in picked(). The
        // library narrows every wheel at the bounds instead.
        int[][] ranges = {{calendar(config.min).get(Calendar.YEAR), config.max == Long.MAX_VALUE ? 2100 : calendar(config.max).get(Calendar.YEAR)},
                {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(requireContext());
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setValue(start.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            wheel.setWrapSelectorWheel(config.cyclic);
            // Wheel colour and size apply only from API 29, and every item takes the selector
            // colour; the library's wheels draw unselected items in the normal colour on all
            // levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(config.selectorColor);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize, getResources().getDisplayMetrics()));
            }
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> fitDays());
            wheels[i] = wheel;
            TextView unit = new TextView(requireContext());
            unit.setText(config.units[i]);
            // The normal colour reaches only these unit labels here.
            unit.setTextColor(config.normalColor);
            row.addView(wheel);
            row.addView(unit);
        }
        fitDays();
        root.addView(row);
        dialog.setContentView(root);
        return dialog;
    }

    /** The picked time, kept within the minimum and maximum. */
    private long picked() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(), wheels[3].getValue(), wheels[4].getValue());
        return Math.min(Math.max(time.getTimeInMillis(), config.min), config.max);
    }

    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        wheels[2].setWrapSelectorWheel(config.cyclic);
    }

    private Button button(String text) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setTextColor(config.themeColor);
        button.setBackgroundColor(0);
        return button;
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
