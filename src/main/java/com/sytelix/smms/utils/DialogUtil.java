/*
 * Shows date and time pickers preset to the current moment and sends the chosen value back to the
 * page as a normal success result. Both show methods build the dialog inside runOnUiThread.
 * applyPicked formats the Calendar with a DateUtil pattern, wraps it in the success model and
 * hands the JSON to the JSCallBack.
 */
package com.sytelix.smms.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sytelix.smms.jsbridge.JSCallBack;
import com.sytelix.smms.jsbridge.JSResultUtil;

import java.util.Calendar;

public class DialogUtil {

    /**
     * 日期选择框，选中的日期(yyyy-MM-dd)回调给HTML
     */
    public static void showDatePickDialog(final Activity activity, final JSCallBack callBack) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there; the dialog must be built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is 0-based here, just as Calendar expects, so the third month
                        // arrives as 2 and passes through unchanged. The time of day keeps its
                        // current value.
                        calendar.set(year, month, dayOfMonth);
                        applyPicked(callBack, DateUtil.DATE_FORMAT_4, calendar);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * 时间选择框，选中的时间(HH:mm)回调给HTML
     */
    public static void showTimePickDialog(final Activity activity, final JSCallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Calendar calendar = Calendar.getInstance();
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The date part stays at today; only the hour and minute are replaced.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        applyPicked(callBack, DateUtil.DATE_FORMAT_7, calendar);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });
    }

    private static void applyPicked(JSCallBack callBack, String format, Calendar calendar) {
        // With a null callback the pick is discarded without error.
        if (callBack != null) {
            callBack.apply(new JSResultUtil().createSuccessNormalModel()
                    .setResult(DateUtil.getFormat(format).format(calendar.getTime())).model2JsonStr());
        }
    }
}
