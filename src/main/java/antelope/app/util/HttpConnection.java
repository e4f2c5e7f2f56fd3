/*
 * Blocking HTTP helpers: each opens a connection with a 10 s connect and 20 s read timeout and
 * rejects any status outside 2xx with an IOException. It then hands back the open response stream,
 * which the caller must read and close, as InputStreamUtil.toString does.
 */
package antelope.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞式的HTTP GET和表单POST，只能在后台线程中调用。
 */
public class HttpConnection {

    public static InputStream get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // Integer division keeps the hundreds digit, e.g. 200 and 204 give 2 and pass, while 302
        // or 404 give 3 or 4 and throw.
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        return conn.getInputStream();
    }

    /** 以application/x-www-form-urlencoded表单提交已编码的body。 */
    public static InputStream post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body must be written and the stream closed before getResponseCode, which completes
        // the request.
        OutputStream out = conn.getOutputStream();
        // body is written as UTF-8 bytes unchanged, so callers must percent-encode field values
        // themselves.
        out.write(body.getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        return conn.getInputStream();
    }
}
