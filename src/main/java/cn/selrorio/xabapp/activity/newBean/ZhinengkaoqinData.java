/*
 * Model of the attendance-record response. Its result holds a flag and a list of records, and each
 * record names a person, a school and a time, all kept as the server's raw strings.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 智能考勤记录
 */
public class ZhinengkaoqinData {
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

        public static class ListBean {
            private String person_name;
            private String school;
            /**
             * The time is a string, so sorting records by it or reformatting it needs parsing by
             * the caller.
             */
            private String time;

            public String getPerson_name() {
                return person_name;
            }

            public String getSchool() {
                return school;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
