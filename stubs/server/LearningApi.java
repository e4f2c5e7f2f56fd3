package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;

/**
 * Part of the stand-in server (see StubServer): the endpoints of the learning screens. Mini classes are the rows of
 * table "miniclasses" (section "1" 公开课, "2" 网络课程; category, grade, subject and semester are the filter positions
 * of MiniClassInfo, "0" = 全部).
 */
class LearningApi {

    /** Courses in one page of a section list; the overview shows this many of each section. */
    static final int PAGE = 6, OVERVIEW = 4;

    static void register(final StubServer s) {
        s.on(URLConsts.URL_SUB_GETMINICLASS, r -> {
            if ("0".equals(r.p("flag"))) {
                return result("flag", "1", "publics", section(s, "1", OVERVIEW), "web", section(s, "2", OVERVIEW));
            }
            List<Object> all = new ArrayList<>();
            synchronized (s.table("miniclasses")) {
                for (Map<String, Object> c : s.table("miniclasses")) {
                    if (c.get("section").equals(r.p("flag")) && is(c, "subject", r.p("kSubjects"))
                            && is(c, "category", r.p("kCategory")) && is(c, "grade", r.p("kGrade"))
                            && is(c, "semester", r.p("kSemester"))) {
                        all.add(course(c));
                    }
                }
            }
            int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
            int from = Math.min(all.size(), (page - 1) * PAGE);
            return result("flag", "1", "info", all.subList(from, Math.min(all.size(), from + PAGE)));
        });
        s.on(URLConsts.URL_SUB_SEARCHCLASS, r -> {
            String title = r.p("title").trim();
            if (title.isEmpty()) {
                return result("flag", "0", "message", "请输入课程名称", "info", new ArrayList<>());
            }
            List<Object> found = new ArrayList<>();
            synchronized (s.table("miniclasses")) {
                for (Map<String, Object> c : s.table("miniclasses")) {
                    if (("0".equals(r.p("flag")) || c.get("section").equals(r.p("flag")))
                            && String.valueOf(c.get("name")).toLowerCase().contains(title.toLowerCase())) {
                        found.add(course(c));
                    }
                }
            }
            return result("flag", "1", "info", found);
        });
        s.on(URLConsts.URL_SUB_SUBMITPLAYS, r -> {
            Map<String, Object> c = s.find("miniclasses", "sid", r.p("sid"));
            if (c == null) {
                c = s.find("courses", "sid", r.p("sid"));
            }
            if (c == null) {
                return result("flag", "0", "message", "课程不存在");
            }
            synchronized (c) {
                Object plays = c.get("plays");
                c.put("plays", String.valueOf((plays == null ? 0 : new BigDecimal(String.valueOf(plays)).intValue()) + 1));
            }
            return result("flag", "1", "plays", c.get("plays"));
        });
    }

    /** A filter matches when it is absent or "0" (全部), or equals the row's value. */
    static boolean is(Map<String, Object> c, String column, String want) {
        return want.isEmpty() || "0".equals(want) || want.equals(c.get(column));
    }

    static List<Object> section(StubServer s, String section, int max) {
        List<Object> list = new ArrayList<>();
        synchronized (s.table("miniclasses")) {
            for (Map<String, Object> c : s.table("miniclasses")) {
                if (c.get("section").equals(section) && list.size() < max) {
                    list.add(course(c));
                }
            }
        }
        return list;
    }

    /** A course as the app reads it: eleven strings, the picture and video at this server. */
    static Map<String, Object> course(Map<String, Object> c) {
        Map<String, Object> o = obj();
        for (String k : new String[]{"author", "cover_file", "detail", "imgurl", "name", "plays", "school", "sid",
                "subject", "time", "videourl"}) {
            o.put(k, c.get(k));
        }
        o.put("imgurl", CampusApi.img(c.get("imgurl")));
        o.put("videourl", URLConsts.SERVER + "/xab/video/" + c.get("videourl"));
        return o;
    }
}
