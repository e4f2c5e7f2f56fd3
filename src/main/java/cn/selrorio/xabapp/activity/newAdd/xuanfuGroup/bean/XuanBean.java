/*
 * Grid item: a display label and whether it is currently selected.
 */
package cn.selrorio.xabapp.activity.newAdd.xuanfuGroup.bean;

public class XuanBean {
    public String name;
    public boolean isClicked;
}
