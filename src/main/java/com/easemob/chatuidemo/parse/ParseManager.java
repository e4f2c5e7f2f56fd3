/*
 * Uploads raw JPEG bytes in one POST to the upload URL and returns result.url from the JSON reply.
 * Any failure yields null.
 */
package com.easemob.chatuidemo.parse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import antelope.app.util.InputStreamUtil;

import cn.selrorio.xabapp.URLConsts;

/**
 * 图片上传：把图片POST到服务器，返回服务器上这张图片的地址（失败时为null）。须在后台线程中调用。
 */
public class ParseManager {

	public static String uploadpicture(byte[] picture) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URLConsts.URL_SUB_UPLOADPICTURE).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			out.write(picture);
			out.close();
			// The reply must be shaped like {"result":{"url":...}}; otherwise getJSONObject or
			// getString throws, and the catch turns that into null.
			return new JSONObject(InputStreamUtil.toString(conn.getInputStream())).getJSONObject("result").getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
