/*
 * Homework and notice list model: result holds a flag and infolist. Each item has title, time,
 * content, creator and student name strings, plus a nested list of class entries that hold only a
 * class name. Values are filled reflectively, as there are no setters.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 作业、通知列表（发布历史、我的作业）
 */
public class HomeWorkData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<InfolistBean> infolist;

        public String getFlag() {
            return flag;
        }

        public List<InfolistBean> getInfolist() {
            return infolist;
        }

        public static class InfolistBean {
            private String title;
            private String createtime;
            private String content;
            private String creator;
            private String studentname;
            /**
             * A nested list, so one item can name several classes, each read through getClassname.
             */
            private List<ClassinfosBean> classinfos;

            public String getTitle() {
                return title;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getContent() {
                return content;
            }

            public String getStudentname() {
                return studentname;
            }

            public List<ClassinfosBean> getClassinfos() {
                return classinfos;
            }

            public static class ClassinfosBean {
                private String classname;

                public String getClassname() {
                    return classname;
                }
            }
        }
    }
}
