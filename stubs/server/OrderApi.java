package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.selrorio.xabapp.URLConsts;

import static server.StubServer.obj;
import static server.StubServer.result;

/**
 * Part of the stand-in server (see StubServer): ordering, the order lists, cancelling and paying. Table
 * "orders": sid, username, usertype, type, semester ("2026-1,2026-2"), info (class sids of a teacher or
 * student sids of a parent), total, state ("-1" unpaid, "1" paid), createtime, paytime, timelength (months).
 * Paying only hands out what the pay SDKs are started with: no order becomes paid here.
 */
class OrderApi {

    static void register(final StubServer s) {
        // 按学期下单：老师为所选班级（info=班级sid），家长为所选学生（info=学生姓名）；总价按学校单价核对
        s.on(URLConsts.URL_SUB_SUBMITORDER, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            List<String> terms = split(r.p("semester"));
            List<Object> info = new ArrayList<>();
            double total = 0;
            for (String t : terms) {
                if (!t.matches("\\d{4}-[12]")) {
                    return result("flag", "0", "message", "学期有误");
                }
            }
            for (String n : split(r.p("info"))) {
                Map<String, Object> school = null;
                if (!"2".equals(u.get("usertype"))) {
                    if (UserApi.list(u.get("classsids")).contains(n)) {
                        school = s.find("schools", "sid", u.get("schoolsid"));
                        info.add(n);
                    }
                } else {
                    for (Object sid : UserApi.list(u.get("students"))) {
                        Map<String, Object> st = s.find("students", "sid", sid);
                        if (n.equals(st.get("studentname"))) {
                            school = s.find("schools", "sid", st.get("schoolsid"));
                            info.add(sid);
                        }
                    }
                }
                if (school == null) {
                    return result("flag", "0", "message", "没有此班级或学生：" + n);
                }
                for (String t : terms) {
                    total += num(school.get(t.equals(currentTerm(0)) ? "curr_price"
                            : t.endsWith("-1") ? "last_price" : "next_price"));
                }
            }
            if (terms.isEmpty() || info.isEmpty()) {
                return result("flag", "0", "message", "请选择学期和班级或学生");
            }
            if (!(Math.abs(total - num(r.p("total"))) < 0.05)) {
                return result("flag", "0", "message", "订单金额有误，应为" + money(total));
            }
            Map<String, Object> o = add(s, u, terms, info, total, 6 * terms.size());
            return result("flag", "1", "message", "订单提交成功", "ordersid", o.get("sid"),
                    "createtime", o.get("createtime"), "type", o.get("type"));
        });
        // 旧的下单：按月数（1/6/12）为自己的全部班级或学生下单
        s.on(URLConsts.URL_SUB_SUMBITORDER, r -> {
            Map<String, Object> u = r.user();
            if (u == null) {
                return result("flag", "0", "message", "订单添加失败,用户未登录");
            }
            int months = (int) num(r.p("timelength"));
            int price = months == 1 ? 15 : months == 6 ? 50 : months == 12 ? 100 : 0;
            List<Object> info = new ArrayList<>(UserApi.list(u.get("2".equals(u.get("usertype")) ? "students" : "classsids")));
            if (price == 0 || info.isEmpty()) {
                return result("flag", "0", "message", price == 0 ? "订单添加失败,请选择购买时长" : "订单添加失败,没有班级或学生");
            }
            List<String> terms = months == 12 ? Arrays.asList(currentTerm(0), currentTerm(1))
                    : Arrays.asList(currentTerm(0));
            Map<String, Object> o = add(s, u, terms, info, price * info.size(), months);
            return result("flag", "1", "message", "订单添加成功", "ordersid", o.get("sid"));
        });
        s.on(URLConsts.URL_SUB_GETORDERTIME, r -> {
            if (r.user() == null) {
                return result("flag", "0", "message", "用户未登录");
            }
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, (int) num(r.p("month")));
            return result("flag", "1", "deadlinetime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        });
        // 新页面 type=0 全部 / -1 未付款 / 1 已付款；旧页面 flog=0 全部 / 1 已付款 / 2 未付款，字段也不同
        s.on(URLConsts.URL_SUB_GETORDER, r -> {
            Map<String, Object> u = r.user();
            List<Object> list = new ArrayList<>();
            if (u == null) {
                return result("flag", "0", "message", "用户未登录", "orderinfo", list);
            }
            boolean old = r.params.containsKey("flog");
            String want = !old ? r.p("type") : r.p("flog").equals("2") ? "-1" : r.p("flog").equals("1") ? "1" : "0";
            for (Map<String, Object> o : orders(s, u)) {
                if (!want.equals("0") && !want.equals(o.get("state"))) {
                    continue;
                }
                List<Object> students = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (Object sid : UserApi.list(o.get("info"))) {
                    Map<String, Object> st = "2".equals(o.get("usertype")) ? s.find("students", "sid", sid) : null;
                    String cls = String.valueOf(s.find("classes", "sid", st == null ? sid : st.get("classsid")).get("name"));
                    students.add(obj("studentname", st == null ? u.get("name") : st.get("studentname"), "class_info", cls));
                    names.add(st == null ? cls : String.valueOf(st.get("studentname")));
                }
                if (!old) {
                    list.add(obj("sid", o.get("sid"), "createtime", o.get("createtime"), "ordertype", o.get("type"),
                            "total", o.get("total"), "state", o.get("state"), "paytime", o.get("paytime"),
                            "buy_info", o.get("semester"), "students", students));
                    continue;
                }
                List<String> terms = new ArrayList<>();
                for (String t : split(String.valueOf(o.get("semester")))) {
                    terms.add(t.substring(0, 4) + (t.endsWith("-1") ? "上学年" : "下学年"));
                }
                list.add(obj("str", String.join(",", names), "totalprice", o.get("total"), "timelength", o.get("timelength"),
                        "time", o.get("createtime"), "sid", o.get("sid"), "ordertype", o.get("type"), "state", o.get("state"),
                        "paytime", o.get("paytime"), "term", String.join(",", terms)));
            }
            return result("flag", "1", "message", "获取成功", "orderinfo", list);
        });
        s.on(URLConsts.URL_SUB_CANCLEORDER, r -> {
            Map<String, Object> o = unpaid(s, r);
            if (o == null) {
                return result("flag", "0", "message", "没有此未付款订单");
            }
            s.table("orders").remove(o);
            return result("flag", "1", "message", "取消成功");
        });
        // paytype 1 支付宝：sign 为交给 PayTask.payV2 的订单串；2 微信：PayReq 的各项。订单仍为未付款
        s.on(URLConsts.URL_SUB_PAYORDER, r -> {
            Map<String, Object> o = unpaid(s, r);
            if (o == null) {
                return result("flag", "0", "message", "没有此未付款订单");
            }
            if (r.p("paytype").equals("1")) {
                // Alipay's PayTask.payV2 expects an order string that carries fields such as
                // app_id, method and biz_content together with a signature made with the
                // merchant's key; this stub hands out only three plain fields and no signature,
                // which the real service does not accept.
                return result("flag", "1", "sign", "out_trade_no=" + o.get("sid") + "&total_amount=" + o.get("total")
                        + "&subject=实时视频");
            }
            if (r.p("paytype").equals("2")) {
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                // In WeChat Pay the prepay_id is issued by WeChat's own servers in answer to an
                // order call; this stub builds it locally from the current time in seconds and the
                // order sid.
                String prepay = "wx" + timestamp + o.get("sid");
                String nonce = UUID.randomUUID().toString().replace("-", "");
                // WeChat Pay signs these fields with the merchant's key, giving a 32-character
                // uppercase hex digest or an RSA signature; this stub's sign is only eight hex
                // digits of a Java String.hashCode over three of the values.
                return result("flag", "1", "partner_id", "xab" + o.get("sid"), "prepay_id", prepay, "noncestr", nonce,
                        "timestamp", timestamp, "sign", String.format("%08X", (prepay + nonce + timestamp).hashCode()));
            }
            return result("flag", "0", "message", "支付方式有误");
        });
    }

    /** The user's orders, newest first (cancelled ones are gone). */
    static List<Map<String, Object>> orders(StubServer s, Map<String, Object> u) {
        List<Map<String, Object>> mine = new ArrayList<>();
        synchronized (s.table("orders")) {
            for (Map<String, Object> o : s.table("orders")) {
                if (u.get("username").equals(o.get("username"))) {
                    mine.add(0, o);
                }
            }
        }
        return mine;
    }

    /** The request's own unpaid order (ordersid), or null. */
    static Map<String, Object> unpaid(StubServer s, StubServer.Req r) {
        Map<String, Object> u = r.user();
        for (Map<String, Object> o : u == null ? new ArrayList<Map<String, Object>>() : orders(s, u)) {
            if (o.get("sid").equals(r.p("ordersid")) && "-1".equals(o.get("state"))) {
                return o;
            }
        }
        return null;
    }

    static synchronized Map<String, Object> add(StubServer s, Map<String, Object> u, List<String> terms, List<Object> info,
                                                double total, int months) {
        int sid = 10000;
        for (Map<String, Object> o : s.table("orders")) {
            sid = Math.max(sid, Integer.parseInt(String.valueOf(o.get("sid"))));
        }
        Map<String, Object> o = obj("sid", String.valueOf(sid + 1), "username", u.get("username"),
                "usertype", u.get("usertype"), "type", "1", "semester", String.join(",", terms), "info", info,
                "total", money(total), "state", "-1", "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "paytime", "", "timelength", String.valueOf(months));
        s.table("orders").add(o);
        return o;
    }

    /** The term now (ahead = 0) or the one after it, as "2026-1" (上学年, up to August) or "2026-2". */
    static String currentTerm(int ahead) {
        Calendar c = Calendar.getInstance();
        int half = (c.get(Calendar.MONTH) + 1 <= 8 ? 1 : 2) + ahead;
        return (c.get(Calendar.YEAR) + (half - 1) / 2) + "-" + ((half - 1) % 2 + 1);
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String p : s.split(",")) {
            if (!p.isEmpty()) {
                l.add(p);
            }
        }
        return l;
    }
}
