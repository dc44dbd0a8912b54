/*
 * Holds one module's name and count, which are fixed at construction, plus three flags that start
 * false. BacklogTabAdapter.setSelectPosition rewrites all three flags for every item, and its bind
 * step reads them to choose color, weight and rounded corners.
 */
package com.example.tjhd.fragment.backlog.utils;

/**
 * 待办模块：名称、条数、是否选中，以及选中项上下邻居的圆角（上一项圆右下角，下一项圆右上角）
 */
public class BacklogTabItem {
    private String name;
    private int count;
    private boolean select;
    /**
     * After setSelectPosition, each radius flag is set on at most one item, a neighbour of the
     * selected item.
     */
    private boolean topRightRadius;
    private boolean bottomRightRadius;

    public BacklogTabItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isTopRightRadius() {
        return topRightRadius;
    }

    public void setTopRightRadius(boolean topRightRadius) {
        this.topRightRadius = topRightRadius;
    }

    public boolean isBottomRightRadius() {
        return bottomRightRadius;
    }

    public void setBottomRightRadius(boolean bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
    }
}
