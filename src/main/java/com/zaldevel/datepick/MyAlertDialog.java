/*
 * Declares the callback that receives a chosen date as yyyy-MM-dd text.
 */
package com.zaldevel.datepick;

/**
 * 日期选择对话框的回调
 */
public class MyAlertDialog {

    /**
     * 选中日期后回调，日期格式 yyyy-MM-dd
     */
    public interface IChooseDateValue {
        void onChooseDateValue(String date);
    }
}
