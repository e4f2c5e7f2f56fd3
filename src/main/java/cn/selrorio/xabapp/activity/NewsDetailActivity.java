/*
 * Shows one news item passed in through intent extras. The title bar takes "title1", three text
 * views take the title, creator and creation time, and a WebView renders the HTML "content" after
 * a style rule that keeps images within the page width.
 */
package cn.selrorio.xabapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import antelope.app.IphoneTitleBarActivity;

import cn.selrorio.xabapp.R;

/**
 * 新闻详细页面
 * 
 */
public class NewsDetailActivity extends IphoneTitleBarActivity {

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newsandnotice_detail);

		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		String createtime = intent.getStringExtra("createtime");
		String creator = intent.getStringExtra("creator");
		intent.getStringExtra("icon");
		intent.getStringExtra("sid");
		intent.getStringExtra("text");
		String title = intent.getStringExtra("title");
		String title1 = intent.getStringExtra("title1");

		//设置标题
		setTitle( title1);
		
		((TextView) findViewById(R.id.tv_notice_title)).setText(title);
		((TextView) findViewById(R.id.tv_notice_author)).setText(creator);
		((TextView) findViewById(R.id.tv_notice_createtime)).setText(createtime);
		WebView webView = ((WebView) findViewById(R.id.tv_notice_content));
		//css限制正文图片最大宽度
		webView.loadDataWithBaseURL(null, "<style> img{ max-width:100%; height:auto;} </style>"+content, "text/html", "utf-8", null);

		return true;
	}

}
