/*
 * Resolves display nicknames for a set of chat IDs through one asynchronous HTTP GET and hands
 * them to a UserNicks callback. The map's keys become the ordered list of IDs, and the whole map,
 * in its string form, is URL-encoded into the users query parameter. On a network error or an
 * unparsable response the callback gets the IDs unchanged; otherwise it gets one entry per ID, in
 * key iteration order, with the ID itself wherever no nickname exists.
 */
package NewModule;

import android.net.Uri;

import cn.selrorio.xabapp.URLConsts;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserNick {

    private static  JSONObject object ;
    static ArrayList<String> userNicks;

    /**
     * 通过环信ID获取用户昵称
     * @param map  环信ID
     * @param listener  回调函数
     */
    public static void getUserNicks(Map map,final UserNicks listener) {
          // Every key must be a String or the cast throws; this list is also the fallback result.
          final ArrayList<String> userNames  = new ArrayList<String>();
        for (Object key : map.keySet())
        {
            userNames.add( (String)key);
        }

        String url = URLConsts.URL_SUB_GETUSERNAME + "?users=" + Uri.encode(String.valueOf(map));

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.getUserNicks(userNames);  //请求失败则全部为原名
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            object = new JSONObject(response);
                             userNicks = new ArrayList<String>();

                            for (String userName:userNames) {
                                try {
                                    // The nickname is read from result.<id>_nickname, so ID "u1"
                                    // looks up "u1_nickname"; a missing result object or key
                                    // throws here and is caught for that ID alone.
                                    String name = object.getJSONObject("result").getString(userName + "_nickname");
                                    userNicks.add(name);
                                } catch (JSONException e) {  //若缺失则赋值为原名
                                    userNicks.add(userName);
                                }
                            }

                           listener.getUserNicks(userNicks);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.getUserNicks(userNames);
                        }
                    }
                });
    }


}
