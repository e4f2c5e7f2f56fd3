/*
 * Vehicle record response model: result holds a flag and a list of entries with five string
 * fields. No setters exist, so values are filled reflectively by field name.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 车辆出入记录
 */
public class CheliangData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String flag;
        private List<ListBean> list;

        public String getFlag() {
            return flag;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Reused by CheLiangInfoData through subclassing, so renaming a field here changes the
         * keys both responses expect.
         */
        public static class ListBean {
            private String car_number;
            private String enterorexit;
            private String week;
            private String pushtime;
            private String unit_name;

            public String getCar_number() {
                return car_number;
            }

            public String getEnterorexit() {
                return enterorexit;
            }

            public String getWeek() {
                return week;
            }

            public String getPushtime() {
                return pushtime;
            }

            public String getUnit_name() {
                return unit_name;
            }
        }
    }
}
