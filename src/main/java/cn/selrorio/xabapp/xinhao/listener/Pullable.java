package cn.selrorio.xabapp.xinhao.listener;

public interface Pullable
{
	boolean canPullDown();

	boolean canPullUp();
}
