/*
 * Common contract for the SDK-specific playback strategies of PlayActivity. It holds the activity
 * and the createhandler flag, which subclasses pass on to their clones.
 */
package dorlarex.demo;

abstract  class IPlayActivityStrategy {
	PlayActivity playActivity=null;
	boolean createhandler=false;
	IPlayActivityStrategy(PlayActivity playActivity,boolean createhandler){
		this.playActivity=playActivity;
		this.createhandler=createhandler;
	}
	
	public  abstract void showVideoView();
	public  abstract void hideVideoView();
	public  abstract boolean isOnline(String nodeId);
	public  abstract boolean loginEx(String nodeId, Callback callback);
	public  abstract boolean videoStarting();
	public  abstract void releaseResources(boolean isPlaying, boolean isLoginSuccess,
			PlayActivity.MyPlayThread mMyPlayThread);
	//启动本地录像
	public  abstract boolean startLocalRecord(String path);
	//停止本地录像
	public  abstract void stopLocalRecord();
	//本地拍照
	public  abstract boolean localCapture(String path);
	//开始本地回放
	public  abstract void startLocalPlayback(String path);
	//停止本地回放
	public  abstract void stopLocalPlayback();
	//获取本地回放播放位置
	public  abstract int getLocalPlaybackpostion();
	//获取本地录像回放的总时长
	public  abstract int getLocalRecordTime();
	/**
	 * clone is redeclared public and abstract and returns this type, so each strategy builds its
	 * own copy without Cloneable.
	 */
	@Override
	public abstract IPlayActivityStrategy clone();
}
