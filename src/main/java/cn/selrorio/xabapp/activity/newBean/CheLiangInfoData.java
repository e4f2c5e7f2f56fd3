/*
 * Per-vehicle record response with the same result shape as CheliangData: a flag and a list of
 * entries.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 单辆车的出入记录
 */
public class CheLiangInfoData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<ListBean> list;

        public String getFlag() {
            return flag;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Adds nothing, so it carries exactly the five fields of CheliangData's entries, and
         * changes there apply here too.
         */
        public static class ListBean extends CheliangData.ResultBean.ListBean {
        }
    }
}
