package cn.selrorio.xabapp.xinhao.listener;

public interface LoadData {

    void loadData(boolean hasData);
}
