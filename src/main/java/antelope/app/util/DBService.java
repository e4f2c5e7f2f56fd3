/*
 * Client for a paged list service and a login check sent as HTTP POST form requests, plus a
 * network availability check. Every request goes through sendPostRequest on one shared
 * DefaultHttpClient. The list methods share the paging fields: each call moves currPage, sends it,
 * then overwrites all paging fields with the server's reply. Results on one instance therefore
 * depend on the order of calls.
 */
package antelope.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBService {
	/**
	 * Base of every request path; each method appends its servlet action name.
	 */
	private static String url = "https://192.168.1.118:8084/fts/";
	Context context;
	/**
	 * Paging state is kept as strings because it is sent as form values and read back with
	 * getString. currPage and totalPage are parsed as integers when paging.
	 */
	private String currPage = "1";
	private String count = "1";
	private String pre = "1";
	private String numPerPage = "10";
	private String next = "2";
	private String totalPage = "10";
	DefaultHttpClient client = new DefaultHttpClient();
	AsyncHttpClient asynclient = new AsyncHttpClient();
	public DBService(Context _context){
		context = _context;
	}
	/**
	 * Posts the credentials and returns true only for a 200 response with a body. Any other status
	 * or a missing entity yields false, and transport errors propagate as IOException.
	 */
	public boolean login(String userName,String passWord) throws IOException, JSONException{
		boolean flag = false;
		String path = url+"LoginAction.vot";//登录Servlet的地址
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", userName);
		params.put("password", passWord);
		 //请求Servlet，传递用户名和密码
		 HttpResponse response = sendPostRequest(path, params, "UTF-8");
		 if(response.getStatusLine().getStatusCode() == 200){
		 HttpEntity resEntity = response.getEntity();
		 if (resEntity != null)
		 {
			 // A 200 page that still contains the marker text counts as a failed login; any other
			 // body counts as success.
			 String resStr = EntityUtils.toString(resEntity);
			 //resStr为返回结果 
			 if(!resStr.contains("会员登录"))
				 flag = true;
			 else
				 flag = false;
		 }
		}
		return flag;
	}
	/**
	 * Turns params into URL-encoded form pairs in the given encoding and executes a blocking POST.
	 * Null or empty params send an empty form body.
	 */
	private  HttpResponse sendPostRequest(String path, Map<String, String> params, String encoding) throws IOException, JSONException {
		/*
		 * 添加请求参数到请求对象
		 */
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
		pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		}
		/*
		 * 实现 HTTP POST 请求的封装
		 */
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, encoding); //将上述的pairs内容进行编码，得到一个entity。
		HttpPost httpPost = new HttpPost(path);
		httpPost.setEntity(entity);
		HttpResponse response = client.execute(httpPost);
		return response;
		}
	/**
	 * Fetches the page named by currPage without moving it. getNext and getPre adjust currPage
	 * first and then call this.
	 */
	public List<Map<String,Object>> getList() throws IOException, JSONException{
		List<Map<String,Object>> list = new ArrayList();
		String path = url+"getTileGridPageItem.vot";//分页列表Servlet的地址
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", "");
		// Every filter key is sent with an empty value, serialized together as one JSON string
		// under querylist.
		JSONObject jsObject=new JSONObject();
		jsObject.put("DQ", "");
		jsObject.put("XL", "");
		jsObject.put("ZG", "");
		jsObject.put("PX", "");
		params.put("querylist",jsObject.toString());
		params.put("page", currPage);
		params.put("numPerPage", numPerPage);
		
		 //请求Servlet，传递查询条件和页码
		 HttpResponse response = sendPostRequest(path, params, "UTF-8");
		 // On a non-200 status or a missing entity the list comes back empty and the paging fields
		 // keep their old values.
		 if(response.getStatusLine().getStatusCode() == 200){
		 HttpEntity resEntity = response.getEntity();
		 if (resEntity != null)
		 {
			 String resStr = EntityUtils.toString(resEntity);
			 //resStr为返回结果 
			 JSONObject obj = new JSONObject(resStr);
			 // The reply overrides the requested page, so whatever page number the server returns
			 // becomes the new currPage.
			 currPage = obj.getString("currPage");
			 count = obj.getString("count");
			 pre = obj.getString("pre");
			 numPerPage = obj.getString("numPerPage");
			 next = obj.getString("next");
			 totalPage = obj.getString("totalPage");
			 JSONArray arr = obj.getJSONArray("currList");
			 for (int i = 0; i < arr.length(); i++) {
				 // Each row becomes a map of its keys to values read with getString, so numeric
				 // fields arrive as text.
				 JSONObject row = new JSONObject(arr.get(i).toString());
				 Map<String,Object> map = new HashMap<String,Object>();
				 Iterator<String> iterator = row.keys();
				 while(iterator.hasNext()){
					 String key = iterator.next();
					 String value = row.getString(key);
					 map.put(key, value);
				 }
				 list.add(map);
			}
		 }
		}
		return list;
	}
	/**
	 * Requests the next page, capped at totalPage. With currPage 9 and totalPage 10 it asks for
	 * 10; at 10 it computes 11 and asks for 10 again.
	 */
	public List<Map<String,Object>> getNext(){ 
		String page = currPage;
		currPage = String.valueOf(Integer.valueOf(currPage)+1);
		if(Integer.valueOf(currPage) >=Integer.valueOf(totalPage)){
			currPage = totalPage;
		}
		Log.v("请求的页面",currPage);
		try {
			return getList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a caught failure. Returning null instead of a list tells the caller
		// nothing was loaded.
		currPage = page;//请求失败，页码复原
		return null;
	}
	/**
	 * Requests the previous page, floored at 1. From page 3 it asks for 2; from page 1 it computes
	 * 0 and asks for 1 again.
	 */
	public List<Map<String,Object>> getPre(){
		String page = currPage;
		currPage = String.valueOf(Integer.valueOf(currPage)-1);
		if(Integer.valueOf(currPage) <=0){
			currPage = "1";
		}
		Log.v("请求的页面",currPage);
		try {
			return getList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currPage = page;//请求失败，页码复原
		return null;

	}
	/**
	 * Loads one page as ListItem objects built from each row's username, entertime and companynum.
	 * isMore false restarts at page 1; true advances with the same cap as getNext.
	 */
	public ArrayList<ListItem> getItem(boolean isMore) throws JSONException, IOException{
		ArrayList<ListItem> listItem = new ArrayList<ListItem>(); 
		String path = url+"getTileGridPageItem.vot";//分页列表Servlet的地址
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", "");
		JSONObject jsObject=new JSONObject();
		jsObject.put("DQ", "");
		jsObject.put("XL", "");
		jsObject.put("ZG", "");
		jsObject.put("PX", "");
		params.put("querylist",jsObject.toString());
		 //加载更多时翻到下一页，否则回到第一页
		if(isMore){
			// Unlike getNext, currPage is not restored if the request then throws, so a failed
			// load-more leaves it advanced.
			currPage = String.valueOf(Integer.valueOf(currPage)+1);
			if(Integer.valueOf(currPage) >=Integer.valueOf(totalPage)){
				currPage = totalPage;
			}
		}
		else{
			currPage = "1";
		}
		params.put("page", currPage);
		params.put("numPerPage", numPerPage);
		HttpResponse response = sendPostRequest(path, params, "UTF-8");
		 if(response.getStatusLine().getStatusCode() == 200){
		 HttpEntity resEntity = response.getEntity();
		 if (resEntity != null)
		 {
			 String resStr = EntityUtils.toString(resEntity);
			 //resStr为返回结果 
			 JSONObject obj = new JSONObject(resStr);
			 currPage = obj.getString("currPage");
			 count = obj.getString("count");
			 pre = obj.getString("pre");
			 numPerPage = obj.getString("numPerPage");
			 next = obj.getString("next");
			 totalPage = obj.getString("totalPage");
			 JSONArray arr = obj.getJSONArray("currList");
			 for (int i = 0; i < arr.length(); i++) {
				 JSONObject row = new JSONObject(arr.get(i).toString());
				// A row missing any of the three keys makes getString throw JSONException, which
				// ends the whole call.
				ListItem item = new ListItem(row.getString("username"), row.getString("entertime"), row.getString("companynum"));
				listItem.add(item);
			 }
		 }
		}
		return listItem; 
	}
	/**
	 * Builds the same request and does the same paging and parsing as getItem.
	 */
	public ArrayList<ListItem> getItem2(boolean isMore) throws JSONException, IOException{
		ArrayList<ListItem> listItem = new ArrayList<ListItem>(); 
		String path = url+"getTileGridPageItem.vot";//分页列表Servlet的地址
		Map<String,String> params = new HashMap<String,String>();
		params.put("username", "");
		JSONObject jsObject=new JSONObject();
		jsObject.put("DQ", "");
		jsObject.put("XL", "");
		jsObject.put("ZG", "");
		jsObject.put("PX", "");
		params.put("querylist",jsObject.toString());
		 //加载更多时翻到下一页，否则回到第一页
		if(isMore){
			currPage = String.valueOf(Integer.valueOf(currPage)+1);
			if(Integer.valueOf(currPage) >=Integer.valueOf(totalPage)){
				currPage = totalPage;
			}
		}
		else{
			currPage = "1";
		}
		params.put("page", currPage);
		params.put("numPerPage", numPerPage);
		HttpResponse response = sendPostRequest(path, params, "UTF-8");
		 if(response.getStatusLine().getStatusCode() == 200){
		 HttpEntity resEntity = response.getEntity();
		 if (resEntity != null)
		 {
			 String resStr = EntityUtils.toString(resEntity);
			 //resStr为返回结果 
			 JSONObject obj = new JSONObject(resStr);
			 currPage = obj.getString("currPage");
			 count = obj.getString("count");
			 pre = obj.getString("pre");
			 numPerPage = obj.getString("numPerPage");
			 next = obj.getString("next");
			 totalPage = obj.getString("totalPage");
			 JSONArray arr = obj.getJSONArray("currList");
			 for (int i = 0; i < arr.length(); i++) {
				 JSONObject row = new JSONObject(arr.get(i).toString());
				ListItem item = new ListItem(row.getString("username"), row.getString("entertime"), row.getString("companynum"));
				listItem.add(item);
			 }
		 }
		}
		return listItem; 
	}
	
	/**
	 * Returns true only when a connectivity manager and an active network both exist and that
	 * network reports itself available. Any exception is printed and gives false.
	 */
	public static boolean checkNet(Context context){
		boolean isOpenNet=false;
		try {	
			// 获取网络连接管理的对象
			ConnectivityManager connectiityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectiityManager != null) {
				NetworkInfo info = connectiityManager.getActiveNetworkInfo();
				if (info!=null) {
					// 判断当前网络是否可用
					return info.isAvailable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpenNet;
	}
}
