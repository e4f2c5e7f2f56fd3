/*
 * School list response: result holds a flag and schoolInfoList, each entry a name and sid string
 * pair, the same shape as GetClassList's entries but a separate type.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 学校列表
 */
public class GetSchoolList {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<SchoolInfoListBean> schoolInfoList;

        public String getFlag() {
            return flag;
        }

        public List<SchoolInfoListBean> getSchoolInfoList() {
            return schoolInfoList;
        }

        public static class SchoolInfoListBean {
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
