/*
 * Lets a user write a homework item or a notice and publish it to chosen classes. The body is
 * edited in a WebView whose page is contenteditable. A picked image is shrunk, uploaded on a
 * worker thread and appended to the page as an img tag. Classes are fetched once on a background
 * thread into two index-aligned arrays, which the multi-choice picker reads to build the
 * comma-terminated classSids. Submitting asks the page for its body HTML; the JavaScript callback
 * copies it into the content view and starts an AsyncTask that sends token, title, type, text and
 * class ids in one GET request, then finishes the screen on success.
 */
package cn.selrorio.xabapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import antelope.app.util.ToastUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;

import com.easemob.chatuidemo.parse.ParseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends IphoneTitleBarActivity {
	private TextView type,title,content,classname;
	private Button submitinfo;
	/**
	 * Class names and their ids share one index, so slot i of each array describes the same class.
	 * Both are written by the getClasses thread and read on the UI thread, and they stay null
	 * until the fetch succeeds.
	 */
	private volatile String[] classname_temp;
	private volatile String[] classsid_temp;
	private AsyncTask synctask=null;
	private ProgressDialog dialog;
	/**
	 * Holds the raw classList array from the last successful class fetch.
	 */
	JSONArray class_json=new JSONArray();
	private WebView homeworkwebview;
	/**
	 * Set when the title-bar button is tapped. onActivityResult uses its path both as the
	 * compression target and as the upload source, so the button must run before a result arrives.
	 */
	private Uri photoUri;
	/**
	 * Lists the selected class ids, each followed by a comma, for example "3,7,". The picker
	 * rebuilds it and the submit task sends it.
	 */
	private String classSids = "";

	@Override
	public void onCreateRightView(){
		// Shows the title bar's right-hand view and turns it into the insert-picture button.
		this.findViewById(R.id.iphonetitlerightview).setVisibility(View.VISIBLE);
		((TextView)this.findViewById(R.id.iphonetitlerightview)).setText("插入图片");
		this.findViewById(R.id.iphonetitlerightview).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File picture_file_dir = new File(Environment.getExternalStorageDirectory(), "/upload");
				// Creates the upload folder and an empty upload.jpeg when they are missing, so
				// photoUri points at a real path before the picker opens.
				if (!picture_file_dir.exists()) {
					picture_file_dir.mkdirs();
				}
				File picture_file = new File(picture_file_dir, "upload.jpeg");

				if (!picture_file.exists()) {
					try {
						picture_file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				photoUri = Uri.fromFile(picture_file);


				// Opens the gallery for any image type. Request code 12 is the value
				// onActivityResult matches.
				Intent pick = new Intent(Intent.ACTION_PICK, null);
				pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				HomeworkActivity.this.startActivityForResult(pick, 12);
			}
		});
	}
	/**
	 * JSONObject.quote wraps the value in double quotes and escapes it as a JavaScript string
	 * literal. \x25 is the JavaScript escape for the percent sign, so the script still sees %
	 * while the javascript: URL text passed to loadUrl contains no raw percent signs.
	 */
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\x25");
	}

	/**
	 * Scales the longer side down to 500 pixels, keeping the aspect ratio, and writes the result
	 * to tarpath as a JPEG at quality 70. For example, 2000x1000 gives be 4 and 500x250. With
	 * equal sides neither branch runs, so be stays 1 and a 1000x1000 image keeps its size.
	 */
	public void compressPicture(Uri originalpath,String tarpath) throws IOException{
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		ContentResolver cr = this.getContentResolver();
		Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, originalpath);
		op.inJustDecodeBounds = false;
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float hh = 500f;
		float ww = 500f;
		float be = 1;
		if (width > height && width > ww) {
			be = width/ww;
		} else if (width < height && height > hh) {
			be = height/hh;
		}
		if (be <= 0) {
			be = 1;
		}
		op.inSampleSize = (int) be;// 设置缩放比例
		bitmap = MediaStore.Images.Media.getBitmap(cr, originalpath);
		int newwidth = (int) (width/be);
		int newheight = (int) (height/be);
		bitmap = Bitmap.createScaledBitmap(bitmap, newwidth, newheight, true);//压缩好比例大小后再进行质量压缩
		try {
			FileOutputStream out = new FileOutputStream(tarpath);
			if(bitmap != null){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12) {
			switch(requestCode) {
			case 12: {
				// Any result other than a cancel goes on to compress and upload the chosen image.
				if (resultCode != RESULT_CANCELED) {
                	try {
						compressPicture(data.getData(),photoUri.getPath());
						// Reads the compressed file into memory before the thread starts, so the
						// worker only performs the network upload.
						final byte[] picture = FileUtils.readFileToByteArray(new File(photoUri.getPath()));
						dialog=ProgressDialog.show(this,"正在上传图片，请稍等！",getString(R.string.dl_waiting));

						new Thread(new Runnable(){

							public void run() {
								// Runs off the UI thread. Whatever URL the upload returns is
								// quoted and passed to the page's insertPhoto, which appends an
								// img with that src.
								final String url = ParseManager.uploadpicture(picture);
								runOnUiThread(new Runnable(){

									public void run() {
										dialog.dismiss();
										homeworkwebview.loadUrl("javascript:insertPhoto("+toJsStringLiteral(url)+")");
									}});
							}}).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                break;
			}
			}
		}
	}

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_homework_or_anofication);
		setTitle("发布作业/通知");
		type = (TextView) findViewById(R.id.usertype);
		title=(TextView)findViewById(R.id.et_title);
		content=(TextView)findViewById(R.id.et_content);
		classname=(TextView)findViewById(R.id.usertype1);
		submitinfo=(Button)findViewById(R.id.btn_CommitInfo);
		homeworkwebview = (WebView)findViewById(R.id.homeworkwebview);
		// JavaScript must be on for both page functions and for the bridge below.
		homeworkwebview.getSettings().setJavaScriptEnabled(true);
		homeworkwebview.loadData("<html><head>"
				+ "<script>"
				+ "function getDocumentEditedBodyHtml(){webview.getbodyhtml(document.body.innerHTML);} "
				+ "function insertPhoto(path){ root = document.body; img = document.createElement('img'); img.setAttribute('src',path); root.appendChild(img); }"
				+ " </script>"
				+ "<style type='text/css'>* {outline: 0px solid transparent; -webkit-tap-highlight-color: rgba(0,0,0,0); -webkit-touch-callout: none;}</style>"
				+ "</head><body contenteditable='true' style='overflow:auto;'></body></html>", "text/html; charset=UTF-8", null);
		// The bridge is registered under the name "webview", the name the page script calls. The
		// annotation exposes getbodyhtml to the page. Bridge calls arrive on a WebView background
		// thread, which is why the work is posted to the UI thread.
		homeworkwebview.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void getbodyhtml(final String bodyhtml){
				runOnUiThread(new Runnable(){

					public void run() {
						// The HTML is stored in the content view before the task starts, because
						// doInBackground reads the text back from that view.
						content.setText(bodyhtml);
						synctask=new AsyncTask<Object,Void,Boolean>(){

							protected Boolean doInBackground(Object... params) {
								JSONObject jo=new JSONObject();
								// Reads the login token from the "share" preferences; it is an
								// empty string when none is stored.
								String token=getSharedPreferences("share", Activity.MODE_PRIVATE).getString("currentToken", "");
								final String homeworktitle=title.getText().toString();
								final String utype=type.getText().toString();
								final String homeworkcontent=content.getText().toString();
								try {
									// Title, type and text are URL-encoded twice, so the server
									// must decode twice. classSids always ends with a comma once
									// any class is ticked, and the substring drops it. With no
									// class ticked the string is empty, substring throws, no
									// request is sent and the catch below reports the failure.
									String result= InputStreamUtil.toString(HttpConnection.get(URLConsts.URL_SUB_ADDTEACHERPUBLIC+"?token="+token+"&title="+URLEncoder.encode(URLEncoder.encode(homeworktitle,"UTF-8"),"UTF-8")+"&type="+URLEncoder.encode(URLEncoder.encode(utype,"UTF-8"),"UTF-8")+"&text="+URLEncoder.encode(URLEncoder.encode(homeworkcontent,"UTF-8"),"UTF-8")+"&classsids="+classSids.substring(0,classSids.length()-1)));
									final JSONObject regresult=new JSONObject(result).getJSONObject("result");
									HomeworkActivity.this.runOnUiThread(new Runnable(){

										public void run() {

											// Checks the whole result object's text for the
											// failure marker. If it is present, the server's
											// message is shown and the screen stays open;
											// otherwise the success toast is shown and the
											// activity finishes.
											if(regresult.toString().indexOf("获取失败")!=-1)
											{
												try {
													Toast.makeText(HomeworkActivity.this, regresult.getString("message"), Toast.LENGTH_LONG).show();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											else
											{

												Toast.makeText(HomeworkActivity.this, "发布成功", Toast.LENGTH_LONG).show();
												finish();
											}
										}
									});


								} catch (Exception e1) {
									e1.printStackTrace();
									ToastUtil.showToast(HomeworkActivity.this, "发布失败", 1000L);
								}
								// The Boolean result is never read; all feedback is given by
								// toasts.
								return null;
							}

						};
						synctask.execute();
					}});
			}
		}, "webview");

		submitinfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submitinfo();
			}
		});
		// Starts the class fetch at creation so the list is usually ready by the time the picker
		// is opened.
		getClasses();
		this.findViewById(R.id.select_usertype_relative).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				final String[] types = new String[]{"作业","通知"};

				new AlertDialog.Builder(HomeworkActivity.this).setTitle("请选择类型").setSingleChoiceItems(types, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chosen label itself is what the submit task sends as the type
						// parameter.
						type.setText(types[which]);
						dialog.cancel();
					}

				}).show();
			}});
		this.findViewById(R.id.select_usertype_relative1).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Takes one read of the volatile field, so the whole dialog works on a single
				// array even if a later fetch replaces it.
				final String[] classnames=	classname_temp;
				if(classnames==null)
					ToastUtil.showToast(HomeworkActivity.this,"班级信息正在加载，请稍后！", 1000L);
				else
				{
					// Each time the dialog opens, every box starts cleared. classSids and the
					// label keep the earlier choice until a box is touched.
					final boolean[] chsBool=new boolean[classnames.length];
					for(int i=0;i<classnames.length;i++)
						chsBool[i]=false;
					LayoutInflater inflater = HomeworkActivity.this.getLayoutInflater();
					View customtitle=inflater.inflate(R.layout.alertdialog_title, null);
					((TextView)customtitle.findViewById(R.id.name)).setText("请选择班级");
					AlertDialog.Builder builder=new AlertDialog.Builder(HomeworkActivity.this);
					builder.setCustomTitle(customtitle);
					final AlertDialog alertdialog=builder.setTitle("请选择班级").setMultiChoiceItems(classnames, chsBool, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Both the label and classSids are rebuilt from every check state
							// rather than patched. Unticking the last box leaves classSids empty
							// and the label blank.
							chsBool[which]=isChecked;
							String result="";
							// rebuild the selected ids from the current check states
							classSids="";

							for(int i=0;i<chsBool.length;i++)
								if(chsBool[i])
								{
									result+=classnames[i]+",";
									classSids += classsid_temp[i]+",";
								}
							if(result.length()>0)
								classname.setText(result.substring(0, result.length()-1));
							else
								classname.setText("");

						}
					}).show();
					// The layout's selectall view is cast to CheckBox, so it must be one. Ticking
					// it sets every box to its own state.
					customtitle.findViewById(R.id.selectall).setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							CheckBox ckbox=(CheckBox)v;
							for(int i=0;i<classnames.length;i++)
								chsBool[i]=ckbox.isChecked();

							// resetting the adapter redraws the list with the new check states
							ListView listview=alertdialog.getListView();
							ListAdapter la=listview.getAdapter();
							listview.setAdapter(la);

							String result="";
							classSids="";
							for(int i=0;i<chsBool.length;i++)
								if(chsBool[i])
								{
									result+=classnames[i]+",";classSids += classsid_temp[i]+",";
								}
							if(result.length()>0)
								classname.setText(result.substring(0, result.length()-1));
							else
								classname.setText("");
						}});
				}

			}});
		return true;
	}
	/**
	 * Only starts the submit chain. The network request runs later in getbodyhtml's AsyncTask, so
	 * returning from here does not mean the post was sent.
	 */
	public void submitinfo()
	{

		Toast.makeText(HomeworkActivity.this, "正在提交信息，请稍后！", Toast.LENGTH_LONG).show();
		// the page calls back into getbodyhtml, which performs the submission
		homeworkwebview.loadUrl("javascript:getDocumentEditedBodyHtml()");
	}

	void getClasses() {
		new Thread(){
			public void run() {
				try {
					JSONObject res_obj = new JSONObject();
					String message="";
					// flag starts empty, so a network or JSON failure skips the branch below and
					// leaves the arrays null; the picker then keeps showing its loading toast.
					String flag="";
					String token=getSharedPreferences("share",Activity.MODE_PRIVATE).getString("currentToken", "");

					try {

						res_obj = new JSONObject(InputStreamUtil.toString(HttpConnection.get(URLConsts.URL_SUB_GETCLASS+"?token="+token)));

						message=res_obj.getJSONObject("result").getString("message");
						flag=res_obj.getJSONObject("result").getString("flag");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only a flag of "1" publishes the class list.
					if(flag.equals("1"))
					{
						class_json = res_obj.getJSONObject("result").getJSONArray("classList");
						System.out.println(class_json+"classjson.....)))))");
						// The arrays are published once the loop has filled them, the ids before
						// the names that the picker waits for.
						String[] names = new String[class_json.length()];
						String[] sids = new String[class_json.length()];
						try {
							for (int i=0;i<class_json.length();i++){
								JSONObject jo=class_json.getJSONObject(i);
								names[i] = jo.getString("name");
								sids[i] = jo.getString("sid");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						classsid_temp = sids;
						classname_temp = names;
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

}
