package cn.selrorio.xabapp.xinhao.listener;

import android.view.View;

public interface Listener {
    void OnClick(View v);
}
