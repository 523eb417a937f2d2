/*
 * Shows the platform date picker, seeded from a yyyy-MM-dd string and limited to whole years from
 * minYear through maxYear. The chosen date goes back through IChooseDateValue in the same format.
 */
package com.zaldevel.datepick;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择
 */
public class MyDatePick {

    /**
     * 显示日期选择框
     *
     * @param activity 当前界面
     * @param date     初始日期 yyyy-MM-dd，为空或格式不对时取今天
     * @param title    标题
     * @param minYear  最小年份（1月1日）
     * @param maxYear  最大年份（12月31日）
     * @param callback 选中后回调 yyyy-MM-dd
     */
    public static void showDataPick(Activity activity, String date, String title, int minYear, int maxYear,
                                    final MyAlertDialog.IChooseDateValue callback) {
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Strict parsing rejects dates such as 2020-02-30 instead of rolling them into March.
            // A null or malformed date throws, and the catch falls back to today.
            sdf.setLenient(false);
            cal.setTime(sdf.parse(date));
        } catch (Exception e) {
            cal = Calendar.getInstance();
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1; for example, year 2021, month 0,
                // day 5 becomes 2021-01-05.
                callback.onChooseDateValue(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        Calendar min = Calendar.getInstance();
        // clear() drops the current time of day, so the range starts at midnight on 1 January and
        // ends at 23:59:59 on 31 December.
        min.clear();
        min.set(minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        DatePicker picker = dialog.getDatePicker();
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());

        dialog.setTitle(title);
        dialog.show();
    }
}
