/*
 * Model of the order-list response. Its result holds a list of orders, and each order keeps its
 * ids, amounts and times as strings, along with the semesters bought and the students or classes
 * it covers.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrderData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<OrderinfoBean> orderinfo;

        public List<OrderinfoBean> getOrderinfo() {
            return orderinfo;
        }

        /** 一个订单 */
        public static class OrderinfoBean {
            private String sid;
            private String createtime;
            private String ordertype;
            /**
             * The total is kept as the server's string, so any sum or comparison has to parse it
             * first.
             */
            private String total;
            /**
             * The state is text, so a check compares against "1" or "-1" as strings, not as ints.
             */
            private String state;       //-1 未付款，1 已付款
            private String paytime;
            /**
             * Several semesters share one string; splitting "2016-1,2016-2" on commas gives two
             * entries.
             */
            private String buy_info;    //购买的学期，如 2016-1,2016-2
            /**
             * This is null rather than empty when the JSON has no students key, because Gson
             * leaves absent fields unset.
             */
            private List<StudentsBean> students;

            public String getSid() {
                return sid;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getOrdertype() {
                return ordertype;
            }

            public String getTotal() {
                return total;
            }

            public String getState() {
                return state;
            }

            public String getPaytime() {
                return paytime;
            }

            public String getBuy_info() {
                return buy_info;
            }

            public List<StudentsBean> getStudents() {
                return students;
            }

            /** 订单里的学生（老师的订单为班级） */
            public static class StudentsBean {
                private String studentname;
                private String class_info;

                public String getStudentname() {
                    return studentname;
                }

                public String getClass_info() {
                    return class_info;
                }
            }
        }
    }
}
