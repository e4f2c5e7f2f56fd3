package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;

/** Part of the stand-in server (see StubServer): login, logout and the user's profile. */
class UserApi {

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_USERLOGIN, r -> {
            Map<String, Object> u = s.find("users", "username", r.p("username"));
            if (u == null || !String.valueOf(u.get("password")).equals(r.p("password"))) {
                return result("flag", "0", "message", "账号或密码错误");
            }
            return result("flag", "1", "message", "登录成功", "token", s.newToken(r.p("username")),
                    "usertype", u.get("usertype"), "userstate", u.get("userstate"), "name", u.get("name"));
        });
        s.on(URLConsts.URL_SUB_USERLOGOUT, r -> {
            String username = s.tokens.remove(r.p("token"));
            return username == null ? result("flag", "0", "message", "用户未登录", "token", "")
                    : result("flag", "1", "message", "退出成功", "token", r.p("token"));
        });
        s.on(URLConsts.URL_SUB_GETUSERINFO, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            return obj("result", userInfo(s, u));
        });
    }

    /** The profile as the app reads it: a teacher's school and classes, or a parent's students. */
    static Map<String, Object> userInfo(StubServer s, Map<String, Object> u) {
        Map<String, Object> info = obj("flag", "1", "user", obj("name", u.get("name"), "username", u.get("username"),
                "usertype", u.get("usertype"), "userstate", u.get("userstate")));
        if ("2".equals(u.get("usertype"))) {
            List<Object> students = new ArrayList<>();
            for (Object sid : list(u.get("students"))) {
                Map<String, Object> st = s.find("students", "sid", sid);
                Map<String, Object> school = s.find("schools", "sid", st.get("schoolsid"));
                Map<String, Object> row = obj("studentname", st.get("studentname"), "school", school.get("name"),
                        "schoolsid", school.get("sid"), "class", s.find("classes", "sid", st.get("classsid")).get("name"),
                        "classsid", st.get("classsid"));
                row.putAll(prices(school));
                students.add(row);
            }
            info.put("students", students);
        } else if (!"0".equals(u.get("usertype"))) {
            Map<String, Object> school = s.find("schools", "sid", u.get("schoolsid"));
            Map<String, Object> sch = obj("name", school.get("name"), "sid", school.get("sid"));
            sch.putAll(prices(school));
            info.put("school", sch);
            List<Object> classes = new ArrayList<>();
            for (Object cid : list(u.get("classsids"))) {
                classes.add(obj("classname", s.find("classes", "sid", cid).get("name"), "classsid", cid));
            }
            info.put("classinfo", classes);
        }
        return info;
    }

    /** The term prices of a school, as the order screens read them. */
    static Map<String, Object> prices(Map<String, Object> school) {
        return obj("last", school.get("last"), "next", school.get("next"), "last_price", school.get("last_price"),
                "next_price", school.get("next_price"), "curr_price", school.get("curr_price"));
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }
}
