package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;


import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;
import static server.UserApi.list;

/**
 * Part of the stand-in server (see StubServer): the endpoints of the home tab and the campus screens. News (table
 * news, flag company/parent), courses, attendance of students (kaoqin), vehicles at schools (cheliang) and alarms at
 * schools (baojing). A record is new for a user until the user has fetched its list (its column "seen" holds the
 * usernames); MESSAGENUM counts the new ones.
 */
class CampusApi {

    /** Rows of one list page (page >= 1); page 0 gives the home blocks. */
    static final int PAGE = 10, HOME = 5;

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_MESSAGENUM, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            String name = (String) u.get("username");
            return result("flag", "1", "mj", fresh(rows(s, "kaoqin", "time", k -> students(u).contains(k.get("studentsid"))), name),
                    "cl", fresh(rows(s, "cheliang", "pushtime", c -> schools(s, u).contains(c.get("schoolsid"))), name),
                    "bj", fresh(alarms(s, u), name));
        });
        s.on(URLConsts.URL_SUB_GETNEWS, r -> {
            String flag = r.p("flag");
            List<Map<String, Object>> news = rows(s, "news", "createtime", n -> "all".equals(flag) || flag.equals(n.get("flag")));
            int page = r.p("page").isEmpty() ? 0 : Integer.parseInt(r.p("page"));
            if (page >= 1) {
                return result("newslist", news(page(news, page)));
            }
            List<Map<String, Object>> top = new ArrayList<>(news), recommend = new ArrayList<>(news);
            top.removeIf(n -> !"1".equals(n.get("top")));
            recommend.removeIf(n -> !"1".equals(n.get("recommend")));
            return result("new", news(news.subList(0, Math.min(HOME, news.size()))), "top", news(top), "recommend", news(recommend));
        });
        s.on(URLConsts.URL_SUB_GETCOURSES, r -> {
            List<Map<String, Object>> all = rows(s, "courses", "time", c -> true);
            int page = r.p("page").isEmpty() ? 0 : Integer.parseInt(r.p("page"));
            List<Object> info = new ArrayList<>();
            for (Map<String, Object> c : page >= 1 ? page(all, page) : all.subList(0, Math.min(HOME, all.size()))) {
                Map<String, Object> o = new LinkedHashMap<>(c);
                o.put("imgurl", img(c.get("imgurl")));
                o.put("videourl", URLConsts.SERVER + "/xab/video/" + c.get("videourl"));
                info.add(o);
            }
            return result("info", info);
        });
        s.on(URLConsts.BASE + "NewsController/img.vot", r -> png(r.p("name")));
        s.on(URLConsts.URL_SUB_GETONE, r -> {
            Map<String, Object> u = r.user();
            List<Object> out = new ArrayList<>();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录", "list", out);
            }
            String name = (String) u.get("username");
            if ("1".equals(r.p("type"))) {
                for (Map<String, Object> k : see(rows(s, "kaoqin", "time", k -> students(u).contains(k.get("studentsid"))), name)) {
                    Map<String, Object> st = s.find("students", "sid", k.get("studentsid"));
                    out.add(obj("person_name", st.get("studentname"), "school", s.find("schools", "sid", st.get("schoolsid")).get("name"),
                            "time", k.get("time")));
                }
            } else if ("3".equals(r.p("type"))) {
                for (Map<String, Object> b : see(alarms(s, u), name)) {
                    Map<String, Object> lifter = s.find("users", "username", b.get("lifter"));
                    out.add(obj("sid", b.get("sid"), "alarmtime", b.get("alarmtime"), "address", b.get("address"),
                            "ishaikang", b.get("ishaikang"), "islift", b.get("islift"), "lifttime", b.get("lifttime"),
                            "isMySelf", name.equals(b.get("username")) ? "1" : "0",
                            "name", lifter == null ? "" : lifter.get("name"), "phone", lifter == null ? "" : lifter.get("phone")));
                }
            } else {
                return result("flag", "0", "message", "类型错误", "list", out);
            }
            return result("flag", "1", "message", "获取成功", "list", out);
        });
        s.on(URLConsts.URL_SUB_CALLPOLICE, r -> {
            Map<String, Object> u = r.user();
            if (u == null || !"1".equals(u.get("usertype"))) {
                return result("flag", "0", "message", "无报警权限");
            }
            List<Object> seen = new ArrayList<>();
            seen.add(u.get("username"));
            s.table("baojing").add(obj("sid", "B" + (s.table("baojing").size() + 1), "schoolsid", u.get("schoolsid"),
                    "username", u.get("username"), "alarmtime", now(), "address", s.find("schools", "sid", u.get("schoolsid")).get("name")
                            + " " + u.get("name"), "ishaikang", "0", "islift", "1", "lifttime", "", "seen", seen));
            return result("flag", "1", "message", "报警成功");
        });
        s.on(URLConsts.URL_SUB_JIECHUBAOJING, r -> {
            Map<String, Object> b = s.find("baojing", "sid", r.p("sid"));
            if (b == null || "0".equals(b.get("islift"))) {
                return result("flag", "0", "message", "报警不存在或已解除");
            }
            b.put("islift", "0");
            b.put("lifttime", now());
            b.put("lifter", b.get("username"));
            return result("flag", "1", "message", "解除成功");
        });
        s.on(URLConsts.URL_SUB_CHELIANGCHURU, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录", "list", new ArrayList<>());
            }
            List<Map<String, Object>> all = see(rows(s, "cheliang", "pushtime", c -> schools(s, u).contains(c.get("schoolsid"))),
                    (String) u.get("username"));
            List<Object> cars = new ArrayList<>(), out = new ArrayList<>();
            for (Map<String, Object> c : all) {
                // state 1: cars whose last record is an entry (在校), 2: the others; 0: every record
                if ("0".equals(r.p("state")) || !cars.contains(c.get("car_number"))
                        && "入".equals(c.get("enterorexit")) == "1".equals(r.p("state"))) {
                    out.add(car(s, c));
                }
                cars.add(c.get("car_number"));
            }
            return result("flag", "1", "message", "获取成功", "list", out);
        });
        s.on(URLConsts.URL_SUB_CHELIANGCHURUINFO, r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : rows(s, "cheliang", "pushtime", c -> r.p("car_number").equals(c.get("car_number")))) {
                out.add(car(s, c));
            }
            return result("flag", "1", "message", "获取成功", "list", out);
        });
    }

    /** The rows of a table that pass, newest first by the given time column. */
    static List<Map<String, Object>> rows(StubServer s, String table, String time, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (s.table(table)) {
            for (Map<String, Object> row : s.table(table)) {
                if (p.test(row)) {
                    out.add(row);
                }
            }
        }
        out.sort((a, b) -> String.valueOf(b.get(time)).compareTo(String.valueOf(a.get(time))));
        return out;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** How many of the rows the user has not seen yet, as text. */
    static String fresh(List<Map<String, Object>> rows, String username) {
        int n = 0;
        for (Map<String, Object> row : rows) {
            n += list(row.get("seen")).contains(username) ? 0 : 1;
        }
        return String.valueOf(n);
    }

    /** Marks the rows seen by the user. */
    static List<Map<String, Object>> see(List<Map<String, Object>> rows, String username) {
        for (Map<String, Object> row : rows) {
            List<Object> seen = new ArrayList<>(list(row.get("seen")));
            if (!seen.contains(username)) {
                seen.add(username);
            }
            row.put("seen", seen);
        }
        return rows;
    }

    /** A teacher's alarms: those of the teacher's school. */
    static List<Map<String, Object>> alarms(StubServer s, Map<String, Object> u) {
        return rows(s, "baojing", "alarmtime", b -> "1".equals(u.get("usertype")) && b.get("schoolsid").equals(u.get("schoolsid")));
    }

    static List<Object> students(Map<String, Object> u) {
        return list(u.get("students"));
    }

    /** A teacher's school, or the schools of a parent's students. */
    static List<Object> schools(StubServer s, Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        if (u.get("schoolsid") != null) {
            out.add(u.get("schoolsid"));
        }
        for (Object st : students(u)) {
            out.add(s.find("students", "sid", st).get("schoolsid"));
        }
        return out;
    }

    static Map<String, Object> car(StubServer s, Map<String, Object> c) {
        String t = (String) c.get("pushtime");
        return obj("car_number", c.get("car_number"), "enterorexit", c.get("enterorexit"),
                "week", "星期" + "一二三四五六日".charAt(LocalDate.parse(t.substring(0, 10)).getDayOfWeek().getValue() - 1),
                "pushtime", t, "unit_name", s.find("schools", "sid", c.get("schoolsid")).get("name"));
    }

    static List<Object> news(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : rows) {
            out.add(obj("content", n.get("content"), "createtime", n.get("createtime"), "creator", n.get("creator"),
                    "icon", img(n.get("icon")), "sid", n.get("sid"), "text", n.get("text"), "title", n.get("title")));
        }
        return out;
    }

    /** The address of a picture of the seed data, served by img.vot. */
    static String img(Object name) {
        return URLConsts.BASE + "NewsController/img.vot?name=" + name;
    }

    /** A picture for a name: one colour taken from the name. */
    static byte[] png(String name) throws Exception {
        return StubServer.png(160, 90, name.hashCode() & 0x7F7F7F | 0x404040);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
