/*
 * View that stores itself in the static playview field when constructed, so the most recently
 * created instance can be reached from anywhere.
 */
package dorlarex.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 华迈视频的显示窗口（play_activity中）。创建时记入静态的playview，播放策略用它显示或隐藏画面。
 */
public class PlayView extends View {

	public static PlayView playview;

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		playview = this;
	}
}
