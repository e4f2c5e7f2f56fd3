/*
 * Builds a profile tab: a header with avatar, name and username, and a menu list whose rows open
 * other screens, check for updates or log out. Each time the tab is shown, onTabFrameShow sends
 * the user to login if the stored login flag or account is missing. It then starts
 * GetUserInfoTask, which fetches the profile off the UI thread and fills the header, and calls
 * setAvtar, which loads the avatar from a cache file or downloads it. State is shared through the
 * "share" preferences file (login flag, account, token, user type) and the getuserlist field.
 * Update checks post the installed version name through a Volley queue and offer a download when
 * the server reports the version is not current.
 */
package cn.selrorio.xabapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import antelope.app.BaseActivity;
import antelope.app.BaseApplicationImpl;
import antelope.app.Frame;
import antelope.app.util.HttpConnection;
import antelope.app.util.InputStreamUtil;
import antelope.app.util.NetworkUtil;

import cn.selrorio.xabapp.R;
import cn.selrorio.xabapp.URLConsts;
import cn.selrorio.xabapp.activity.newAdd.NewOrderViewActivity;
import cn.selrorio.xabapp.util.UpdateApkUtils.DownloadAppUtils;
import cn.selrorio.xabapp.util.VolleyUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.utils.UserUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity from getViewBelongToActivity() is used for every dialog, intent and result
 * request in this frame.
 */
public class Mine extends Frame {

    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;
    static int currtotal = 0;
    /**
     * Static, so one flag is shared by all instances; it is written through
     * showNotification(boolean).
     */
    public static boolean showNotification = true;
    /**
     * Static holder of the URI last handed to the camera as EXTRA_OUTPUT; it is overwritten each
     * time the camera option is chosen.
     */
    public static Uri photoUri;
    private RoundedImageView avtar;
    private TextView name;
    private TextView username;
    private ImageView photo;
    /**
     * Last successful user-info result. It keeps its old value when a later fetch fails or returns
     * a flag other than 1, so the header can show older data.
     */
    JSONObject getuserlist;
    private Thread thread;
    static AsyncTask<?, ?, ?> asynctask;

    /**
     * Shows a two-item chooser. Item 0 starts the camera, writing to upload/upload.jpeg on
     * external storage, with request code 12. Item 1 opens the image picker with request code 10.
     * Both results are delivered to the host activity.
     */
    private void uploadHeadPhoto(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getViewBelongToActivity());
        builder.setTitle(R.string.dl_title_upload_photo);
        String[] items = new String[]{getViewBelongToActivity().getString(R.string.dl_msg_take_photo),
                        getViewBelongToActivity().getString(R.string.dl_msg_local_upload)};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The directory and file are created first so the URI handed to the camera
                        // points at an existing path. A failed createNewFile is only logged, and
                        // the camera still starts.
                        File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
                        if (!pictureFileDir.exists()) {
                            pictureFileDir.mkdirs();
                        }
                        File picFile = new File(pictureFileDir,"upload.jpeg");
                        if(!picFile.exists()){
                            try {
                                picFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        photoUri = Uri.fromFile(picFile);
                        cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                photoUri);
                        getViewBelongToActivity().startActivityForResult(cameraIntent, 12);
                        break;
                    case 1:
                        // The null data URI is replaced by setDataAndType on the next line, which
                        // limits the picker to images in external media storage.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        getViewBelongToActivity().startActivityForResult(intent, 10);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Runs for every request code and result code, including cancelled ones. It only refetches the
     * profile, so the header text reflects edits made on the screen that returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

            GetUserInfoTask getinfotask = new GetUserInfoTask();
            getinfotask.execute();

    }


    @Override
    public View createTabContentView(LayoutInflater layoutinflater) {

        View v = layoutinflater.inflate(R.layout.frame_mine, null);

        // The name field is bound to tv_username and the username field to tv_class.
        // GetUserInfoTask fills them with the user's name and username respectively.
        name = ((TextView) v.findViewById(R.id.tv_username));
        username = ((TextView) v.findViewById(R.id.tv_class));
        avtar = (RoundedImageView) v.findViewById(R.id.photo);

        // The avatar is set here only when the helper reports a logged-in session; onTabFrameShow
        // sets it again each time the tab appears.
        if(DemoHXSDKHelper.getInstance().isLogined()){
            UserUtils.setCurrentUserAvatar(getViewBelongToActivity(), ((ImageView) v.findViewById(R.id.photo)));
        }

        // Tapping the avatar opens the upload chooser, while tapping the surrounding frame layout
        // opens GetUserInfoActivity.
        v.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHeadPhoto();
            }
        });

        v.findViewById(R.id.userframelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewBelongToActivity().startActivity(
                        new Intent(getViewBelongToActivity(), GetUserInfoActivity.class));
            }
        });

        // The user type decides which menu is built. A missing value defaults to empty, which gets
        // the shorter menu.
        String usertype1 = BaseApplicationImpl.getContext().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).getString("usertype1", "");

        // This only warns; the rest of the view is still built without a network.
        if(NetworkUtil.isAvailable(BaseApplicationImpl.getContext()) == false){
            //判断是否连接网络
            Toast.makeText(getViewBelongToActivity(),"网络无连接！",Toast.LENGTH_LONG).show();
        }

        //设置listview列表--------------------------------------------------------
        ListView mListView = (ListView) v.findViewById(R.id.listView1);
        //建立数据源
        String[] mFrom = { "ItemImage", "ItemTitle","ItemRightImage" };
        // SimpleAdapter binds each key in mFrom to the view id at the same index in mTo, so both
        // arrays must keep the same length and order.
        int[] mTo = { R .id.ItemImage, R .id.ItemTitle, R.id.ItemRightImage};
        int[] icons;
        String[] titles;

        // icons and titles are parallel arrays, and entry i of each forms row i. User type "1"
        // gets nine rows, with publish history (icon_76) at position 1. Other types get eight
        // rows, where position 1 is my orders (icon_79).
        if("1".equals(usertype1)) {
            //为需要显示的内容创建图标数组
            icons = new int[]{R.drawable.userphoto, R.drawable.icon_76,R.drawable.icon_79,
                    R.drawable.icon_72, R.drawable.setting_icon_about,
                    R.drawable.setting_icon_feedback, R.drawable.setting_icon_security,
                    R.drawable.setting_icon_update, R.drawable.p1111_03};

            //为需要显示的内容创建标题数组
            titles = new String[]{"完善信息","发布历史", "我的订单", "回放列表" ,"关于学安宝",
                    "意见反馈", "修改密码", "版本升级", "注销账号"};
        }else {
            //为需要显示的内容创建图标数组
            icons = new int[]{R.drawable.userphoto, R.drawable.icon_79,
                    R.drawable.icon_72, R.drawable.setting_icon_about,
                    R.drawable.setting_icon_feedback, R.drawable.setting_icon_security,
                    R.drawable.setting_icon_update, R.drawable.p1111_03};

            //为需要显示的内容创建标题数组
            titles = new String[]{"完善信息", "我的订单", "回放列表" ,"关于学安宝",
                    "意见反馈", "修改密码", "版本升级", "注销账号"};
        }
        //建立List<Map<String，？>>集合
        List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
        Map<String, Object> mMap;
        // One HashMap is built per row. The loop runs over titles.length, so icons needs at least
        // as many entries or an ArrayIndexOutOfBoundsException is thrown.
        for( int i = 0; i < titles .length; i++){
            mMap = new HashMap<String, Object>();
            mMap.put("ItemImage", icons [i]);
            mMap.put("ItemTitle", titles [i]);
            // Every row shares the same right-side arrow image.
            mMap.put("ItemRightImage", R.drawable.arrow_left);
            mList.add (mMap);
        }
        //定义SimpleAdapter
        SimpleAdapter mAdapter = new SimpleAdapter(getViewBelongToActivity(), mList,
                R.layout.activity_my_order, mFrom, mTo);
        //将mAdapter添加到ListView中
        mListView.setAdapter(mAdapter);
        // Clicks are dispatched on the row's icon resource id, not its position, so one switch
        // serves both menu variants. Two rows given the same icon would act the same.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cast holds because every row was built as a HashMap above; the Integer is
                // unboxed two lines below.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                System.out.println (map.get("ItemImage"));
                int imageid = (int)map.get("ItemImage");
                switch (imageid){
                    case R.drawable.userphoto:
                        System.out.println("个人信息");
                        // Started for a result on the host activity with request code 13.
                        getViewBelongToActivity().startActivityForResult(new Intent(getViewBelongToActivity(), UserInfoActivity.class), 13);
                        break;
                    case R.drawable.icon_79:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), NewOrderViewActivity.class));
                        break;
                    case R.drawable.icon_76:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), PublicHistoryActivity.class));
                        break;
                    case R.drawable.icon_72:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), RecordPlayListActivity.class));
                        break;
                    case R.drawable.setting_icon_about:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), AboutUsActivity.class));
                        break;
                    case R.drawable.setting_icon_feedback:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), FeedbackActivity.class));
                        break;
                    case R.drawable.setting_icon_security:
                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(), SettingSafetyActivity.class));
                        break;
                    case R.drawable.setting_icon_update:
                        // false marks this as not the index page, so the user also gets a message
                        // when the app is already up to date.
                        checkUpdate(getViewBelongToActivity(), false);
                        break;
                    case R.drawable.p1111_03:

                        AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(getViewBelongToActivity());
                        // Logout runs only after confirmation; the negative button just dismisses
                        // the dialog.
                        normalDialog.setTitle("您确定要退出吗?");
                        normalDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The account name is read before any preference is
                                        // cleared, so it is still available when the push alias is
                                        // unset below.
                                        String username=getViewBelongToActivity().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).getString("username", "");

                                        // The task reads currentToken in its field initializer,
                                        // which runs at construction here, before the token is
                                        // removed below. Its request therefore still carries the
                                        // old token, even though it runs later on a background
                                        // thread.
                                        UserLogoutTask userlogouttask = new UserLogoutTask();
                                        // After the request is queued, the handler logs the app
                                        // out and opens login. It then sets loginflag to "0",
                                        // which makes onTabFrameShow redirect next time, and
                                        // removes currentToken, because putting null removes the
                                        // key. Finally it drops the push alias and the chat
                                        // session.
                                        userlogouttask.execute();

                                        //注销登陆状态
                                        getViewBelongToActivity().app.logout();

                                        //跳转到登陆界面
                                        getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(),LoginActivity.class));

                                        //清空登陆表示
                                        getViewBelongToActivity().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).edit()
                                                .putString("loginflag", "0").commit();
                                        //清空token
                                        getViewBelongToActivity().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).edit()
                                                .putString("currentToken", null).commit();

                                        //取消小米推送
                                        MiPushClient.unsetAlias(BaseApplicationImpl.applicationContext, username, null);

                                        //注销登录环信
                                        DemoHXSDKHelper.getInstance().logout(true,null);


                                    }
                                });
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // 显示
                        normalDialog.show();

                        break;
                }
            }
        });

        return v;
    }

    /**
     * If <external storage>/xab/userImage/<currentAccount>.png exists, it is loaded with Picasso.
     * Otherwise the same file name is fetched from the profile-photo URL, saved to that path and
     * shown, so the next call reads the cache. A failed download leaves the current image
     * unchanged.
     */
    private void setAvtar(){
        String userName = BaseApplicationImpl.getContext().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).getString("currentAccount", null);
        String path = android.os.Environment.getExternalStorageDirectory().getAbsoluteFile()+"/xab/userImage/"+ userName +".png";
        File f = new File(path);
        if(f.exists()){
            Picasso.with(getViewBelongToActivity()).load(f).into(((ImageView) findViewById(R.id.photo)));
        }else{
            String url = URLConsts.URL_SUB_DOWNLOADPROFILEPHOTO+ userName +".png";
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new BitmapCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(Bitmap bitmap, int id) {
                            // Created on demand; mkdirs also creates any missing parent
                            // directories.
                            File appDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/xab/userImage/");
                            if (!appDir.exists()) {
                                appDir.mkdirs();
                            }
                            String fileName = userName +".png";
                            File file = new File(appDir, fileName);
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                // PNG is lossless, so the quality value of 100 has no effect. The
                                // file name matches the cache path checked at the top of the
                                // method.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The downloaded bitmap is shown even if writing the cache file
                            // failed, because the exceptions above are only logged.
                            avtar.setImageBitmap(bitmap);
                        }
                    });
        }
    }
    @Override
    public void initFrame() {

    }

    /**
     * Called each time the tab becomes visible. The login check only starts LoginActivity and does
     * not return, so the profile fetch and avatar loading below still run.
     */
    @Override
    public void onTabFrameShow() {
        super.onTabFrameShow();
        String isLogin = getViewBelongToActivity().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).getString("loginflag", "");
        String currentAccount = BaseApplicationImpl.getContext().getSharedPreferences("share", android.content.Context.MODE_PRIVATE).getString("currentAccount", "");
        if(!isLogin.equals("1") || "".equals(currentAccount) ) {
            getViewBelongToActivity().startActivity(new Intent(getViewBelongToActivity(),LoginActivity.class));
        }

        // A new task instance is created each time because an AsyncTask can be executed only once.
        GetUserInfoTask getinfotask = new GetUserInfoTask();
        getinfotask.execute();

        // The helper's avatar is set first; setAvtar then replaces it with the cached or
        // downloaded file when one is available.
        UserUtils.setCurrentUserAvatar(getViewBelongToActivity(), ((ImageView) getViewBelongToActivity().findViewById(R.id.photo)));

        setAvtar();

    }

    /**
     * Builder-style setter. It writes the static flag shared by all instances and returns this for
     * chaining.
     */
    public Mine showNotification(boolean show) {
        Mine.showNotification = show;
        return this;
    }



    /**
     * Fetches the profile for the stored token in doInBackground and fills the header in
     * onPostExecute on the UI thread.
     */
    private class GetUserInfoTask extends AsyncTask<Object, Object, Object> {


        @Override
        protected Object doInBackground(Object... params) {
            JSONObject res_obj;

            // A missing token produces an empty token parameter, and the server response decides
            // the outcome.
            String currtoken = BaseApplicationImpl.getContext().getSharedPreferences("share",
                    android.content.Context.MODE_PRIVATE).getString("currentToken", "");
            try {
                res_obj = new JSONObject(InputStreamUtil.toString(
                        HttpConnection.get(URLConsts.URL_SUB_GETUSERINFO+ "?token=" + currtoken)));

                // Only flag 1 replaces getuserlist. The result object must contain a user object
                // with name and username for onPostExecute to fill the header.
                int flag = res_obj.getJSONObject("result").getInt("flag");
                if (flag == 1) {
                    getuserlist = res_obj.getJSONObject("result");

                }
            } catch (Exception e) {
                // Any failure (network, parse, missing key) is logged, and the previous
                // getuserlist is returned, which is null before the first success.
                e.printStackTrace();
            }

            return getuserlist;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Null means no fetch has succeeded yet, so the header keeps its current text.
            if (result != null) {
                try {
                    name.setText(((JSONObject)result).getJSONObject("user").getString("name"));
                    username.setText(((JSONObject)result).getJSONObject("user").getString("username"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tells the server the session ended; the outcome is only logged.
     */
    public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Evaluated once when the task object is created, not when doInBackground runs. The logout
         * handler relies on this to send the token before removing it.
         */
        private final String currtoken= BaseApplicationImpl.getContext().getSharedPreferences("share",android.content.Context.MODE_PRIVATE).getString("currentToken","") ;

        UserLogoutTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject res_obj = new JSONObject();
            String message;
            String token;

            try {
                res_obj = new JSONObject(InputStreamUtil.toString(HttpConnection.get(
                        URLConsts.URL_SUB_USERLOGOUT+"?token=" + currtoken)));
                // The values are read into locals and not used further. A missing key throws
                // JSONException, which is caught and logged.
                message=res_obj.getJSONObject("result").getString("message");
                token=res_obj.getJSONObject("result").getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true in every case, including failed requests, so onPostExecute always logs
            // true.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            Log.println(Log.INFO, "LoginActivity", success+"");

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Posts the installed versionName. The response's success must be true, and msg false means a
     * newer version exists. For example, {"success":true,"msg":true} with isIndexPage false shows
     * the up-to-date message; with isIndexPage true nothing appears.
     */
    public static void checkUpdate(final BaseActivity context, final boolean isIndexPage) {

        ProgressDialog pd = new ProgressDialog(context);
        pd.setMax(100);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            final String version = info.versionName;
            // Volley delivers both listeners on the main thread, so dialogs can be built directly
            // in onResponse.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    URLConsts.URL_SUB_CHECKNEWVERSION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject obj = new JSONObject(response);
                                // success false shows nothing, and a body that is not valid JSON
                                // only logs a JSONException.
                                if (obj.getBoolean("success")) {

                                    if (!obj.getBoolean("msg")) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("有新版本，您确认要升级吗？");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // On WiFi the download starts at once; on any other
                                                        // network, or with no active network, the user must
                                                        // confirm a second time.
                                                        if (isWifiConnected(context)) {
                                                            DownloadAppUtils.downloadForAutoInstall(context, URLConsts.URL_SUB_GETXUEANBAOAPK, "xab.apk", "学安宝");
                                                        } else {

                                                            new AlertDialog.Builder(context)
                                                                    .setMessage("目前手机不是WiFi状态\n确认是否继续下载更新？")
                                                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                                            DownloadAppUtils.downloadForAutoInstall(context, URLConsts.URL_SUB_GETXUEANBAOAPK, "xab.apk", "学安宝");
                                                                        }
                                                                    })
                                                                    .setNegativeButton("取消", null)
                                                                    .show();
                                                        }
                                                    }
                                                }
                                        );

                                        builder.setNegativeButton("取消", null);
                                        builder.show();

                                    } else {

                                        if (!isIndexPage) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage("            您当前版本已是最新！");
                                            builder.setPositiveButton("确定", null);
                                            builder.show();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    },
                    new Response.ErrorListener() {
                        // Network errors are silent, and no dialog appears.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                // Volley sends these parameters as a form body because the request method is POST.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("version", version);
                    return map;
                }
            };

            VolleyUtil.doGetInstance(context).add(stringRequest);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package name cannot be resolved, no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and its type is WiFi; a null
     * ConnectivityManager or no active network gives false.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }
}
