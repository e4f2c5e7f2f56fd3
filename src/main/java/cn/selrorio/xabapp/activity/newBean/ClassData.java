/*
 * Course list response with a flag, whose entries reuse CoursesData's course fields.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 微课堂分类列表和搜索结果（getMiniClass flag=1/2, searchClass）。
 */
public class ClassData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Unlike CoursesData's result, this one also carries a flag; its info entries subclass
     * CoursesData's InfoBean without adding fields.
     */
    public static class ResultBean {
        private String flag;
        private List<InfoBean> info;

        public String getFlag() {
            return flag;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /** 一门课程，字段与精品课程相同。 */
        public static class InfoBean extends CoursesData.ResultBean.InfoBean {
        }
    }
}
