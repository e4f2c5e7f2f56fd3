/*
 * Shows the user's video cameras as a flat list and as a list grouped by school, and opens the
 * player screen for a camera the user taps. doOnCreate starts a one-second poll of
 * SafeCampusPage.huamaiinitstate. When that state reaches 2, a worker thread posts
 * EVENT_CONNECT_SUCCESS to the UI-thread handler, which reads the native SDK's user and tree. The
 * handler then walks the node tree into videonodeids and starts an AsyncTask that fetches the
 * camera list from the app server. Each camera row is matched by name to an SDK node. The static
 * fields (mListData, videonodeids, timer, listloaded) outlive each instance and are reset in
 * doOnDestroy.
 */
package dorlarex.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import antelope.app.BaseApplicationImpl;
import antelope.app.IphoneTitleBarActivity;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import antelope.app.util.ToastUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.UserInfoActivity;
import cn.selrorio.xabapp.activity.newAdd.NewAddNewOrderActivity;
import cn.selrorio.xabapp.activity.newAdd.SafeCampusPage;

import com.easemob.chat.EMChatManager;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;
import com.xiaos.adapter.PinnedHeaderExpandableAdapter;
import com.xiaos.view.PinnedHeaderExpandableListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle work goes through the doOn* hooks of IphoneTitleBarActivity, and doOnCreate returns
 * true once every view listener, the handler and the poll are in place.
 */
public class DeviceActivity extends IphoneTitleBarActivity {

	/**
	 * Handler message codes. In the code shown, CONNECT_SUCCESS comes from the worker thread, and
	 * LOGIN_SUCCESS or LOGIN_FAIL comes from the handler itself. The CONNECT_FAIL case calls
	 * toString on msg.obj, so a sender must pass the error through sendEmptyMessage(int, String).
	 */
	private static final int EVENT_CONNECT_SUCCESS = 1;
	private static final int EVENT_CONNECT_FAIL = 2;
	private static final int EVENT_LOGIN_SUCCESS = 3;
	private static final int EVENT_LOGIN_FAIL = 4;

	private static final String TAG = "LoginDemo";

	/**
	 * Sent as the video_stream extra to PlayActivity by both list click paths, while the demo
	 * dialog passes 1 directly.
	 */
	private int mVideoStream = 1;
	private ProgressDialog loginProcessDialog;
	private Handler handler;

	private Thread mServerThread = null;

	/**
	 * Static, so the last non-null LoginServerInfo given to jni_connectServer is reused when a
	 * later call passes null.
	 */
	private static HMDefines.LoginServerInfo info = null;

	/**
	 * 连接服务器
	 */
	private static final String SERVER_ADDR = "www.video-server.example";
	private static final short SERVER_PORT = 80;
	private AsyncTask synctask = null;
	private OnVMSNetSDKBusiness onvms = null;
	/**
	 * The most recent cameralist array from the server, kept static so it outlives this activity
	 * instance.
	 */
	public static JSONArray cameralist1;
	/**
	 * One map per camera, which backs the flat ListView and records each camera's "location"
	 * index. It is static: if it is non-empty, LOGIN_SUCCESS returns early and the list is not
	 * fetched again until doOnDestroy nulls it.
	 */
	public static List<Map<String, Object>> mListData;
	private ProgressDialog pd;
	/**
	 * Set on each child click to the clicked group's row list.
	 */
	public static List<Map<String, Object>> schoolMap;
	private EditText etPassword;
	private EditText etUsername;
	private JSONObject regresult;
	private int expandFlag = -1;

	@Override
	protected void doOnDestroy() {
		super.doOnDestroy();

		// These statics outlive the activity. Clearing videonodeids keeps the next instance's tree
		// walk from adding duplicates. A running poll is cancelled, as its ticks use pd. listloaded
		// is cleared so the next instance's load timeout can bring button1 back.
		mListData = null;
		listloaded = false;
		pd = null;
		pdloadinglist = null;
		if (timer != null) timer.cancel();
		timer = null;
		videonodeids.clear();

	}

	/**
	 * Without an error, msg.obj is null, so this form suits every code except CONNECT_FAIL.
	 */
	private void sendEmptyMessage(int msgId) {
		sendEmptyMessage(msgId, null);
	}

	/**
	 * Wraps the code and optional error text in a Message. If registerHander has not run yet, the
	 * message is dropped without notice.
	 */
	private void sendEmptyMessage(int msgId, String error) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = msgId;
			msg.obj = error;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Synchronized because the timer thread and UI callbacks can both call it. It creates pd and
	 * pdloadinglist only if they are null. It then schedules a poll only if no static timer is
	 * running: a first tick after 300 ms, then one tick every 1000 ms. Each tick puts
	 * SafeCampusPage.initpercent into pd's message and branches on huamaiinitstate: 1 shows pd, 2
	 * finishes loading and starts the server thread, 3 stops polling and brings back button1.
	 */
	private synchronized void addLoadingTimer() {

		if (pd == null) {
			pd = new ProgressDialog(DeviceActivity.this);
			pd.setMessage("正在读取设备信息，请耐心等待...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
		}
		if (pdloadinglist == null) {
			pdloadinglist = new ProgressDialog(DeviceActivity.this);
			pdloadinglist.setMessage("正在加载列表...");
			pdloadinglist.setCanceledOnTouchOutside(false);
			pdloadinglist.setCancelable(false);
		}

		// The timer is static, so a non-null value means a poll from this or an earlier instance
		// is still running, and no second one is scheduled.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// TimerTask.run executes on the Timer's own thread, so every dialog
							// and view change is posted with runOnUiThread.
							pd.setMessage("正在读取设备信息，"
									+ SafeCampusPage.initpercent + "%");

						}
					});
					// State 2 means the SDK initialised. initsuccess lets button1 later retry only
					// the connect step, without a new init.
					if (SafeCampusPage.huamaiinitstate == 2) {
						initsuccess = true;
						final View btn = findViewById(R.id.button1);
						if (pd != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									btn.setVisibility(View.GONE);
								}
							});
						}
						// Cancelling from inside the task stops further ticks. Nulling the timer
						// lets a later addLoadingTimer start a fresh poll. A new Thread is built
						// before start because a Thread can be started only once.
						timer.cancel();
						timer = null;
						createNewMServerThread();
						mServerThread.start();
					} else if (SafeCampusPage.huamaiinitstate == 1) {
						if (pd != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									pd.show();
								}
							});
						}
					} else if (SafeCampusPage.huamaiinitstate == 3) {
						// State 3 ends polling and brings back button1 so the user can start the
						// init again.
						timer.cancel();
						timer = null;
						if (pd != null) {
							final View btn = findViewById(R.id.button1);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									setButton1Visible();
									btn.setVisibility(View.VISIBLE);
								}
							});
						}
					}

				}
			}, 300, 1000);
		}
	}

	/**
	 * Dismisses and drops the dialog only while it is showing; a dialog that exists but is hidden
	 * keeps its reference.
	 */
	private void closeWaitDoalog() {
		if (loginProcessDialog != null && loginProcessDialog.isShowing()) {
			loginProcessDialog.dismiss();
			loginProcessDialog = null;
		}
	}

	/**
	 * Static helper. It stores the id returned by connectServer in MainApp.serverId and treats -1
	 * as failure. For example, a return of 5 leaves serverId at 5 and returns null, while -1
	 * returns the text the SDK wrote into error.
	 */
	public static String jni_connectServer(HMDefines.LoginServerInfo serverInfo) {
		StringBuilder error = new StringBuilder();
		if (serverInfo != null) {
			info = serverInfo;
		}

		MainApp.serverId = MainApp.getJni().connectServer(info, error);
		return MainApp.serverId == -1 ? error.toString()
				: null;
	}

	/**
	 * Cancelable by the user. Any handler message closes it, through closeWaitDoalog.
	 */
	private void showWaitDialog(String message) {
		loginProcessDialog = ProgressDialog.show(this, null, message);
		loginProcessDialog.setCancelable(true);
	}

	/**
	 * The Handler is created on the thread running doOnCreate, so handleMessage runs on the UI
	 * thread. That is how the worker thread's messages get to update views.
	 */
	private void registerHander() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Every message closes any wait dialog first, whatever its code.
				closeWaitDoalog();

				switch (msg.what) {
				// A null UserInfo for the current serverId counts as a login failure. Otherwise
				// the tree id is stored in MainApp.treeId for LOGIN_SUCCESS. The follow-up message
				// goes back onto this same handler, so it runs after this call returns.
				case EVENT_CONNECT_SUCCESS:
					// 连接成功
					HMDefines.UserInfo userInfo = MainApp.getJni().getUserInfo(
							MainApp.serverId);
					if (userInfo == null) {
						sendEmptyMessage(EVENT_LOGIN_FAIL);
					} else {
						// 登陆成功

						MainApp.treeId = MainApp.getJni().getTree(
								MainApp.serverId);
						sendEmptyMessage(EVENT_LOGIN_SUCCESS);
					}

					break;
				case EVENT_CONNECT_FAIL:
					// 连接失败
					Toast.makeText(DeviceActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case EVENT_LOGIN_SUCCESS:
					// 登陆成功

					if (this == null) {
						break;
					}

					// A non-empty static mListData means an earlier load already filled the rows,
					// so nothing is fetched. A null or empty list goes on to load.
					mListView = (ListView) findViewById(R.id.id_device_list);
					if (mListData == null) {
						mListData = new ArrayList<Map<String, Object>>();
					} else {
						if (mListData.size() > 0) {
							break;
						}
					}

					int treeId = MainApp.treeId;
					int rootId = MainApp.getJni().getRoot(treeId);
					try {
						// The tree walk fills videonodeids. With no video nodes, the list dialog is
						// closed, the init state is reset to 0 and polling restarts with a fresh pd,
						// because pd was nulled. State 0 matches no branch, so the poll waits until
						// the state becomes 1, 2 or 3.
						getChildrenRecursively(rootId, new JSONObject());
						if (videonodeids.size() == 0) {
							pdloadinglist.dismiss();
							SafeCampusPage.huamaiinitstate = 0;
							pd = null;
							addLoadingTimer();
							break;
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// rootList is left holding exactly one entry, this tree's root.
					if (MainApp.rootList == null) {
						MainApp.rootList = new ArrayList<Integer>();

					}
					MainApp.rootList.clear();
					MainApp.rootList.add(rootId);
					// Taken on the UI thread before the task starts, so uploadTime reports the
					// seconds from here until the camera list arrives.
					final long startTime = System.nanoTime();

					// The HTTP fetch and the JSON parsing run off the UI thread. Every view change
					// inside is posted with runOnUiThread.
					synctask = new AsyncTask<Object, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Object... arg0) {

							// The token comes from the "share" preferences and is empty when none
							// is stored. It goes into the query string unencoded.
							String token = getSharedPreferences("share", MODE_PRIVATE)
									.getString("currentToken", "");
							try {
								// The response must hold a "result" object with "message" and
								// "flag". A missing key throws, and the outer catch reports it as
								// a network error.
								JSONObject res_obj = new JSONObject(
										InputStreamUtil
												.toString(HttpConnection
														.get(URLConsts.URL_SUB_GETCAMERALIST
																+ "?token="
																+ token)));
								final JSONObject regresult = res_obj
										.getJSONObject("result");
								// Kept in fields for the addorder button. A flag1 of "2" makes
								// that button toast tips instead of opening the order screen.
								tips = regresult.getString("message");
								flag1 = regresult.getString("flag");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Hides the complete-info layout first. For any message
										// other than the success text, it dismisses the list
										// dialog and toasts the message. It then shows the
										// complete-info layout or textView5 according to the text
										// the message contains.
										findViewById(R.id.completeselfinfolayout).setVisibility(
												View.GONE);
										if (!"获取成功".equals(tips)) {
											pdloadinglist.dismiss();
											Toast.makeText(
													BaseApplicationImpl
															.getContext(),
													tips, Toast.LENGTH_LONG)
													.show();
											if (tips.contains("您尚未完善用户信息")) {
												findViewById(
														R.id.completeselfinfolayout)
														.setVisibility(
																View.VISIBLE);
												pdloadinglist.dismiss();
											} else if (tips.contains("还在审核")) {
												findViewById(R.id.textView5).setVisibility(
														View.VISIBLE);
												findViewById(R.id.button1);
												pdloadinglist.dismiss();
											} else {
												findViewById(R.id.textView5).setVisibility(
														View.GONE);
											}
										}

									}
								});
								// The rows are built only when the message lacks this text and the
								// result has a cameralist key.
								if (!tips.contains("您还未完善用户信息")) {
									if (regresult.has("cameralist")) {

										uploadTime();
										
										// A working copy of the SDK nodes. Each match is removed
										// from the copy, so cameras sharing a name bind to
										// different nodes in order: two nodes named A and two
										// cameras named A give node one to the first camera and
										// node two to the second.
										List<JSONObject> videonodeids1 = new ArrayList<JSONObject>();

										if (videonodeids != null)
											videonodeids1.addAll(videonodeids);

										JSONArray cameralist = regresult
												.getJSONArray("cameralist");
										cameralist1 = cameralist;
										// Cleared so a reload replaces the rows instead of adding
										// to them.
										mListData.clear();

										HMJniInterface sdk = MainApp.getJni();

										for (int i = 0; i < cameralist.length(); i++) {

											JSONObject onecamera = cameralist
													.getJSONObject(i);
											Map<String, Object> oneCameraMap = new HashMap<String, Object>();
											oneCameraMap.put("name",
													onecamera.getString("name"));
											// schoolname later becomes the group key for the
											// expandable list.
											oneCameraMap.put("schoolname",
													onecamera.get("schoolname"));
											oneCameraMap.put("isOnline",
													onecamera.get("state"));
											oneCameraMap.put("sid",
													onecamera.get("sid"));
											// devicetype is videosource minus one, kept as a
											// string: videosource "2" gives "1", which selects
											// hkstrategy, and "1" gives "0", which selects
											// hmstrategy. A camera without videosource gets no
											// devicetype, ends up with hmstrategy and is matched
											// with an SDK node like videosource "1".
											if (!onecamera.isNull("videosource")) {
												oneCameraMap.put(
														"devicetype",
														(Integer.parseInt(onecamera
																.getString("videosource"))-1)
																+ "");
											}
											oneCameraMap
													.put("camerakey",
															onecamera
																	.getString("camerakey"));
											
											JSONObject oneCameraNodeData = null;
											// Only cameras whose videosource is 1, or who have
											// none, are matched against SDK nodes. Other sources
											// rely on the node added further down.
											if(onecamera.optInt("videosource", 1) == 1) {
												try {
													for (int j = 0; j < videonodeids1.size(); j++) {
														JSONObject jsonObject = videonodeids1.get(j);
														if (jsonObject.has("name")
																&& jsonObject.getString("name").equals(
																		onecamera.getString("name"))) {
															oneCameraNodeData = jsonObject;
															videonodeids1.remove(j);
															break;
														}
													}
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}
											// The strategy is used here only for the instanceof
											// test that decides whether a node entry is added for
											// this camera.
											IPlayActivityStrategy strategy = null;
											if (oneCameraMap.containsKey("devicetype")
													&& "1".equals(oneCameraMap.get("devicetype"))) {
												strategy = PlayActivityStrategyFactory.getOneNewStrategyNotCreateHandler(
														null, "hkstrategy");
											} else {
												strategy = PlayActivityStrategyFactory.getOneNewStrategyNotCreateHandler(
														null, "hmstrategy");
											}
											// 设置是否可以监控
											if (Integer.parseInt(String
													.valueOf(oneCameraMap
															.get("isOnline"))) == 0) {
												
												
												// With a matched SDK node, the label and icon come
												// from the SDK's online check on the node id, not
												// from the server state.
												if (oneCameraNodeData != null) {
													
													oneCameraMap
													.put("name2",
															sdk.isOnline(oneCameraNodeData.getInt("id")) ? "正在监控"
																	: "停止监控");
													oneCameraMap
													.put("monitoricon",
															(sdk
																	.isOnline(oneCameraNodeData.getInt("id")) ? R.drawable.monitoring
																	: R.drawable.thestateimage2));
													
												} else {
													// Without a matched node, only devicetype "1"
													// cameras get a label. Others get no name2 or
													// monitoricon entry.
													if (oneCameraMap.containsKey("devicetype")
															&& "1".equals(oneCameraMap.get("devicetype"))) {
														boolean online = true;
														// online is always true here, since this branch runs
														// only when the state is 0. A node object is built
														// from the server fields, with sid as id and
														// devicetype "1", and appended to the static
														// videonodeids. Click handlers can then find this
														// camera by name and route it to hkstrategy.
														if (strategy instanceof HKPlayActivityStrategy) {
															online = Integer.parseInt(String.valueOf(oneCameraMap
																	.get("isOnline"))) == 0 ? true : false;
															
															JSONObject obj = new JSONObject();
															obj.put("name", oneCameraMap.get("name"));
															obj.put("type",oneCameraMap.get("isOnline"));
															obj.put("devicetype", "1");
															obj.put("id", oneCameraMap.get("sid"));
															obj.put("sn",oneCameraMap.get("camerakey"));
															obj.put("url",oneCameraMap.get("camerakey")+"333");
															videonodeids.add(obj);
														}
														oneCameraMap
														.put("name2",online ? "正在监控" : "停止监控");
														oneCameraMap
														.put("monitoricon",online ? R.drawable.monitoring
																		: R.drawable.thestateimage2);
													}
												}
												
											}else{
												oneCameraMap
												.put("name2",
														"停止监控");
												oneCameraMap
												.put("monitoricon",
														R.drawable.thestateimage2);
											}

											mListData.add(oneCameraMap);

										}

										// LinkedHashMap keeps the groups in the order each school
										// first appears. Schools X, Y, X give group X with rows 0
										// and 2, then group Y with row 1.
										Map<String, List<Map<String, Object>>> groupsmap = new LinkedHashMap();
										for (int i = 0; i < mListData.size(); i++) {
											List<Map<String, Object>> list;
											if (!groupsmap.containsKey(mListData
													.get(i).get("schoolname"))) {
												list = new ArrayList<Map<String, Object>>();
											} else {
												list = groupsmap
														.get(mListData.get(i)
																.get("schoolname"));
											}

											list.add(mListData.get(i));
											// The row's index in mListData, passed to PlayActivity
											// as "location" from the grouped list.
											mListData.get(i).put("location", i);
											groupsmap.put(
													mListData.get(i).get(
															"schoolname")
															+ "", list);

										}

										Set<Entry<String, List<Map<String, Object>>>> entrySet = groupsmap
												.entrySet();
										childrenData = new ArrayList<List<Map<String, Object>>>();
										Iterator<Entry<String, List<Map<String, Object>>>> iterator = entrySet
												.iterator();
										while (iterator.hasNext()) {
											Map<String, Object> map = new HashMap<String, Object>();

											Entry<String, List<Map<String, Object>>> next = iterator
													.next();
											map.put("name", next.getKey());
											groupData.add(map);
											// The header reads as monitoring count over total. A
											// school with 2 of 5 cameras labelled as monitoring
											// shows "2/5".
											int totalonlinect = 0;
											List<Map<String, Object>> value = next
													.getValue();

											childrenData
													.add(new ArrayList<Map<String, Object>>());
											for (int i = 0; i < value.size(); i++) {

												childrenData.get(
														childrenData.size() - 1)
														.add(value.get(i));
												if ("正在监控".equals(value.get(i).get(
														"name2"))) {
													totalonlinect++;
												}
											}

											map.put("onlineoffline",
													totalonlinect + "/"
															+ value.size());

										}

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												// The adapter is built on the UI thread from the
												// group and child lists prepared in the background.
												adapter = new PinnedHeaderExpandableAdapter(
														childrenData, groupData,
														BaseApplicationImpl
																.applicationContext,
														explistview);

												explistview.setAdapter(adapter);
												explistview
														.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

															@Override
															public boolean onChildClick(
																	ExpandableListView parent,
																	View v,
																	int groupPosition,
																	int childPosition,
																	long id) {

																// Finds the first node in videonodeids whose name
																// equals the row's name. The node's devicetype picks
																// the strategy, and that strategy's online check on
																// the id string decides whether the player opens.
																JSONObject oneCameraNodeData = null;
																schoolMap = adapter.childrenData.get(groupPosition);
																Map<String, Object> map = adapter.childrenData.get(groupPosition).get(childPosition);
																try {
																	for (int i = 0; i < videonodeids.size(); i++) {
																		JSONObject jsonObject = videonodeids.get(i);
																		if (jsonObject.getString("name").equals(
																				map.get("name"))) {
																			oneCameraNodeData = jsonObject;
																			break;
																		}
																	}
																	if (oneCameraNodeData != null) {
																		IPlayActivityStrategy strategy = null;
																		if (oneCameraNodeData.has("devicetype")
																				&& "1".equals(oneCameraNodeData
																						.getString("devicetype"))) {
																			strategy = PlayActivityStrategyFactory.getOneNewStrategyNotCreateHandler(
																					null, "hkstrategy");
																		} else {
																			strategy = PlayActivityStrategyFactory.getOneNewStrategyNotCreateHandler(
																					null, "hmstrategy");
																		}
																		String devicetype = null;
																		if(oneCameraNodeData.has("devicetype")){
																			devicetype =oneCameraNodeData
																					.getString("devicetype");
																		}
																		if (strategy.isOnline(oneCameraNodeData
																				.getString("id"))) {
																			gotoPlayActivity(
																					oneCameraNodeData
																							.getString("id"),
																					0,
																					mVideoStream,
																					(Integer) map.get("location"),
																					oneCameraNodeData
																							.getString("name"),
																					devicetype);
																		} else {
																			Toast.makeText(
																					BaseApplicationImpl
																							.getContext(),
																					"设备停止监控中！",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	} else {
																		Toast.makeText(
																				BaseApplicationImpl
																						.getContext(),
																				"设备不存在或设备已被移除！",
																				Toast.LENGTH_LONG)
																				.show();
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
																return false;
															}
														});

												// This local name shadows the field only from here
												// on. The child-click listener above reads the
												// field, which holds the expandable adapter.
												SimpleAdapter adapter = new SimpleAdapter(
														DeviceActivity.this,
														mListData,
														R.layout.item_device,
														new String[] { "name",
																"name2",
																"monitoricon" },
														new int[] { R.id.id_device_name,
																R.id.jiankonging,
																R.id.monitorin });

												mListView.setAdapter(adapter);
												// Marks the list as loaded so the 15-second timeout
												// task leaves button1 hidden.
												listloaded = true;
												pdloadinglist.dismiss();
												findViewById(R.id.button1)
														.setVisibility(
																View.GONE);

												mListView
														.setOnItemClickListener(new AdapterView.OnItemClickListener() {
															@Override
															public void onItemClick(
																	AdapterView<?> arg0,
																	View arg1,
																	int position,
																	long arg3) {
																// The flat list looks up the node by name like the
																// grouped list. It checks online through the SDK
																// with the integer id and passes the row position as
																// location.
																JSONObject oneCameraNodeData = null;

																try{
																	for (int i = 0; i < videonodeids.size(); i++) {
																		JSONObject jsonObject = videonodeids.get(i);
																		if (jsonObject.getString("name").equals(
																				mListData.get(position).get(
																						"name"))) {
																			oneCameraNodeData = jsonObject;
																			break;
																		}
																	}

																	if (oneCameraNodeData != null) {

																		HMJniInterface sdk = MainApp.getJni();

																		String devicetype = null;
																		if(oneCameraNodeData.has("devicetype")){
																			devicetype =oneCameraNodeData
																					.getString("devicetype");
																		}
																		if (sdk.isOnline(oneCameraNodeData
																				.getInt("id"))) {
																			gotoPlayActivity(
																					oneCameraNodeData
																							.getString("id"),
																					0,
																					mVideoStream,
																					position,
																					oneCameraNodeData
																							.getString("name"),
																					devicetype);
																		} else {
																			Toast.makeText(
																					BaseApplicationImpl
																							.getContext(),
																					"设备停止监控中！",
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	} else {
																		Toast.makeText(
																				BaseApplicationImpl
																						.getContext(),
																				"设备不存在或设备已被移除！",
																				Toast.LENGTH_LONG)
																				.show();
																	}
																}catch(JSONException e){
																	e.printStackTrace();
																}
															}
														});
												explistview
														.setVisibility(View.VISIBLE);

											}
										});

									}
									// Runs whether or not rows were built: a missing or empty
									// cameralist shows the completeselfinfo button.
									if (!(regresult.has("cameralist") && regresult
											.getJSONArray("cameralist")
											.length() != 0)) {
										// views may only be touched on the UI thread
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												findViewById(R.id.completeselfinfo).setVisibility(View.VISIBLE);
											}
										});
									}
								}
							} catch (Exception e) {
								// Any failure in the fetch or the parsing, including JSON and
								// number-format errors, ends here: the list dialog is closed and a
								// network-error toast is shown.
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pdloadinglist.dismiss();
										Toast.makeText(BaseApplicationImpl.getContext(),
												"网络异常!", Toast.LENGTH_SHORT).show();
									}
								});
							}
							// The task yields null and has no onPostExecute. All results are
							// delivered through the runnables posted above.
							return null;

						}

						// Sends whole seconds, using integer division: 2,700,000,000 ns becomes
						// "2". It also sends the chat user's name and SafeCampusPage.hmTimes. Both
						// callbacks are empty, so the outcome is ignored.
						private void uploadTime() {
							long endTime = System.nanoTime();
							long consumingTime = endTime - startTime;
							String username = EMChatManager.getInstance()
									.getCurrentUser();
							String requestTimes = consumingTime
									/ (1000 * 1000 * 1000) + "";
							String requestUrl = URLConsts.URL_SUB_UPDATEHMTIMES
									+ "?" + "username=" + username
									+ "&xab_time=" + requestTimes
									+ "&xab_flag=1&huamai_time="
									+ SafeCampusPage.hmTimes
									+ "&huamai_flag=1";

							OkHttpUtils.get().url(requestUrl).build()
									.execute(new StringCallback() {
										@Override
										public void onError(Call call,
												Exception e, int id) {
										}

										@Override
										public void onResponse(String response,
												int id) {
										}
									});
						}
					};
					synctask.execute();

					break;

				// Drops the native connection for the current serverId before telling the user.
				case EVENT_LOGIN_FAIL:
					// 登陆失败
					MainApp.getJni().disconnectServer(MainApp.serverId);

					Toast.makeText(DeviceActivity.this, "login fail",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Static and reset in doOnDestroy. It stays false until the list adapter is installed, and the
	 * timeout task reads it.
	 */
	private static boolean listloaded = false;
	private PinnedHeaderExpandableAdapter adapter;
	private static Timer timer = null;
	/**
	 * Created once with the class and shared by every instance. Each server-thread run adds one
	 * 15-second task to it.
	 */
	private static Timer loadingouttimer = new Timer();

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returning from UserInfoActivity (request 0) with result 1 restarts polling. A running
		// poll is cancelled and timer nulled first so addLoadingTimer does not skip.
		if (requestCode == 0 && resultCode == 1) {
			if (timer != null) timer.cancel();
			timer = null;
			addLoadingTimer();
		}
	}

	/**
	 * button1 is shown only while the complete-info layout exists and is not visible, so the two
	 * prompts are not shown together.
	 */
	private void setButton1Visible() {
		final View button1view = findViewById(R.id.button1);
		final View comleteselfinfo = findViewById(R.id.completeselfinfolayout);
		if (comleteselfinfo != null
				&& comleteselfinfo.getVisibility() != View.VISIBLE) {
			if (button1view != null) {
				button1view.setVisibility(View.VISIBLE);
			}
		}
	}

	private PinnedHeaderExpandableListView explistview;
	private ListView mListView;
	public static ArrayList<String> displaydata = new ArrayList<String>();
	public static ArrayList<Object> source = new ArrayList<Object>();
	/**
	 * Static lookup table, keyed by name, for every click path and the demo dialog. It holds the
	 * SDK video nodes found by the tree walk plus the node entries added for devicetype "1"
	 * cameras.
	 */
	public static List<JSONObject> videonodeids = new ArrayList<JSONObject>();

	private List<List<Map<String, Object>>> childrenData = null;
	private List<Map<String, Object>> groupData = new ArrayList();
	private String userState;
	private ProgressDialog pdloadinglist;
	private View addorderview;
	private String flag1;
	private String tips;

	@Override
	protected boolean doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_devicelist);
		setTitle("实时视频");
		userState = getSharedPreferences("share", MODE_PRIVATE).getString("userState", "");
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After a successful init, a retry only reconnects through a new worker thread.
				// Otherwise it clears SafeCampusPage.hasinitedhuamai, runs the init again and
				// restarts polling.
				if (initsuccess) {
					createNewMServerThread();
					mServerThread.start();
				} else {
					SafeCampusPage.hasinitedhuamai = false;
					SafeCampusPage.initDorlaRex();
					addLoadingTimer();
					findViewById(R.id.button1).setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.completeselfinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is the one doOnActivityResult checks before restarting the poll.
				startActivityForResult(new Intent(DeviceActivity.this,UserInfoActivity.class), 0);
			}
		});
		explistview = (PinnedHeaderExpandableListView) findViewById(R.id.expdevicelistview);
		explistview.setHeaderView(R.layout.group_head);
		View email_login_form2 = findViewById(R.id.email_login_form2);
		email_login_form2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice maps to a fixed node name. The first node with that name opens with
				// stream 1, location -1 and devicetype "0", so hmstrategy is used. If no node
				// matches, only the toast appears.
				final String[] types = new String[] { "班级", "寝室", "公共区域" };
				new AlertDialog.Builder(DeviceActivity.this)
				.setTitle("选择体验区域类型")
				.setSingleChoiceItems(types, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String finalClassname = "";
								switch (which) {
								case 0:
									finalClassname = "大熊山中心学校三年级";
									break;
								case 1:
									finalClassname = "小太阳幼儿园中二班寝室";
									break;
								case 2:
									finalClassname = "大熊山中心学校大门口";
									break;
								default:
									break;
								}
								ToastUtil.showToast(DeviceActivity.this,
										finalClassname, 1000);
								try {
									for (int i = 0; i < videonodeids.size(); i++) {
										if (finalClassname.equals(videonodeids
												.get(i).getString("name"))) {
											gotoPlayActivity(
													videonodeids.get(i)
															.getString("id"),
													0, 1, -1, finalClassname,
													"0");
											break;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								dialog.cancel();

							}
						}).show();
			}
		});
		// These params take effect only if explistview's parent is a LinearLayout. Weight 1 lets
		// the list take up the remaining space.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		explistview.setLayoutParams(layoutParams);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
		// The handler must exist before addLoadingTimer can lead to a worker thread, because
		// sendEmptyMessage drops messages while handler is null.
		registerHander();

		addorderview = findViewById(R.id.addorder);
		addorderview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag1 is the server flag stored by the list fetch. "2" blocks the order screen
				// and shows the server's message instead.
				if (!"2".equals(flag1)) {
					Intent intent = new Intent(DeviceActivity.this,
							NewAddNewOrderActivity.class);
					intent.putExtra("leftViewText", "监控");
					startActivity(intent);
				} else {
					Toast.makeText(DeviceActivity.this, tips, Toast.LENGTH_SHORT).show();
				}

			}
		});
		addLoadingTimer();

		return true;
	}

	private boolean initsuccess = false;

	/**
	 * Builds a new, unstarted Thread each time; callers call start on mServerThread next. The
	 * thread shows the list dialog, schedules the 15-second timeout and posts CONNECT_SUCCESS.
	 */
	public void createNewMServerThread() {
		mServerThread = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pdloadinglist.show();
						findViewById(R.id.button1).setVisibility(View.GONE);
					}
				});
				// If the list has not loaded within 15 seconds, button1 is offered again, under
				// the condition in setButton1Visible.
				loadingouttimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!listloaded) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setButton1Visible();
								}
							});

						}
					}
				}, 15000);
				sendEmptyMessage(EVENT_CONNECT_SUCCESS);
			}
		};

	}

	/**
	 * Depth-first walk. Node id 0 is skipped entirely. Each node object gets type, id, name, sn
	 * and url, and type-1 nodes are appended to videonodeids in visit order. A root with two
	 * children where only the second has type 1 adds just that child. The caller keeps only
	 * videonodeids.
	 */
	private void getChildrenRecursively(int nodeId, JSONObject nodeobjjson)
			throws JSONException {

		if (nodeId != 0) {

			HMJniInterface sdk = MainApp.getJni();
			nodeobjjson.put("type", sdk.getNodeType(nodeId));
			nodeobjjson.put("id", nodeId);
			nodeobjjson.put("name", sdk.getNodeName(nodeId));
			nodeobjjson.put("sn", sdk.getDeviceSn(nodeId));
			nodeobjjson.put("url", sdk.getNodeUrl(nodeId));
			// Compares the string form so the match works whether the SDK returns the type as a
			// number or as text.
			if ("1".equals("" + nodeobjjson.get("type"))) {
				videonodeids.add(nodeobjjson);
			}
			int count = sdk.getChildrenCount(nodeId);
			if (count > 0) {
				JSONArray childnodes = new JSONArray();
				for (int i = 0; i < count; i++) {
					JSONObject obj = new JSONObject();
					int childrenNode = sdk.getChildAt(nodeId, i);
					getChildrenRecursively(childrenNode, obj);
					childnodes.put(obj);
				}
				nodeobjjson.put("children", childnodes);
			}
		}
	}

	/**
	 * Before the player opens, the traffic URL is queried with the token and flag=0. A result flag
	 * of "1" supplies the sid and starts PlayActivity; any other flag asks the user to log in
	 * again. A devicetype of "1" selects hkstrategy, and anything else, null included, selects
	 * hmstrategy.
	 */
	private void gotoPlayActivity(String nodeId, int channel, int videoStream,
			int location, String classname, String devicetype) {

		String token = getSharedPreferences("share", MODE_PRIVATE).getString("currentToken",
				"");
		String url = URLConsts.URL_SUB_TONGJILIULIANG + "?token=" + token
				+ "&flag=0";

		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(DeviceActivity.this, "网络异常!", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject result = new JSONObject(response)
							.getJSONObject("result");
					// The response must hold "result" with "flag". A parse failure is only printed
					// and opens nothing.
					if (result.getString("flag").equals("1")) {
						String sid = result.getString("sid");
						Intent intent = new Intent();
						intent.setClass(DeviceActivity.this, PlayActivity.class);
						intent.putExtra("nodeId", nodeId);
						intent.putExtra("channel", channel);
						intent.putExtra("video_stream", videoStream);
						intent.putExtra("location", location);
						intent.putExtra("localplayname", classname);
						intent.putExtra("sid", sid);
						if ("1".equals(devicetype)) {
							intent.putExtra("strategykey", "hkstrategy");
						} else {
							intent.putExtra("strategykey", "hmstrategy");
						}
						MainApp.mIsUserLogin = true;
						startActivity(intent);
					} else {
						Toast.makeText(DeviceActivity.this, "您的离线请重新登陆!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Closes any wait dialog before finishing, so no dialog is left attached to a finished window.
	 */
	@Override
	protected void doOnBackPressed() {
		super.doOnBackPressed();
		closeWaitDoalog();
		finish();
	}

}
