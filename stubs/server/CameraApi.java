package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;

/**
 * Part of the stand-in server (see StubServer): the endpoints of the camera screens. The camera list also
 * answers the camera SDK stand-in, which signs in with the video account (name, pass) instead of a token and
 * gets every camera of that account (videosource "1"), the demo area's included.
 */
class CameraApi {

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_GETCAMERALIST, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                Map<String, Object> acc = s.find("sdkaccounts", "name", r.p("name"));
                if (acc == null || !r.p("pass").equals(acc.get("pass"))) {
                    return result("flag", "0", "message", r.p("name").isEmpty() ? "用户未登录" : "视频账号或密码错误");
                }
                return result("flag", "1", "message", "获取成功", "cameralist", cameras(s, null));
            }
            if ("0".equals(u.get("usertype")) || "2".equals(u.get("userstate"))) {
                return result("flag", "2", "message", "您尚未完善用户信息，请先完善用户信息");
            }
            if ("1".equals(u.get("userstate"))) {
                return result("flag", "2", "message", "您的信息还在审核中，审核通过后才能查看监控");
            }
            if (!paid(s, u)) {
                return result("flag", "1", "message", "您尚未开通实时视频服务，请先订购");
            }
            Set<Object> schools = new HashSet<>();
            if ("2".equals(u.get("usertype"))) {
                for (Object sid : UserApi.list(u.get("students"))) {
                    schools.add(s.find("students", "sid", sid).get("schoolsid"));
                }
            } else {
                schools.add(u.get("schoolsid"));
            }
            return result("flag", "1", "message", "获取成功", "cameralist", cameras(s, schools));
        });
        s.on(URLConsts.URL_SUB_GETSDKACCOUNTINFO, r -> {
            if (r.user() == null || s.table("sdkaccounts").isEmpty()) {
                return result("flag", "0", "message", "用户未登录");
            }
            Map<String, Object> acc = s.table("sdkaccounts").get(0);
            return result("flag", "1", "name", acc.get("name"), "pass", acc.get("pass"));
        });
        s.on(URLConsts.URL_SUB_UPDATEHMTIMES, r -> {
            s.table("hmtimes").add(obj("username", r.p("username"), "xab_time", r.p("xab_time"),
                    "xab_flag", r.p("xab_flag"), "huamai_time", r.p("huamai_time"), "huamai_flag", r.p("huamai_flag")));
            return result("flag", "1", "message", "提交成功");
        });
        // flag=0 opens a viewing record of the token's user and gives its sid; flag=1 is sent with that sid
        // as the token and stores the network type and the traffic (MB) of the viewing.
        s.on(URLConsts.URL_SUB_TONGJILIULIANG, r -> {
            if ("1".equals(r.p("flag"))) {
                Map<String, Object> v = s.find("viewings", "sid", r.p("token"));
                if (v == null) {
                    return result("flag", "0", "message", "记录不存在");
                }
                v.put("nettype", r.p("nettype"));
                v.put("flow", r.p("flow").trim());
                return result("flag", "1", "message", "提交成功");
            }
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            String sid;
            synchronized (s.table("viewings")) {
                sid = "V" + (1001 + s.table("viewings").size());
                s.table("viewings").add(obj("sid", sid, "username", u.get("username"),
                        "starttime", System.currentTimeMillis(), "nettype", "", "flow", "0"));
            }
            return result("flag", "1", "sid", sid);
        });
    }

    /** Whether the user has a paid order (state "1"). */
    static boolean paid(StubServer s, Map<String, Object> u) {
        synchronized (s.table("orders")) {
            for (Map<String, Object> o : s.table("orders")) {
                if (String.valueOf(u.get("username")).equals(o.get("username")) && "1".equals(o.get("state"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The cameras of the given schools (all video-account cameras when null), as the camera list gives them. */
    static List<Object> cameras(StubServer s, Set<Object> schools) {
        List<Object> list = new ArrayList<>();
        synchronized (s.table("cameras")) {
            for (Map<String, Object> c : s.table("cameras")) {
                if (schools == null ? "1".equals(c.get("videosource")) : schools.contains(c.get("schoolsid"))) {
                    Map<String, Object> school = s.find("schools", "sid", c.get("schoolsid"));
                    list.add(obj("name", c.get("name"), "schoolname", school == null ? "" : school.get("name"),
                            "state", c.get("state"), "sid", c.get("sid"), "videosource", c.get("videosource"),
                            "camerakey", c.get("camerakey"), "url", c.get("url")));
                }
            }
        }
        return list;
    }
}
