/*
 * Alarm response model: the root holds one result with a flag and a list of alarm entries, each
 * carrying only string fields. With no setters or constructors, instances can only be filled by
 * reflection, such as a JSON mapper matching field names.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 报警信息
 */
public class BaojingxinxiData {
    /**
     * The only root field; the flag and list both sit under result.
     */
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
         * Every value, including times and yes/no style fields, stays a string, so callers parse
         * or compare the text themselves.
         */
        public static class ListBean {
            private String sid;
            private String alarmtime;
            private String address;
            private String ishaikang;
            private String name;
            private String phone;
            private String islift;
            private String lifttime;
            private String isMySelf;

            public String getSid() {
                return sid;
            }

            public String getAlarmtime() {
                return alarmtime;
            }

            public String getAddress() {
                return address;
            }

            public String getIshaikang() {
                return ishaikang;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getIslift() {
                return islift;
            }

            public String getLifttime() {
                return lifttime;
            }

            public String getIsMySelf() {
                return isMySelf;
            }
        }
    }
}
