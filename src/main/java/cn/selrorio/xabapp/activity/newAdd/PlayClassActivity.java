/*
 * Plays one class video whose details arrive as intent string extras, showing its title, subject,
 * author, time and description beside a JCVideoPlayer. onCreate reads every extra before initView
 * and initData, which depend on them. onStart sends the video's sid to the play-count endpoint and
 * ignores the reply. Back presses go to the player first, and pausing releases all videos.
 */
package cn.selrorio.xabapp.activity.newAdd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import okhttp3.Call;

//课堂播放界面
public class PlayClassActivity extends AppCompatActivity{
	/**
	 * Indexed by the "subject" extra parsed as an integer, e.g. "2" shows "数学/", so that extra
	 * must be a number from 0 to 11.
	 */
	private String[] subjectNames={"全部","语文","数学","英语","绘画","物理","化学","生物","地理","政治","历史","其他"};
	private TextView name1;
	private TextView classInfo;
	private TextView teacher;
	private TextView time1;
	private TextView tvll1;
	private TextView py;
	private String author;
	private String cover_file;
	private String detail;
	private String imgurl;
	private String name;
	private String plays;
	private String school;
	private String sid;
	private String subject;
	private String time;
	private String videourl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_play);
		name1= (TextView) findViewById(R.id.tv_name);
		classInfo= (TextView) findViewById(R.id.tv_classInfo);
		teacher= (TextView) findViewById(R.id.tv_teacher);
		time1= (TextView) findViewById(R.id.tv_time);
		tvll1= (TextView) findViewById(R.id.tv_ll1);
		py= (TextView) findViewById(R.id.tv_py);

		author = getIntent().getStringExtra("author");

		cover_file = getIntent().getStringExtra("cover_file");
		detail = getIntent().getStringExtra("detail");
		imgurl = getIntent().getStringExtra("imgurl");
		name = getIntent().getStringExtra("name");
		plays = getIntent().getStringExtra("plays");
		school = getIntent().getStringExtra("school");
		sid = getIntent().getStringExtra("sid");
		subject = getIntent().getStringExtra("subject");
		time = getIntent().getStringExtra("time");
		videourl = getIntent().getStringExtra("videourl");

		initView();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// 提交播放次数
		String url = URLConsts.URL_SUB_SUBMITPLAYS+"?sid="+sid;
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {}

			@Override
			public void onResponse(String response, int id) {}
		});
	}

	private void initData() {
		name1.setText(name);
		classInfo.setText(subjectNames[Integer.parseInt(subject)]+"/");
		teacher.setText(author);
		time1.setText(time);
		tvll1.setText(detail);
	}

	private void initView() {
		// The small-window back image is hidden, and the player's own back button closes this
		// screen.
		JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jc_palyer);
		jcVideoPlayerStandard.tinyBackImageView.setVisibility(View.INVISIBLE);
		jcVideoPlayerStandard.backButton.setVisibility(View.VISIBLE);
		// 监听返回按钮
		jcVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The video URL and cover image come from extras read in onCreate, so this must run after
		// them.
		jcVideoPlayerStandard.setUp(videourl
				, JCVideoPlayer.SCREEN_LAYOUT_NORMAL);
		Picasso.with(this).load(imgurl).into(jcVideoPlayerStandard.thumbImageView);
	}

	@Override
	public void onBackPressed() {
		// A true result means the player consumed the press, so the activity stays open.
		if (JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing every player on pause stops playback when the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}

}
