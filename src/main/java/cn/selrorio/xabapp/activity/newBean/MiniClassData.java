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

        public static class PublicsBean {
            private String author;
            private String cover_file;
            private String detail;
            private String imgurl;
            private String name;
            private String plays;
            private String school;
            private String sid;
            private String subject;
            private String time;
            private String videourl;

            public String getAuthor() { return author; }

            public String getCover_file() { return cover_file; }

            public String getDetail() { return detail; }

            public String getImgurl() { return imgurl; }

            public String getName() { return name; }

            public String getPlays() { return plays; }

            public String getSchool() { return school; }

            public String getSid() { return sid; }

            public String getSubject() { return subject; }

            public String getTime() { return time; }

            public String getVideourl() { return videourl; }
        }

        /** 网络课程，字段与公开课相同。 */
        public static class WebBean extends PublicsBean {
        }
    }
}
