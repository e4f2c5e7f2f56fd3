package cn.selrorio.xabapp.xinhao.listener;

import cn.selrorio.xabapp.xinhao.view.PullToRefreshLayout;

public interface OnRefreshListener {

	void onRefresh(PullToRefreshLayout pullToRefreshLayout);

	void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

}
