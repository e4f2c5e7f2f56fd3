/*
 * Class list response: result holds a flag and classList, each entry a name and sid pair, both
 * strings.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 班级列表
 */
public class GetClassList {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<ClassListBean> classList;

        public String getFlag() {
            return flag;
        }

        public List<ClassListBean> getClassList() {
            return classList;
        }

        /**
         * Same shape as GetSchoolList's entries; sid is a string, so it can be put back into query
         * strings unchanged.
         */
        public static class ClassListBean {
            private String name;
            private String sid;

            public String getName() {
                return name;
            }

            public String getSid() {
                return sid;
            }
        }
    }
}
