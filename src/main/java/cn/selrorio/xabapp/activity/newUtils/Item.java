/*
 * Holder for one title string, read and written through a plain getter and setter.
 */
package cn.selrorio.xabapp.activity.newUtils;

/**
 * 微课堂列表中一栏的标题。
 */
public class Item {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
