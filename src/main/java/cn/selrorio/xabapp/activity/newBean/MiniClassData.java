/*
 * Model of the mini-class home response. Its result holds a flag string and two course lists,
 * public and web. Both item types inherit every field of CoursesData.ResultBean.InfoBean and add
 * none of their own.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 微课堂首页数据（getMiniClass, flag=0）：公开课 publics 和网络课程 web。
 */
public class MiniClassData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<PublicsBean> publics;
        private List<WebBean> web;

        public String getFlag() {
            return flag;
        }

        public List<PublicsBean> getPublics() {
            return publics;
        }

        public List<WebBean> getWeb() {
            return web;
        }

        /** 公开课，字段与精品课程相同。 */
        public static class PublicsBean extends CoursesData.ResultBean.InfoBean {
        }

        /** 网络课程，字段与公开课相同。 */
        public static class WebBean extends PublicsBean {
        }
    }
}
