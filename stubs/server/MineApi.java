package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;


import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;

/**
 * Part of the stand-in server (see StubServer): the endpoints of the mine screens (profile submit, school and
 * class lists, password, feedback, version check and download, profile photo).
 */
class MineApi {

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_UPUSERINFO, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            JsonObject info;
            try {
                info = JsonParser.parseString(r.p("userinfo")).getAsJsonObject();
            } catch (RuntimeException e) {
                return result("flag", "0", "message", "信息格式错误");
            }
            JsonObject user = info.getAsJsonObject("user");
            String usertype = user.get("usertype").getAsString();
            if ("1".equals(usertype)) {
                String schoolsid = info.get("schoolsid").getAsString();
                List<Object> classsids = new ArrayList<>();
                if (s.find("schools", "sid", schoolsid) == null) {
                    return result("flag", "0", "message", "学校不存在");
                }
                String classes = info.get("class").getAsString();
                for (String cid : classes.isEmpty() ? new String[0] : classes.split(",")) {
                    Map<String, Object> c = s.find("classes", "sid", cid);
                    if (c == null || !schoolsid.equals(c.get("schoolsid"))) {
                        return result("flag", "0", "message", "班级不存在");
                    }
                    classsids.add(cid);
                }
                u.put("schoolsid", schoolsid);
                u.put("classsids", classsids);
            } else {
                List<Object> students = new ArrayList<>();
                List<Object> old = UserApi.list(u.get("students"));
                for (JsonElement e : info.getAsJsonArray("studentinfo")) {
                    JsonObject st = e.getAsJsonObject();
                    String name = st.get("name").getAsString();
                    String classsid = st.get("classsid").getAsString();
                    Map<String, Object> c = s.find("classes", "sid", classsid);
                    if (name.isEmpty() || c == null || !c.get("schoolsid").equals(st.get("schoolsid").getAsString())) {
                        return result("flag", "0", "message", "学生信息不完整");
                    }
                    // 同名的学生沿用原来的记录（订单等按学生sid记录），其余新建
                    Map<String, Object> row = null;
                    for (Object sid : old) {
                        Map<String, Object> o = s.find("students", "sid", sid);
                        if (o != null && name.equals(o.get("studentname"))) {
                            row = o;
                        }
                    }
                    if (row == null) {
                        int n = s.table("students").size() + 1;
                        while (s.find("students", "sid", "ST" + n) != null) {
                            n++;
                        }
                        row = obj("sid", "ST" + n, "studentname", name);
                        s.table("students").add(row);
                    }
                    row.put("schoolsid", c.get("schoolsid"));
                    row.put("classsid", classsid);
                    students.add(row.get("sid"));
                }
                u.put("students", students);
            }
            u.put("name", user.get("name").getAsString());
            u.put("usertype", usertype);
            // 提交后进入审核
            u.put("userstate", "1");
            return result("flag", "1", "message", "已提交审核");
        });
        s.on(URLConsts.URL_SUB_GETSCHOOLLIST, r -> {
            List<Object> schools = new ArrayList<>();
            if (r.user() == null) {
                return result("flag", "0", "message", "用户未登录", "schoolInfoList", schools);
            }
            synchronized (s.table("schools")) {
                for (Map<String, Object> sc : s.table("schools")) {
                    schools.add(obj("name", sc.get("name"), "sid", sc.get("sid")));
                }
            }
            return result("flag", "1", "schoolInfoList", schools);
        });
        s.on(URLConsts.URL_SUB_GETCLASSLIST, r -> {
            List<Object> classes = new ArrayList<>();
            if (r.user() == null) {
                return result("flag", "0", "message", "用户未登录", "classList", classes);
            }
            synchronized (s.table("classes")) {
                for (Map<String, Object> c : s.table("classes")) {
                    if (r.p("schoolsid").equals(c.get("schoolsid"))) {
                        classes.add(obj("name", c.get("name"), "sid", c.get("sid")));
                    }
                }
            }
            return result("flag", "1", "classList", classes);
        });
        s.on(URLConsts.URL_SUB_CHANGEPASSWORD, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            if (!String.valueOf(u.get("password")).equals(r.p("oldpwd"))) {
                return result("flag", "0", "message", "原密码错误");
            }
            if (r.p("newpwd").length() < 6 || r.p("newpwd").length() > 12) {
                return result("flag", "0", "message", "密码请输入6-12个字符");
            }
            u.put("password", r.p("newpwd"));
            return result("flag", "1", "message", "修改成功");
        });
        s.on(URLConsts.URL_SUB_FEEDBACK, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            // 意见内容在app中编码了两次
            String opinion = URLDecoder.decode(r.p("opinion"), "UTF-8");
            if (opinion.trim().isEmpty()) {
                return result("flag", "0", "message", "意见不能为空");
            }
            s.table("feedback").add(obj("username", u.get("username"), "opinion", opinion, "contact", r.p("contact"),
                    "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return result("flag", "1", "message", "反馈成功");
        });
        s.on(URLConsts.URL_SUB_CHECKNEWVERSION, r -> {
            Map<String, Object> latest = latest(s);
            if (r.p("version").isEmpty() || latest == null) {
                return obj("success", false, "msg", "");
            }
            // msg为true表示已是最新版本
            return obj("success", true, "msg", compare(r.p("version"), String.valueOf(latest.get("version"))) >= 0);
        });
        s.on(URLConsts.URL_SUB_GETXUEANBAOAPK, r -> {
            Map<String, Object> latest = latest(s);
            return latest == null ? null
                    : ("xab.apk " + latest.get("version") + "\n" + latest.get("notes")).getBytes(StandardCharsets.UTF_8);
        });
        s.on(URLConsts.URL_SUB_DOWNLOADPROFILEPHOTO, r -> {
            String name = r.path.substring(URI.create(URLConsts.URL_SUB_DOWNLOADPROFILEPHOTO).getPath().length());
            Map<String, Object> p = name.endsWith(".png")
                    ? s.find("photos", "username", name.substring(0, name.length() - 4)) : null;
            if (p == null) {
                return null;
            }
            return StubServer.png(96, 96, Integer.parseInt(String.valueOf(p.get("color")), 16));
        });
    }

    /** The newest row of the versions table, or null. */
    private static Map<String, Object> latest(StubServer s) {
        Map<String, Object> latest = null;
        synchronized (s.table("versions")) {
            for (Map<String, Object> v : s.table("versions")) {
                if (latest == null || compare(String.valueOf(v.get("version")), String.valueOf(latest.get("version"))) > 0) {
                    latest = v;
                }
            }
        }
        return latest;
    }

    /** Compares dotted version names number by number ("1.10" > "1.9"). */
    private static int compare(String a, String b) {
        List<String> x = Arrays.asList(a.split("\\.")), y = Arrays.asList(b.split("\\."));
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            int d = Integer.compare(i < x.size() ? num(x.get(i)) : 0, i < y.size() ? num(y.get(i)) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
