/*
 * Replacement for the app's back end: the answers of ReplacementServer, one method per path the app
 * calls, each computed from the request, the in-memory state and data.json. The JSON shapes are what
 * cneb.app.utils.JsonParser and the Gson entities in cneb.app.entity read (lists under "docs").
 */
package cneb.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static cneb.server.ReplacementServer.*;

final class Api {

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String type, String body) {
            this(code, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final int ROWS = 10;
    private static final Random RANDOM = new Random();

    private Api() {
    }

    static Reply route(String host, String path, Map<String, String> p, Map<String, byte[]> files) {
        String[] seg = path.replaceAll("^/+", "").split("/");
        String last = seg[seg.length - 1];
        int sp = Arrays.asList(seg).indexOf("savePerson");
        if (sp >= 0 && seg.length > sp + 2) {
            return savePerson(host, seg[sp + 1], seg[sp + 2], p, files);
        }
        if (path.contains("/valitdateShortMessage/")) {
            return validateCode(last, p);
        }
        if (path.contains("/imgUploadFilter/")) {
            return json(map("result", files.isEmpty() ? "" : saveImage(host, first(files))));
        }
        switch (last) {
            case "GetPageCollServlet": return pageColl(p);
            case "lists.php": return lostChildren(p);
            case "getKpInfo": return kepu(p);
            case "AppWordsByNew": return userComments(p);
            case "AppDelWordsByNew": return delete(comments, "id", p.get("pids"), p.get("user_id"));
            case "getPublishByUserid": return userSos(p);
            case "AppDelPublishByUserid": return delete(sosReports, "id", p.get("pids"), p.get("user_id"));
            case "GetLiuYansServlet": return articleComments(p);
            case "LiuYanServlet": return saveComment(p);
            case "AppVideoDatile": return videoDetail(host, p.get("hideId"));
            case "AppAddfocus": focus.put(p.get("markId"), p.get("pids")); return json(map("status", 1));
            case "GetJsonServlet": return cityCode(p.get("mc"));
            case "personalInfo": return userInfo(p.get("user_id"));
            case "AppShortMessage": return sendCode(p.get("phone"));
            case "appLogin": return login(p);
            case "appRegist":
            case "AppRegistLast": return register(p);
            case "bindLogin": return bindLogin(p);
            case "UpdateUserInfoServlet": return updateUser(p);
            case "UploadPhotoServlet": return uploadPhoto(host, files);
            case "GetUploadFileServlet": return saveSos(p);
            case "APPSearchPersonServlet": return saveNotice(p.get("message"));
            case "AppSearchPersonColl": return userNotices(p.get("userId"));
            case "AppSearchPersonDel": return deleteNotices(p.get("pid"));
            case "query.php": return dwz(p.get("tinyurl"));
            case "expand.json": return weibo(p.get("url_short"));
            default: return resource(path, p);
        }
    }

    // ---------------------------------------------------------------- lists

    /** GetPageCollServlet: the items of one TYPE, filtered by its parameters, one page of rows. */
    private static Reply pageColl(Map<String, String> p) {
        String type = p.getOrDefault("TYPE", "");
        int start = num(p.get("start"), 0), rows = num(p.get("rows"), ROWS);
        List<Object> out = new ArrayList<>();
        if (type.equals("xr")) {
            List<Map<String, String>> persons = new ArrayList<>();
            for (Map<String, Object> m : list("persons")) {
                Map<String, String> one = strings(m);
                if (m.get("ago") != null) { // missing for 'ago' hours, as the lost children's times
                    one.put("lostTime", time(System.currentTimeMillis() - (long) (((Number) m.get("ago")).doubleValue() * 3600_000L)));
                }
                persons.add(one);
            }
            persons.sort((a, b) -> b.get("lostTime").compareTo(a.get("lostTime"))); // newest first
            for (Map<String, String> m : persons) {
                out.add(person(m));
            }
            return json(page(out, start, rows));
        }
        for (Map<String, Object> it : list("items")) {
            String chan = s(it, "chan"), city = s(it, "city");
            boolean ok;
            switch (type) {
                case "new":
                    ok = split(p.get("pageId")).contains(s(it, "pageId")) && inCities(p.get("tag"), city);
                    break;
                case "KWORD":
                    String q = p.getOrDefault("QSTR", "").trim();
                    ok = !q.isEmpty() && (s(it, "title").contains(q) || s(it, "brief").contains(q));
                    break;
                case "bd":
                case "yj":
                    ok = chan.equals(type) && inCities(p.get("QSTR"), city);
                    break;
                case "yjsp":
                    List<String> tags = split(p.get("pageids"));
                    ok = chan.equals(type) && (tags.isEmpty() || !Collections.disjoint(tags, split(s(it, "tags"))));
                    break;
                default:
                    ok = chan.equalsIgnoreCase(type);
            }
            if (ok) {
                out.add(item(it));
            }
        }
        return json(page(out, start, rows));
    }

    /** getKpInfo: science items of one category (type), optionally matching any of the comma-separated keywords. */
    private static Reply kepu(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        List<String> words = split(p.get("keyword"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : list("items")) {
            if (!s(it, "chan").equals("kp") || !(type.isEmpty() || s(it, "kind").equals(type))) {
                continue;
            }
            boolean ok = words.isEmpty();
            for (String w : words) {
                ok |= s(it, "title").contains(w) || s(it, "brief").contains(w) || s(it, "tags").contains(w);
            }
            if (ok) {
                out.add(item(it));
            }
        }
        return json(page(out, num(p.get("start"), 0), num(p.get("rows"), ROWS)));
    }

    /**
     * daguai/lists.php: lost children, newest first, page is 1-based; with jsonp (=do) the JSON comes in
     * parentheses, which is what its callers strip (the first character and all from the last ')').
     */
    private static Reply lostChildren(Map<String, String> p) {
        int size = num(p.get("size"), ROWS), pageNo = Math.max(1, num(p.get("page"), 1));
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> m : list("children")) {
            all.add(child(m));
        }
        Map<String, Object> r = page(all, pageNo - 1, size);
        String text = GSON.toJson(map("pagesum", String.valueOf(r.get("numPage")), "datas", r.get("docs")));
        String cb = p.get("jsonp");
        return new Reply(200, "application/javascript", cb == null || cb.isEmpty() ? text : "(" + text + ")");
    }

    private static Map<String, Object> child(Map<String, Object> m) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        long created = System.currentTimeMillis() - (long) (((Number) c.remove("ago")).doubleValue() * 3600_000L);
        String id = s(m, "id");
        c.put("case_id", "C" + id);
        c.put("gmCreate", time(created));
        c.put("gmtModified", time(created));
        c.put("lostTime", time(created - 3600_000L));
        c.put("case_status", "1");
        c.put("detailurl", "detail.php?id=" + id);
        c.put("child_img_url", Collections.singletonList("upload/child" + id + ".jpg"));
        return c;
    }

    private static Map<String, Object> item(Map<String, Object> it) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "pageId", "title", "brief", "publishdate", "type"}) {
            m.put(k, s(it, k));
        }
        m.put("url", "http://www.cneb.gov.cn/" + s(it, "id") + ".shtml");
        m.put("imgUrl", it.containsKey("imgUrl") ? s(it, "imgUrl") : "http://www.cneb.gov.cn/img/" + s(it, "id") + ".jpg");
        m.put("bigImg", Boolean.TRUE.equals(it.get("bigImg")));
        return m;
    }

    /** A missing person (data file) or a notice (posted) as EmergencyInfo.DocsBean. */
    private static Map<String, Object> person(Map<String, String> m) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", m.get("pid"));
        for (String k : new String[]{"pid", "pName", "pSex", "birthdate", "headPhoto", "lostTime", "lostAddress", "feature"}) {
            d.put(k, m.get(k));
        }
        if (d.get("headPhoto") == null) {
            d.put("headPhoto", "http://uc.cneb.gov.cn:8080/upload/xr" + m.get("pid") + ".jpg");
        }
        return d;
    }

    // ---------------------------------------------------------------- comments

    static void addComment(String pageid, String userId, String content, String creatime) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(++seq));
        c.put("pageid", pageid);
        c.put("userId", userId);
        c.put("content", content);
        c.put("creatime", creatime);
        comments.add(c);
    }

    private static Reply saveComment(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim(), pageid = p.get("pageid");
        if (content.isEmpty() || pageid == null || pageid.isEmpty()) {
            return json(map("result", -1, "message", "评论内容不能为空"));
        }
        addComment(pageid, p.getOrDefault("user_id", ""), content, time(System.currentTimeMillis()));
        return json(map("result", 0, "message", "评论成功"));
    }

    /** Comments on one article or video (pageid), newest first, paged by start/rows. */
    private static List<Object> commentsOf(String pageid, boolean video) {
        List<Object> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Map<String, String> c = comments.get(i);
            if (c.get("pageid").equals(pageid)) {
                Map<String, String> u = user(c.get("userId"));
                String name = u == null ? "网友" : !u.getOrDefault("name", "").isEmpty() ? u.get("name")
                        : u.get("mobile").substring(0, 3) + "****" + u.get("mobile").substring(7);
                out.add(map("content", c.get("content"), "creator", name, video ? "creatimeStr" : "creatime",
                        c.get("creatime"), "photo", u == null ? "" : u.getOrDefault("headPhotohead", "")));
            }
        }
        return out;
    }

    private static Reply articleComments(Map<String, String> p) {
        return json(page(commentsOf(p.get("pageid"), false), num(p.get("start"), 0), num(p.get("rows"), ROWS)));
    }

    /** AppWordsByNew: the user's comments, each as the item commented on with the comment as its brief. */
    private static Reply userComments(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Map<String, String> c = comments.get(i);
            if (!c.get("userId").equals(p.get("user_id"))) {
                continue;
            }
            Map<String, Object> it = find("items", "id", c.get("pageid"));
            Map<String, Object> m = it == null ? new LinkedHashMap<>() : item(it);
            if (it == null) {
                Map<String, Object> who = find("persons", "pid", c.get("pageid"));
                m.put("title", who == null ? c.get("pageid") : "寻人启事：" + s(who, "pName"));
                m.put("pageId", "T1399700447917");
            }
            m.put("id", c.get("id"));
            m.put("brief", c.get("content"));
            m.put("publishdate", c.get("creatime"));
            out.add(m);
        }
        return json(page(out, num(p.get("start"), 0), num(p.get("rows"), ROWS)));
    }

    /** Deletes the rows whose key is among the comma-separated ids and that belong to the user. */
    private static Reply delete(List<Map<String, String>> rows, String key, String ids, String userId) {
        List<String> gone = split(ids);
        int n = 0;
        for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext(); ) {
            Map<String, String> r = it.next();
            if (gone.contains(r.get(key)) && r.get("userId").equals(userId)) {
                it.remove();
                n++;
            }
        }
        return json(map("status", n > 0 ? 1 : 0, "message", n > 0 ? "删除成功" : "没有可删除的内容", "count", n));
    }

    private static Reply videoDetail(String host, String id) {
        Map<String, Object> v = find("items", "id", id);
        if (v == null || !s(v, "type").equals("vide")) {
            return new Reply(404, "text/plain", "没有该视频");
        }
        List<Object> more = new ArrayList<>();
        for (Map<String, Object> it : list("items")) {
            if (s(it, "chan").equals(s(v, "chan")) && !it.equals(v)) {
                more.add(item(it));
            }
        }
        return json(map("id", id, "title", s(v, "title"), "playUrl", "http://" + host + "/video/" + id + ".mp4",
                "fPic", item(v).get("imgUrl"), "liuyanList", commentsOf(id, true), "searchList", more));
    }

    // ---------------------------------------------------------------- users

    static Map<String, String> user(String id) {
        for (Map<String, String> u : users) {
            if (u.get("userId").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, String> byPhone(String phone) {
        for (Map<String, String> u : users) {
            if (u.get("mobile").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> result(int status, String message) {
        return map("status", status, "message", message);
    }

    private static Reply sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return json(result(0, "请输入正确的手机号码"));
        }
        codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return json(result(1, "验证码已发送，请注意查收"));
    }

    /** valitdateShortMessage/REG (phone must be new) and /REP (phone must be registered; answers userId and sign). */
    private static Reply validateCode(String kind, Map<String, String> p) {
        String phone = p.getOrDefault("phone", ""), code = codes.get(phone);
        Map<String, String> u = byPhone(phone);
        if (code == null || !code.equals(p.get("cyzm"))) {
            return json(result(0, "验证码错误"));
        }
        if (kind.equals("REG") && u != null) {
            return json(result(0, "该手机号已注册"));
        }
        if (kind.equals("REP") && u == null) {
            return json(result(0, "该手机号尚未注册"));
        }
        codes.remove(phone);
        Map<String, Object> r = result(1, "验证成功");
        if (u != null) {
            String sign = Long.toHexString(RANDOM.nextLong());
            signs.put(u.get("userId"), sign);
            r.put("userId", u.get("userId"));
            r.put("sign", sign);
        }
        return json(r);
    }

    private static String phoneOf(Map<String, String> p) {
        for (String k : new String[]{"phone", "mobile", "username", "loginName"}) {
            if (p.get(k) != null && !p.get(k).isEmpty()) {
                return p.get(k);
            }
        }
        return "";
    }

    private static String passwordOf(Map<String, String> p) {
        return p.containsKey("password") ? p.get("password") : p.getOrDefault("pwd", "");
    }

    private static Reply login(Map<String, String> p) {
        Map<String, String> u = byPhone(phoneOf(p));
        if (u == null) {
            return json(result(0, "该手机号尚未注册"));
        }
        if (!u.get("password").equals(passwordOf(p))) {
            return json(result(0, "密码错误，请重新输入"));
        }
        return json(loggedIn(u));
    }

    private static Map<String, Object> loggedIn(Map<String, String> u) {
        Map<String, Object> r = result(1, "登录成功");
        r.putAll(profile(u));
        return r;
    }

    private static Map<String, Object> profile(Map<String, String> u) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "name", "mobile", "email", "gender", "headPhoto", "headPhotohead"}) {
            r.put(k, u.getOrDefault(k, ""));
        }
        return r;
    }

    private static Reply register(Map<String, String> p) {
        String phone = phoneOf(p), pwd = passwordOf(p);
        if (!phone.matches("1\\d{10}") || pwd.length() < 6) {
            return json(result(0, "手机号或密码格式不正确"));
        }
        if (byPhone(phone) != null) {
            return json(result(0, "该手机号已注册"));
        }
        Map<String, String> u = newUser(phone, pwd);
        return json(map("status", 1, "message", "注册成功", "userId", u.get("userId")));
    }

    private static Map<String, String> newUser(String phone, String pwd) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userId", String.valueOf(10001 + users.size()));
        u.put("mobile", phone);
        u.put("password", pwd);
        u.put("name", "");
        u.put("gender", "");
        u.put("email", "");
        users.add(u);
        return u;
    }

    /** bindLogin: a third-party account (openid/uid) is bound to a user, made on first sign-in. */
    private static Reply bindLogin(Map<String, String> p) {
        String openid = p.getOrDefault("openid", p.getOrDefault("uid", ""));
        if (openid.isEmpty()) {
            return json(result(0, "授权信息不完整"));
        }
        for (Map<String, String> u : users) {
            if (openid.equals(u.get("openid"))) {
                return json(loggedIn(u));
            }
        }
        Map<String, String> u = newUser("", "");
        u.put("openid", openid);
        u.put("name", p.getOrDefault("name", p.getOrDefault("nickname", "")));
        u.put("headPhotohead", p.getOrDefault("headimgurl", ""));
        return json(loggedIn(u));
    }

    private static Reply userInfo(String id) {
        Map<String, String> u = user(id);
        return json(u == null ? result(0, "用户不存在") : profile(u));
    }

    /** savePerson/PNAME|PSEX|REPASW/<userId>?modfiy=... and savePerson/HEADPT/<userId>/ANDROID (image). */
    private static Reply savePerson(String host, String what, String id, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, String> u = user(id);
        String value = p.getOrDefault("modfiy", "");
        if (u == null) {
            return json(result(0, "用户不存在"));
        }
        switch (what) {
            case "PNAME":
                if (value.trim().isEmpty()) {
                    return json(result(0, "昵称不能为空"));
                }
                u.put("name", value.trim());
                break;
            case "PSEX":
                u.put("gender", value.equals("女") || value.equals("2") ? "2" : "1");
                break;
            case "REPASW":
                if (p.get("sign") == null || !p.get("sign").equals(signs.get(id))) {
                    return json(result(0, "验证已失效，请重新获取验证码"));
                }
                if (value.length() < 6) {
                    return json(result(0, "密码长度不能少于6位"));
                }
                signs.remove(id);
                u.put("password", value);
                return json(result(1, "密码修改成功，请重新登录"));
            case "HEADPT":
                if (files.isEmpty()) {
                    return json(result(0, "没有收到图片"));
                }
                String url = saveImage(host, first(files));
                u.put("headPhoto", url.substring(url.indexOf('/', 7)));
                u.put("headPhotohead", url);
                break;
            default:
                return new Reply(404, "text/plain", "unknown savePerson/" + what);
        }
        return json(result(1, "修改成功"));
    }

    /** UpdateUserInfoServlet: {"result":0} when saved, else the error code whose change_tips string says why. */
    private static Reply updateUser(Map<String, String> p) {
        Map<String, String> u = user(p.get("user_id"));
        String pwd = p.get("password"), mobile = p.get("mobile"), email = p.get("email"), name = p.get("name");
        int code = 0;
        if (u == null) {
            code = 11;
        } else if (pwd == null && mobile == null && email == null && name == null && p.get("headimgurl") == null) {
            code = -7;
        } else if (pwd != null && !u.get("password").equals(p.get("oldPassword"))) {
            code = -1;
        } else if (pwd != null && pwd.length() < 6) {
            code = -2;
        } else if (mobile != null && !mobile.matches("1\\d{10}")) {
            code = -3;
        } else if (mobile != null && byPhone(mobile) != null && byPhone(mobile) != u) {
            code = 10;
        } else if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            code = -4;
        } else if (name != null && (name.trim().isEmpty() || name.length() > 16)) {
            code = 7;
        } else {
            for (Map<String, String> o : users) {
                if (o != u && email != null && email.equals(o.get("email"))) {
                    code = -6;
                } else if (o != u && name != null && name.equals(o.get("name"))) {
                    code = 1;
                }
            }
        }
        if (code == 0) {
            String[][] fields = {{"password", "password"}, {"mobile", "mobile"}, {"name", "name"}, {"email", "email"},
                    {"headimgurl", "headPhotohead"}};
            for (String[] f : fields) {
                if (p.get(f[0]) != null) {
                    u.put(f[1], p.get(f[0]));
                }
            }
        }
        return json(map("result", code));
    }

    // ---------------------------------------------------------------- uploads, SOS, notices

    private static byte[] first(Map<String, byte[]> files) {
        return files.values().iterator().next();
    }

    private static String saveImage(String host, byte[] bytes) {
        String path = "/upload/" + (++seq) + ".jpg";
        images.put(path, bytes);
        return "http://" + host + path;
    }

    private static Reply uploadPhoto(String host, Map<String, byte[]> files) {
        List<Object> out = new ArrayList<>();
        for (byte[] f : files.values()) {
            String url = saveImage(host, f), path = url.substring(url.indexOf('/', 7));
            out.add(map("url", url, "path", path, "s_url", url, "s_path", path));
        }
        return json(map("images", out));
    }

    /** GetUploadFileServlet: an SOS report; result 0 saved, -6 not logged in, -5 nothing to report. */
    private static Reply saveSos(Map<String, String> p) {
        if (user(p.get("user_id")) == null) {
            return json(map("result", -6));
        }
        if (p.getOrDefault("infoDesc", "").trim().isEmpty()) {
            return json(map("result", -5));
        }
        Map<String, String> r = new LinkedHashMap<>(p);
        r.remove("user_id");
        r.put("id", String.valueOf(++seq));
        r.put("userId", p.get("user_id"));
        r.put("time", time(System.currentTimeMillis()));
        sosReports.add(r);
        return json(map("result", 0));
    }

    private static Reply userSos(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (int i = sosReports.size() - 1; i >= 0; i--) {
            Map<String, String> r = sosReports.get(i);
            if (r.get("userId").equals(p.get("user_id"))) {
                out.add(map("id", r.get("id"), "city", r.getOrDefault("city", ""), "time", r.get("time"),
                        "title", r.getOrDefault("userAddress", ""), "content", r.get("infoDesc")));
            }
        }
        return json(map("numFound", out.size(), "docs", out));
    }

    /** APPSearchPersonServlet: a missing-person notice (message = JSON), kept for its poster (awaits review). */
    @SuppressWarnings("unchecked")
    private static Reply saveNotice(String message) {
        Map<String, Object> m = message == null ? null : GSON.fromJson(message, Map.class);
        if (m == null || s(m, "pname").isEmpty()) {
            return json(map("status", "0", "message", "寻人信息不完整"));
        }
        Map<String, String> n = new LinkedHashMap<>();
        n.put("pid", String.valueOf(++seq));
        n.put("userId", s(m, "userId").trim());
        n.put("pName", s(m, "pname"));
        n.put("pSex", s(m, "psex").equals("女") ? "2" : "1");
        n.put("birthdate", s(m, "birthdate"));
        n.put("lostTime", s(m, "losttime"));
        n.put("lostAddress", s(m, "lostaddress"));
        n.put("headPhoto", s(m, "headimgurl"));
        n.put("feature", s(m, "feature"));
        for (String k : new String[]{"pheight", "origop", "origocity", "contacts", "contactphone"}) {
            n.put(k, s(m, k));
        }
        notices.add(n);
        return json(map("status", "1", "message", "发布成功，等待审核"));
    }

    private static Reply userNotices(String userId) {
        List<Object> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).get("userId").equals(userId)) {
                out.add(person(notices.get(i)));
            }
        }
        return json(page(out, 0, ROWS));
    }

    private static Reply deleteNotices(String pids) {
        List<String> want = split(pids), gone = new ArrayList<>();
        for (Iterator<Map<String, String>> it = notices.iterator(); it.hasNext(); ) {
            String pid = it.next().get("pid");
            if (want.contains(pid)) {
                it.remove();
                gone.add(pid);
            }
        }
        return json(map("status", gone.isEmpty() ? "0" : "1", "resultPidList", String.join("&", gone),
                "message", gone.isEmpty() ? "删除失败" : "删除成功"));
    }

    // ---------------------------------------------------------------- cities, short links

    private static Reply cityCode(String mc) {
        String want = stripCity(mc == null ? "" : mc.trim());
        for (Map<String, Object> c : list("cities")) {
            if (!want.isEmpty() && stripCity(s(c, "name")).equals(want)) {
                return json(map("mc", map("name", s(c, "name"), "id", s(c, "id"))));
            }
        }
        return json(map("mc", map("name", mc, "id", "")));
    }

    @SuppressWarnings("unchecked")
    private static String expand(String shortUrl) {
        Object url = ((Map<String, Object>) data.get("links")).get(shortUrl);
        return url == null ? null : url.toString();
    }

    private static Reply dwz(String tiny) {
        String url = expand(tiny);
        return json(url == null ? map("status", -1, "longurl", "", "err_msg", "短网址不存在")
                : map("status", 0, "longurl", url, "tinyurl", tiny));
    }

    /**
     * Expands a single url_short and checks no source or access_token; Weibo's expand.json takes
     * several and needs one of them.
     */
    private static Reply weibo(String shortUrl) {
        String url = expand(shortUrl);
        return json(map("urls", Collections.singletonList(map("url_short", shortUrl, "url_long", url == null ? "" : url,
                "type", 0, "result", url != null))));
    }

    // ---------------------------------------------------------------- images and pages

    private static Reply resource(String path, Map<String, String> p) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (images.containsKey(path)) {
            byte[] b = images.get(path);
            return new Reply(200, b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : "image/jpeg", b);
        }
        if (lower.matches(".*\\.(png|jpe?g|gif|bmp|webp)$")) {
            return new Reply(200, "image/png", png(path));
        }
        if (lower.matches(".*\\.(html?|shtml|jsp)$")) {
            return page(path, p);
        }
        return new Reply(404, "text/plain", "没有这个地址：" + path);
    }

    /** A small PNG whose colour follows the path, so every image URL gets bytes. */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Detail pages: articles/audio/photos by dataurl (or the .shtml itself), missing persons by pid, children by keyId. */
    private static Reply page(String path, Map<String, String> p) {
        String title = null, body = "";
        if (path.endsWith("searchPerInfo.jsp")) {
            Map<String, String> who = null;
            Map<String, Object> d = find("persons", "pid", p.get("pid"));
            if (d != null) {
                who = strings(person(strings(d)));
            }
            for (Map<String, String> n : notices) {
                who = n.get("pid").equals(p.get("pid")) ? n : who;
            }
            if (who != null) {
                title = "寻人启事：" + who.get("pName");
                body = "走失时间：" + who.get("lostTime") + "<br>走失地点：" + who.get("lostAddress") + "<br>" + who.get("feature");
            }
        } else if (path.endsWith("detail_h5.html")) {
            Map<String, Object> c = find("children", "id", p.get("keyId"));
            if (c != null) {
                title = "儿童走失：" + s(c, "child_name");
                body = "走失地点：" + s(c, "lostLocation") + "<br>" + s(c, "child_description");
            }
        } else if (path.endsWith("list_h5.html")) {
            title = "儿童走失信息";
            for (Map<String, Object> c : list("children")) {
                body += s(c, "child_name") + "（" + s(c, "lostLocation") + "）<br>";
            }
        } else {
            String key = p.getOrDefault("dataurl", path);
            for (Map<String, Object> it : list("items")) {
                if (key.contains(s(it, "id"))) {
                    title = s(it, "title");
                    body = s(it, "publishdate") + "<br>" + s(it, "brief");
                }
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3><p>%s</p></body></html>";
        return title == null ? new Reply(404, "text/html", String.format(html, "页面不存在", "页面不存在", ""))
                : new Reply(200, "text/html", String.format(html, title, title, body));
    }

    // ---------------------------------------------------------------- helpers

    /** One page of a list: {numFound, numPage, rows, start, docs}; an empty docs past the end. */
    private static Map<String, Object> page(List<Object> all, int start, int rows) {
        rows = Math.max(1, rows);
        int from = Math.min(all.size(), Math.max(0, start) * rows);
        return map("numFound", all.size(), "numPage", (all.size() + rows - 1) / rows, "rows", rows, "start", start,
                "docs", new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
    }

    /** True when the item has no city, the list is missing or "all", or the list names its city (市 or not). */
    private static boolean inCities(String csv, String city) {
        if (city.isEmpty() || csv == null || csv.equals("all")) {
            return true;
        }
        for (String c : split(csv)) {
            if (stripCity(c).equals(stripCity(city))) {
                return true;
            }
        }
        return false;
    }

    private static String stripCity(String c) {
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private static Map<String, Object> find(String list, String key, String value) {
        for (Map<String, Object> m : list(list)) {
            if (s(m, key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static String s(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    private static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json", GSON.toJson(o));
    }
}
