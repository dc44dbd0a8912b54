/*
 * Stand-in of the scanner library's result event (not the real library): the text of a scanned
 * code, posted on EventBus by the scanner stand-in (CaptureActivity).
 */
package com.yzq.zxinglibrary.bean;

public class code_my_event {
    private final String code;

    public code_my_event(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
