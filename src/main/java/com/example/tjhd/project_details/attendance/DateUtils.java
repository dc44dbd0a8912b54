package com.example.tjhd.project_details.attendance;

/**
 * Date texts as the screens show them.
 */
public class DateUtils {

    /** "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm"; any other text is returned as is. */
    public static String DeleteSeconds(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return time.substring(0, 16);
        }
        return time;
    }
}
