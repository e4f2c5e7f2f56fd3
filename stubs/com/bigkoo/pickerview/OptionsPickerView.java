/*
 * Shows the two lists on two NumberPickers in a plain AlertDialog, unlike the library, which draws
 * its own wheel views in a panel at the bottom of the screen.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for the bigkoo Android-PickerView OptionsPickerView (not served by any registry): a dialog with
 * two linked wheels (android.widget.NumberPicker) and 确定/取消. Only the members that the app calls.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int textSize = 18, select1, select2;
        private String label1, label2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentTextSize(int size) {
            textSize = size;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            select1 = option1;
            select2 = option2;
            return this;
        }

        /** The app passes false: every item carries its label, as here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * label3 is dropped, because this picker has only two wheels while the library can show a
         * third.
         */
        public Builder setLabels(String label1, String label2, String label3) {
            this.label1 = label1;
            this.label2 = label2;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private List<?> items1;
    private List<? extends List<?>> items2;

    private OptionsPickerView(Builder b) {
        this.b = b;
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
    }

    public void show() {
        LinearLayout box = new LinearLayout(b.context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker p1 = wheel(box), p2 = wheel(box);
        fill(p1, items1, b.label1, b.select1);
        fill(p2, items2.get(p1.getValue()), b.label2, b.select2);
        p1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(p2, items2.get(newVal), b.label2, 0);
            }
        });
        new AlertDialog.Builder(b.context).setView(box).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        b.listener.onOptionsSelect(p1.getValue(), p2.getValue(), 0, null);
                    }
                }).show();
    }

    private NumberPicker wheel(LinearLayout box) {
        NumberPicker p = new NumberPicker(b.context);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize,
                    b.context.getResources().getDisplayMetrics()));
        }
        box.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    private void fill(NumberPicker p, List<?> items, String label, int selected) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i) + (label != null ? label : "");
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(names.length - 1);
        p.setDisplayedValues(names);
        p.setValue(Math.min(selected, names.length - 1));
        p.setWrapSelectorWheel(false);
    }
}
