/*
 * Model of the notice list. Each item in result.noticelist inherits all its fields from
 * GetNewsData.ResultBean.NewBean, so notices and news share one shape.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 通知公告列表
 */
public class NoticeData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<NoticelistBean> noticelist;

        public List<NoticelistBean> getNoticelist() {
            return noticelist;
        }

        public static class NoticelistBean extends GetNewsData.ResultBean.NewBean {
        }
    }
}
