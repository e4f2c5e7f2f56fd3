/*
 * Course list response model: result holds an info list of courses, each a flat set of string
 * fields such as name, author, cover and video addresses, and play count. ClassData reuses the
 * course entry by subclassing, so field changes here affect both responses.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 精品课程列表
 */
public class CoursesData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Has no flag field, unlike most result beans here, so a status key in the response has no
     * place to be stored.
     */
    public static class ResultBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        /** 一门课程 */
        public static class InfoBean {
            private String author;
            private String cover_file;
            private String detail;
            private String imgurl;
            private String name;
            /**
             * Counts and times are kept as strings, e.g. a plays value must be parsed before any
             * arithmetic.
             */
            private String plays;
            private String school;
            private String sid;
            private String subject;
            private String time;
            private String videourl;

            public String getAuthor() {
                return author;
            }

            public String getCover_file() {
                return cover_file;
            }

            public String getDetail() {
                return detail;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getName() {
                return name;
            }

            public String getPlays() {
                return plays;
            }

            public String getSchool() {
                return school;
            }

            public String getSid() {
                return sid;
            }

            public String getSubject() {
                return subject;
            }

            public String getTime() {
                return time;
            }

            public String getVideourl() {
                return videourl;
            }
        }
    }
}
