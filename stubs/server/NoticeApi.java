package server;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;
import static server.UserApi.list;

/**
 * Part of the stand-in server (see StubServer): the endpoints of the notice screens. Messages by type (table
 * messages), school notices (notices), what teachers publish to their classes (publics), uploaded pictures
 * (pictures, base64), class lists, nicknames and the password reset after the SMS check.
 */
class NoticeApi {

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_GETMESSAGELIST, r -> {
            Map<String, Object> u = r.user();
            List<Object> out = new ArrayList<>();
            if (u == null) {
                return result("message", "用户未登录", "flag", "0", "infolist", out);
            }
            synchronized (s.table("messages")) {
                for (Map<String, Object> m : s.table("messages")) {
                    if (r.p("noticetype").equals(m.get("noticetype"))
                            && (m.get("username") == null || m.get("username").equals(u.get("username")))) {
                        out.add(item(m, m.get("content")));
                    }
                }
            }
            return result("message", "获取成功", "flag", "1", "infolist", out);
        });
        s.on(URLConsts.URL_SUB_GETNOTICEANDINFO, r -> {
            List<Object> out = new ArrayList<>();
            synchronized (s.table("notices")) {
                for (Map<String, Object> n : s.table("notices")) {
                    out.add(item(n, n.get("content")));
                }
            }
            if (r.user() != null) {
                out.addAll(publics(s, r.user(), "通知"));
            }
            return result("message", "获取成功", "flag", "1", "noticelist", out);
        });
        s.on(URLConsts.URL_SUB_GETTEACHERPUBLIC, r -> publicsAnswer(s, r.user(), "1", r.p("type")));
        s.on(URLConsts.URL_SUB_GETPARENTPUBLIC, r -> publicsAnswer(s, r.user(), "2", "作业"));
        s.on(URLConsts.URL_SUB_GETMYHOMEWORK, r -> publicsAnswer(s, r.user(), null, "作业"));
        s.on(URLConsts.URL_SUB_ADDTEACHERPUBLIC, r -> {
            Map<String, Object> u = r.user();
            if (u == null || !"1".equals(u.get("usertype"))) {
                return result("flag", "0", "message", "获取失败：无发布权限");
            }
            // HomeworkActivity encodes title, type and text twice, the other callers once.
            boolean twice = r.p("type").startsWith("%");
            List<String> classes = new ArrayList<>();
            for (String c : r.p("classsids").split(",")) {
                if (list(u.get("classsids")).contains(c)) {
                    classes.add(c);
                }
            }
            if (classes.isEmpty()) {
                return result("flag", "0", "message", "获取失败：请选择班级");
            }
            s.table("publics").add(0, obj("sid", "H" + (s.table("publics").size() + 1), "type", dec(r.p("type"), twice),
                    "title", dec(r.p("title"), twice), "text", dec(r.p("text"), twice), "classsids", classes,
                    "creator", u.get("username"), "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return result("flag", "1", "message", "发布成功");
        });
        StubServer.Route classes = r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("message", "用户未登录", "flag", "0", "classList", new ArrayList<>());
            }
            List<Object> out = new ArrayList<>();
            if ("1".equals(u.get("usertype"))) {
                for (Object c : list(u.get("classsids"))) {
                    out.add(obj("name", s.find("classes", "sid", c).get("name"), "sid", c));
                }
            }
            return result("message", "获取成功", "flag", "1", "classList", out);
        };
        s.on(URLConsts.URL_SUB_GETCLASS, classes);
        s.on(URLConsts.URL_SUB_GETNOWCLASSLIST, classes);
        s.on(URLConsts.URL_SUB_UPLOADPICTURE, r -> {
            if (r.body.length == 0) {
                Map<String, Object> p = s.find("pictures", "sid", r.p("sid"));
                return p == null ? null : Base64.getDecoder().decode((String) p.get("data"));
            }
            String sid = String.valueOf(s.table("pictures").size() + 1);
            s.table("pictures").add(obj("sid", sid, "data", Base64.getEncoder().encodeToString(r.body)));
            return result("flag", "1", "message", "上传成功", "url", picture(sid));
        });
        s.on(URLConsts.URL_SUB_RESETPASSWORD, r -> {
            Map<String, Object> u = s.find("users", "phone", r.p("telNumber"));
            if (u == null || r.p("telNumber").isEmpty()) {
                return result("flag", "0", "message", "该手机号未注册");
            }
            if (r.p("newpwd").isEmpty()) {
                return result("flag", "0", "message", "请输入新密码");
            }
            u.put("password", r.p("newpwd"));
            return result("flag", "1", "message", "密码重置成功");
        });
        // users is the app's Map.toString(): {id1=v1, id2=v2}
        s.on(URLConsts.URL_SUB_GETUSERNAME, r -> {
            Map<String, Object> out = obj();
            for (String pair : r.p("users").replaceAll("^\\{|\\}$", "").split(", ")) {
                String id = pair.split("=", 2)[0];
                Map<String, Object> u = s.find("users", "username", id);
                if (u != null) {
                    out.put(id + "_nickname", u.get("name"));
                }
            }
            return obj("result", out);
        });
    }

    /** A message or notice as the lists read it: the body goes as both text and content. */
    static Map<String, Object> item(Map<String, Object> row, Object body) {
        Object icon = row.get("iconsid");
        return obj("sid", row.get("sid"), "icon", icon == null ? "" : picture((String) icon), "title", row.get("title"),
                "text", body, "content", body, "creator", row.get("creator"), "createtime", row.get("createtime"));
    }

    static String picture(String sid) {
        return URLConsts.URL_SUB_UPLOADPICTURE + "?sid=" + sid;
    }

    /** The published items of a type that the user sees: a teacher their own, a parent those of their students' classes. */
    static List<Object> publics(StubServer s, Map<String, Object> u, String type) {
        List<Object> out = new ArrayList<>();
        synchronized (s.table("publics")) {
            for (Map<String, Object> p : s.table("publics")) {
                List<Object> classsids = list(p.get("classsids"));
                String students = "";
                for (Object st : list(u.get("students"))) {
                    Map<String, Object> student = s.find("students", "sid", st);
                    if (classsids.contains(student.get("classsid"))) {
                        students += (students.isEmpty() ? "" : ",") + student.get("studentname");
                    }
                }
                boolean mine = p.get("creator").equals(u.get("username"));
                if (!type.equals(p.get("type")) || !mine && students.isEmpty()) {
                    continue;
                }
                List<Object> classinfos = new ArrayList<>();
                for (Object c : classsids) {
                    classinfos.add(obj("classname", s.find("classes", "sid", c).get("name"), "classsid", c));
                }
                Map<String, Object> row = item(p, p.get("text"));
                row.put("creator", s.find("users", "username", p.get("creator")).get("name"));
                row.put("studentname", students);
                row.put("classinfos", classinfos);
                out.add(row);
            }
        }
        return out;
    }

    /** GETTEACHERPUBLIC (usertype "1"), GETPARENTPUBLIC ("2") and GETMYHOMEWORK (either). */
    static Map<String, Object> publicsAnswer(StubServer s, Map<String, Object> u, String usertype, String type) {
        if (u == null || (usertype != null && !usertype.equals(u.get("usertype")))) {
            return result("message", u == null ? "用户未登录" : "无权查看", "flag", "0", "infolist", new ArrayList<>());
        }
        return result("message", "获取成功", "flag", "1", "infolist", publics(s, u, type));
    }

    static String dec(String v, boolean twice) throws Exception {
        return twice ? URLDecoder.decode(v, "UTF-8") : v;
    }
}
