/*
 * News front page model read with Gson: result holds three lists, new, top and recommend, whose
 * entries share the same seven string fields. TopBean and RecommendBean subclass NewBean without
 * adding anything, giving each list its own element type while keeping one field set.
 */
package cn.selrorio.xabapp.activity.newBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 新闻首页数据(page=0)：最新(new)、置顶(top)、推荐(recommend)
 */
public class GetNewsData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * new is a Java keyword, so the field is named newX and the annotation maps it to the JSON
         * key "new"; the field can be renamed, but the annotation must stay.
         */
        @SerializedName("new")
        private List<NewBean> newX;
        private List<TopBean> top;
        private List<RecommendBean> recommend;

        public List<NewBean> getNewX() {
            return newX;
        }

        public List<TopBean> getTop() {
            return top;
        }

        public List<RecommendBean> getRecommend() {
            return recommend;
        }

        /** 一条新闻 */
        public static class NewBean {
            private String content;
            private String createtime;
            private String creator;
            private String icon;
            private String sid;
            private String text;
            private String title;

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getCreator() {
                return creator;
            }

            public String getIcon() {
                return icon;
            }

            public String getSid() {
                return sid;
            }

            public String getText() {
                return text;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class TopBean extends NewBean {
        }

        public static class RecommendBean extends NewBean {
        }
    }
}
