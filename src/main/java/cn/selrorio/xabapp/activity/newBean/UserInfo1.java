/*
 * Model of the teacher user-info response. Its result holds a flag, the account's name and
 * username, the school with its semester and price strings, and the classes taught, each given as
 * a name and a sid.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 用户信息（老师）：学校和所带班级
 */
public class UserInfo1 {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private UserBean user;
        private SchoolBean school;
        /**
         * This is null rather than empty when the response omits classinfo, because Gson leaves
         * absent fields unset, so check it before iterating.
         */
        private List<ClassinfoBean> classinfo;

        public String getFlag() {
            return flag;
        }

        public UserBean getUser() {
            return user;
        }

        public SchoolBean getSchool() {
            return school;
        }

        public List<ClassinfoBean> getClassinfo() {
            return classinfo;
        }

        /**
         * This has the same two fields as UserInfo2's UserBean, but it is a separate type, so
         * neither can be assigned to the other.
         */
        public static class UserBean {
            private String name;
            private String username;

            public String getName() {
                return name;
            }

            public String getUsername() {
                return username;
            }
        }

        public static class SchoolBean {
            private String name;
            private String sid;
            /**
             * The semester and all three price fields are kept exactly as sent, as strings, so any
             * numeric use needs parsing first.
             */
            private String last;
            private String next;
            private String last_price;
            private String next_price;
            private String curr_price;

            public String getName() {
                return name;
            }

            public String getSid() {
                return sid;
            }

            public String getLast() {
                return last;
            }

            public String getNext() {
                return next;
            }

            public String getLast_price() {
                return last_price;
            }

            public String getNext_price() {
                return next_price;
            }

            public String getCurr_price() {
                return curr_price;
            }
        }

        public static class ClassinfoBean {
            private String classname;
            private String classsid;

            public String getClassname() {
                return classname;
            }

            public String getClasssid() {
                return classsid;
            }
        }
    }
}
