/*
 * Holds one task's data for the construction progress screens: id, name, progress figures, limits
 * and plan dates as strings, a list of attached files, a list of progress_item_acceptance checks
 * and a list of strings read through getBefore_gantt. Every field is filled by the single
 * constructor. Status, isDefault, the planned dates, progress_default and before_gantt have
 * getters only, so after construction only the fields with setters can change. The nested FileBean
 * describes one attachment by URL, type, name and size, with an optional tag.
 */
package com.example.tjhd.project_details.construction_process.progress.constructor;

import java.util.ArrayList;

public class task_item {
    String id;
    String name;
    String planProgress;
    String progress;
    String min;
    String max;
    ArrayList<FileBean> file;
    String delete_allow;
    ArrayList<progress_item_acceptance> check;
    String status;
    boolean isDefault;
    String planed_start;
    String planed_end;
    String progress_default;

    public ArrayList<String> getBefore_gantt() {
        return before_gantt;
    }

    ArrayList<String> before_gantt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlanProgress() {
        return planProgress;
    }

    public void setPlanProgress(String planProgress) {
        this.planProgress = planProgress;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public ArrayList<FileBean> getFile() {
        return file;
    }

    public void setFile(ArrayList<FileBean> file) {
        this.file = file;
    }

    public String getDelete_allow() {
        return delete_allow;
    }

    public void setDelete_allow(String delete_allow) {
        this.delete_allow = delete_allow;
    }

    /**
     * Takes all fifteen values in declaration order; the three lists are stored as the references
     * passed in, so later changes made by the caller to those lists show up here too.
     */
    public task_item(String id, String name, String planProgress, String progress, String min, String max, ArrayList<FileBean> file, String delete_allow, ArrayList<progress_item_acceptance> check,String status,boolean isDefault,String planed_start,String planed_end,String progress_default,ArrayList<String> before_gantt) {
        this.id = id;
        this.name = name;
        this.planProgress = planProgress;
        this.progress = progress;
        this.min = min;
        this.max = max;
        this.file = file;
        this.delete_allow = delete_allow;
        this.check = check;
        this.status = status;
        this.isDefault = isDefault;
        this.planed_start = planed_start;
        this.planed_end = planed_end;
        this.progress_default = progress_default;

        this.before_gantt = before_gantt;
    }

    public String getPlaned_start() {
        return planed_start;
    }

    public String getPlaned_end() {
        return planed_end;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getStatus() {
        return status;
    }

    public String getProgress_default() {
        return progress_default;
    }

    public ArrayList<progress_item_acceptance> getCheck() {
        return check;
    }

    public void setCheck(ArrayList<progress_item_acceptance> check) {
        this.check = check;
    }

    /**
     * Attachment entry; whether the tag is set depends on which constructor built it, and size has
     * no setter.
     */
    public static class FileBean{
        private String url;
        private String type;
        private String name;
        private String size;

        /**
         * Full form including a tag; note that the tag argument comes before size in the parameter
         * list.
         */
        public FileBean(String url, String type, String name, String tag, String size) {
            this.url = url;
            this.type = type;
            this.name = name;
            this.tag = tag;
            this.size = size;
        }
        /**
         * Tagless form; tag stays null until setTag is called.
         */
        public FileBean(String url, String type, String name, String size) {
            this.url = url;
            this.type = type;
            this.name = name;
            this.size = size;
        }

        /**
         * Builds a new FileBean with the same URL, type, name and size but a null tag, leaving
         * this instance unchanged.
         */
        public FileBean toNoTagVersion(){
            return new FileBean(url,type,name,size);
        }

        public String getSize() {
            return size;
        }

        /**
         * Declared after the constructors but still assigned by the five-argument one; null
         * otherwise.
         */
        private String tag;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
