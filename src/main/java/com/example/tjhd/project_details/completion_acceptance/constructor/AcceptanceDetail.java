package com.example.tjhd.project_details.completion_acceptance.constructor;

/**
 * One row of the acceptance details list. type: 1 section title (content is the bill status),
 * 2 application/acceptance information (content is its JSON), 5 application template content,
 * 3 rectification item (content is its JSON), 10 closing row.
 */
public class AcceptanceDetail {
    private int type;
    private String title;
    private String content;
    private String result = "";
    private String acceptance_path = "";
    private String showRight = "";

    public AcceptanceDetail(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public AcceptanceDetail(int type, String title, String content, String showRight) {
        this(type, title, content);
        this.showRight = showRight;
    }

    /** bills_type and isFold are taken as the callers pass them; information rows always show whole. */
    public AcceptanceDetail(int type, String title, String content, String bills_type, String result, boolean isFold) {
        this(type, title, content);
        this.result = result;
    }

    public AcceptanceDetail(int type, String title, String content, String bills_type, String result, boolean isFold, String acceptance_path) {
        this(type, title, content, bills_type, result, isFold);
        this.acceptance_path = acceptance_path;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getResult() {
        return result;
    }

    public String getAcceptance_path() {
        return acceptance_path;
    }

    public String getShowRight() {
        return showRight;
    }
}
