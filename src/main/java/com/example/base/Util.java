/*
 * Static helpers shared across screens: toasts, a single tracked loading dialog, two-button
 * dialogs, date parsing and comparison, number formatting, hiding the keyboard and small lookups.
 * The loading dialog and the button listener are process-wide static fields. A later showdialog
 * therefore replaces an earlier dialog, and a later setOnButtonClickListener replaces the listener
 * for every two-button dialog still on screen.
 */
package com.example.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.application.MyApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具：提示、加载框、日期、数字
 */
public class Util {

    /**
     * The one tracked loading dialog, or null when none is tracked. It keeps a reference to its
     * Activity until dialog_dismiss clears it.
     */
    private static Dialog loadingDialog;
    private static OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        void onButtonClick(String text);
    }

    public static void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** 加载框，同一时间只有一个 */
    public static void showdialog(Activity activity, String text) {
        // Any earlier dialog is closed first, so only the newest one is tracked and none is left
        // on screen without a reference.
        dialog_dismiss();
        // An empty text falls back to the default message, and a null text throws
        // NullPointerException.
        loadingDialog = new AlertDialog.Builder(activity)
                .setMessage(text.isEmpty() ? "加载中…" : text)
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    public static void dialog_dismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so later calls never
            // touch a stale dialog.
            loadingDialog = null;
        }
    }

    /** 两个按钮的提示框，点击的按钮文字交给 setOnButtonClickListener 设置的监听 */
    public static void show_button_Dialog(Activity activity, String title, String button1, String button2, String content) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(button1, (dialog, which) -> onButtonClick(button1))
                .setNegativeButton(button2, (dialog, which) -> onButtonClick(button2))
                .show();
    }

    /**
     * With no listener set, a press only closes the dialog.
     */
    private static void onButtonClick(String text) {
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonClick(text);
        }
    }

    /** 对话框宽度设为屏幕宽度的 scale 倍 */
    public static void setDialogWindow(Activity activity, Dialog dialog, double scale) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: on a screen 1080 pixels wide with scale 0.8, the width is 864 pixels. The cast
        // truncates any fraction.
        params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * scale);
        window.setAttributes(params);
    }

    /** 两个日期（yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd）相隔的天数，按日期计 */
    public static int getGapCount(String startDate, String endDate) {
        // Both values are cut to their yyyy-MM-dd part, so the time of day is ignored. A
        // late-evening time and an early time on the next day therefore give 1.
        long start = time(day(startDate));
        long end = time(day(endDate));
        // Rounding the division absorbs the one-hour shift of a daylight-saving change, and abs
        // makes argument order irrelevant. An unparseable date counts as 0 milliseconds, so the
        // gap is then measured from the epoch.
        return (int) Math.abs(Math.round((end - start) / 86400000.0));
    }

    /** 1：第一个时间晚于第二个（未到期）；2：相同；3：早于（已逾期） */
    public static int getTimeCompareSize(String first, String second) {
        long a = time(first);
        long b = time(second);
        // Unparseable values become 0 and so compare as the earliest time.
        return a > b ? 1 : a == b ? 2 : 3;
    }

    private static String day(String date) {
        // Keeps the first ten characters, which is the yyyy-MM-dd part.
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static long time(String date) {
        // Length alone picks the pattern: more than ten characters is read as a full timestamp.
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Parsing uses the default time zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 转为整数，不是整数时为 0 */
    public static int convertInt(String value) {
        try {
            // The value is trimmed first, so " 12 " gives 12. Decimals such as 1.5 and values
            // outside the int range give 0, and a null value throws NullPointerException.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 保留两位小数；空为 0.00，不是数字时原样返回 */
    public static String keepDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "0.00";
        }
        try {
            // Uses HALF_UP rounding: 2.345 becomes 2.35 and 7 becomes 7.00. toPlainString avoids
            // exponent form, so 1E3 becomes 1000.00.
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** 输入框失去焦点并收起键盘 */
    public static void clearFocus(EditText editText, Activity activity) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token tells the input method which window to hide the keyboard from.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 分包类型 */
    public static String get_mall_group_name(String mall_group) {
        switch (mall_group) {
            case "1":
                return "劳务分包";
            case "2":
                return "专业分包";
            case "3":
                return "其他";
            default:
                // Any other code gives an empty name. A null value throws NullPointerException in
                // the string switch.
                return "";
        }
    }

    /** 导出文件的保存目录（以 / 结尾） */
    public static String getInnerSDCardPath() {
        // This is the app-specific external files directory, with a slash appended so callers can
        // add a file name directly.
        return MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    }
}
