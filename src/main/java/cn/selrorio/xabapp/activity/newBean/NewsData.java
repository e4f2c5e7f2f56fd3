/*
 * Model of one page of the news list. Each item in result.newslist reuses every field of
 * GetNewsData.ResultBean.NewBean through inheritance.
 */
package cn.selrorio.xabapp.activity.newBean;

import java.util.List;

/**
 * 新闻列表(page>=1)
 */
public class NewsData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<NewslistBean> newslist;

        public List<NewslistBean> getNewslist() {
            return newslist;
        }

        public static class NewslistBean extends GetNewsData.ResultBean.NewBean {
        }
    }
}
