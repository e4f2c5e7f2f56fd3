/*
 * Model of the parent user-info response. Its result holds a flag, the account's name and
 * username, and one entry per student. Each entry carries that student's school, class, ids and
 * semester price strings.
 */
package cn.selrorio.xabapp.activity.newBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户信息（家长）：学生及其学校、班级
 */
public class UserInfo2 {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private UserBean user;
        /**
         * This is null when the key is absent. Each element carries its own school and class, so
         * two children at different schools give two separate entries.
         */
        private List<StudentsBean> students;

        public String getFlag() {
            return flag;
        }

        public UserBean getUser() {
            return user;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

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

        public static class StudentsBean {
            private String studentname;
            private String school;
            private String schoolsid;
            @SerializedName("class")
            private String classX;
            private String classsid;
            /**
             * These are the same semester and price strings as UserInfo1's SchoolBean, but here
             * they are held per student rather than once per account.
             */
            private String last;
            private String next;
            private String last_price;
            private String next_price;
            private String curr_price;

            public String getStudentname() {
                return studentname;
            }

            public String getSchool() {
                return school;
            }

            public String getSchoolsid() {
                return schoolsid;
            }

            public String getClassX() {
                return classX;
            }

            public String getClasssid() {
                return classsid;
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
    }
}
