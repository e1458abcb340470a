// Stand-in for the OA SOAP server (used by the tests and the start command): the in-memory store, filled
// from the JSON seed, and the answer to every (method, Code) the client sends, computed from that store.
package soapserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<Map<String, String>> NONE = List.of();

    private static final class Rec { String id, table, zw; final Map<String, String> f = new LinkedHashMap<>(); }
    private static final class Task { String id, user, rec, step, dbfl, ztbj, time; boolean dealt; }
    private static final class Att { String id, owner, name; byte[] data; }
    private static final class Mail { String id, from, title, body, time; final List<String> to = new ArrayList<>(); }
    private static final class Box { String id, user, mail; boolean read; }
    private static final class Fav { String id, user, rec, time; }

    private final Map<String, String> version = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();  // YHNM -> YHNM YHM MM YHXM YHBM
    private final Map<String, List<String>> memberOf = new HashMap<>();            // YHNM -> FZNM list
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<>(); // FZNM -> FZNM FZMC FZBM FJNM
    private final Map<String, Map<String, String>> steps = new LinkedHashMap<>();  // HJNM -> HJNM HJMC HJBM LCFS ...
    private final Map<String, List<String>> stepGroups = new HashMap<>();
    private final Map<String, List<String>> stepNext = new HashMap<>();
    private final Map<String, String[]> tables = new LinkedHashMap<>();            // name -> display name, title key, keys
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, Rec> records = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Fav> favourites = new ArrayList<>();
    private final Map<String, List<String>> opinions = new HashMap<>();             // login name or "*" -> texts
    private final Set<String> readMarks = new HashSet<>();                         // YHNM + " " + record id
    private final Map<String, Att> files = new LinkedHashMap<>();
    private final Map<String, Mail> mails = new LinkedHashMap<>();
    private final List<Box> boxes = new ArrayList<>();
    private final byte[] apk;

    static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        try {
            return new Store(new JSONObject(text));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("bad seed " + path + ": " + e.getMessage(), e);
        }
    }

    private Store(JSONObject seed) throws JSONException {
        copy(seed.getJSONObject("version"), version);
        for (JSONObject o : list(seed, "groups")) {
            groups.put(o.getString("FZNM"), copy(o, new LinkedHashMap<>()));
        }
        for (JSONObject o : list(seed, "users")) {
            Map<String, String> u = copy(o, new LinkedHashMap<>());
            users.put(u.get("YHNM"), u);
            memberOf.put(u.get("YHNM"), ids(o.optJSONArray("groups"), groups, "FZMC"));
        }
        List<JSONObject> stepList = list(seed, "steps");
        for (JSONObject o : stepList) {
            steps.put(o.getString("HJNM"), copy(o, new LinkedHashMap<>()));
        }
        for (JSONObject o : stepList) {
            stepGroups.put(o.getString("HJNM"), ids(o.optJSONArray("groups"), groups, "FZMC"));
            stepNext.put(o.getString("HJNM"), ids(o.optJSONArray("next"), steps, "HJMC"));
        }
        JSONObject t = seed.getJSONObject("tables");
        for (Iterator<String> it = t.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray a = t.getJSONArray(name);
            tables.put(name, new String[] {a.getString(0), a.getString(1), a.getString(2)});
        }
        JSONObject a = seed.getJSONObject("aliases");
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String name = it.next();
            aliases.put(name, a.getString(name));
        }
        for (JSONObject o : list(seed, "records")) {
            Rec r = new Rec();
            r.id = o.getString("id");
            r.table = o.getString("table");
            if (!tables.containsKey(r.table)) {
                throw new IllegalArgumentException("record " + r.id + ": unknown table " + r.table);
            }
            r.zw = o.has("zw") ? Base64.getEncoder().encodeToString(png(o.getString("zw"))) : null;
            copy(o, r.f).keySet().removeAll(List.of("id", "table", "zw"));
            addFiles(o, r.id);
            records.put(r.id, r);
        }
        for (JSONObject o : list(seed, "tasks")) {
            String user = find(users, "YHM", o.getString("user"));
            String rec = o.getString("record");
            if (!records.containsKey(rec)) {
                throw new IllegalArgumentException("task: unknown record " + rec);
            }
            String dbfl = o.getString("dbfl");
            boolean dealt = o.optBoolean("dealt");
            addTask(user, rec, find(steps, "HJMC", o.getString("step")), dbfl, o.getString("time"),
                    o.optString("ZTBJ", "04".equals(dbfl) ? (dealt ? "待提交" : "待处理") : "03".equals(dbfl) ? "待查阅" : "已处理"))
                    .dealt = dealt;
        }
        for (JSONObject o : list(seed, "favourites")) {
            Fav f = new Fav();
            f.id = UUID.randomUUID().toString();
            f.user = find(users, "YHM", o.getString("user"));
            f.rec = o.getString("record");
            f.time = o.getString("time");
            favourites.add(f);
        }
        JSONObject op = seed.getJSONObject("opinions");
        for (Iterator<String> it = op.keys(); it.hasNext(); ) {
            String who = it.next();
            opinions.put(who, strings(op.getJSONArray(who)));
        }
        for (JSONObject o : list(seed, "mails")) {
            Mail m = addMail(o.getString("id"), find(users, "YHM", o.getString("from")), ids(o.optJSONArray("to"), users, "YHM"),
                    o.getString("YJBT"), o.getString("YJNR"), o.getString("time"));
            List<String> read = ids(o.optJSONArray("read"), users, "YHM");
            for (Box b : boxes) {
                b.read |= b.mail.equals(m.id) && read.contains(b.user);
            }
            addFiles(o, m.id);
        }
        apk = zip("moa.txt", "OA client " + version.get("BBMC") + " (" + version.get("BBH") + ")");
    }

    String apkPath() {
        return URI.create(version.getOrDefault("XZDZ", "/")).getPath();
    }

    byte[] apk() {
        return apk.clone();
    }

    /** The answer to one call: rows for {"root":[...]}, a {"T1": rows} map, or a bare text. */
    synchronized Object answer(String method, String code, Map<String, String> in, String user) {
        String me = user == null ? "" : user;
        switch (method + "/" + code) {
            case "Move_GetDate/0001": return login(in);
            case "Move_GetDate/0002": return versionRow(in);
            case "Move_GetDate/0101": return count(todo(me, in));
            case "Move_GetDate/0102": return page(todo(me, in), in);
            case "Move_GetDate/0111": return state(me, in);
            case "Move_GetDate/0120": return currentStep(me, in);
            case "Move_GetDate/0121": return nextSteps(me, in);
            case "Move_GetDate/0123": return stepRow(in);
            case "Move_GetDate/0124": return groupRows(in);
            case "Move_GetDate/0126": return userRows(in);
            case "Move_GetDate/0131": return opinionRows(me);
            case "Move_GetDate/0133": return progress(in);
            case "Move_GetDate/0201": return record(in);
            case "Move_GetDate/0203": return mainText(in);
            case "Move_GetDate/0204": return count(tableRows(me, in));
            case "Move_GetDate/0205": return page(tableRows(me, in), in);
            case "Move_GetDate/0206": return rec(in) == null ? NONE : fileRows(get(in, "jlnm").trim());
            case "Move_GetDate/0207": return fileContent(in);
            case "Move_GetDate/0209": return page(favouriteRows(me), in);
            case "Move_GetDate/2101": return String.valueOf(sent(me).size());
            case "Move_GetDate/2102": return sentPage(me, in);
            case "Move_Update/0101": return submit(me, in);
            case "Move_Update/0105": return markRead(me, in);
            case "Move_Update/0106": return process(me, in);
            case "Move_Update/2102": return boxes.removeIf(b -> b.id.equals(get(in, "ID"))) ? "true" : "false";
            case "Move_Mail/0101": return List.of(row("RCOUNT", String.valueOf(inbox(me).size())));
            case "Move_Mail/0102": return page(inbox(me), in);
            case "Move_Mail/0103": return mailDetail(me, in);
            case "Move_Mail/0104": return copyFiles(get(in, "NBBM"), get(in, "YJNM"));
            case "Move_Mail/0105": return send(me, in);
            case "Move_Mail/0106": return fileRows(get(in, "YJNM"));
            default: return "";
        }
    }

    // ---- login, version

    private List<Map<String, String>> login(Map<String, String> in) {
        for (Map<String, String> u : users.values()) {
            if (u.get("YHM").equalsIgnoreCase(get(in, "YHM").trim()) && u.get("MM").equals(get(in, "MM"))) {
                return List.of(row("YHNM", u.get("YHNM"), "YHXM", u.get("YHXM"), "YHBM", u.get("YHBM"),
                        "SNum", UUID.randomUUID().toString()));
            }
        }
        return NONE;
    }

    private List<Map<String, String>> versionRow(Map<String, String> in) {
        String type = get(in, "BBLX");
        if (!type.isEmpty() && !type.equalsIgnoreCase(version.get("BBLX"))) {
            return NONE;
        }
        return List.of(row("BBH", version.get("BBH"), "BBMC", version.get("BBMC"), "XZDZ", version.get("XZDZ")));
    }

    // ---- lists and counts

    private List<Map<String, String>> todo(String me, Map<String, String> in) {
        String dbfl = get(in, "dbfl").isEmpty() ? "01" : get(in, "dbfl");
        if (dbfl.equals("05")) {
            return favouriteRows(me);
        }
        String table = get(in, "TableName").isEmpty() || get(in, "TableName").equalsIgnoreCase("all")
                ? null : canonical(get(in, "TableName"));
        List<Task> mine = new ArrayList<>();
        for (Task t : tasks) {
            Rec r = records.get(t.rec);
            if (t.user.equals(me) && (dbfl.equals("01") ? !t.dbfl.equals("02") : t.dbfl.equals(dbfl))
                    && (table == null || r.table.equals(table)) && title(r).contains(get(in, "wjbt"))) {
                mine.add(t);
            }
        }
        mine.sort(Comparator.comparing((Task t) -> t.time).reversed());
        Set<String> seen = new HashSet<>();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Task t : mine) {
            Rec r = records.get(t.rec);
            if (seen.add(r.id)) {
                rows.add(row("NBBM", t.id, "WJBT", title(r), "DJSJ", t.time, "HJMC", steps.get(t.step).get("HJMC"),
                        "JLNM", r.id, "BMMC", r.table, "BMMS", tables.get(r.table)[0], "DXNM", "关联", "ZTBJ", t.ztbj));
            }
        }
        return rows;
    }

    private List<Map<String, String>> tableRows(String me, Map<String, String> in) {
        String table = canonical(get(in, "TableName"));
        List<Rec> list = new ArrayList<>();
        for (Rec r : records.values()) {
            if (r.table.equals(table)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((Rec r) -> r.f.getOrDefault("DJSJ", "")).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Rec r : list) {
            Map<String, String> row = new LinkedHashMap<>(r.f);
            String time = r.f.getOrDefault("DJSJ", "");
            Task t = latest(me, r.id);
            row.putAll(row("S_NBBM", r.id, "NBBM", r.id, "JLNM", r.id, "WJBT", title(r), "DJSJ", time, "S_DJSJ", time,
                    "S_WDBJ", t != null ? t.ztbj : readMarks.contains(me + " " + r.id) ? "已读" : "未读",
                    "HJMC", t == null ? "" : steps.get(t.step).get("HJMC"), "BMMC", r.table,
                    "BMMS", tables.get(r.table)[0], "DXNM", "关联"));
            rows.add(row);
        }
        return rows;
    }

    private List<Map<String, String>> favouriteRows(String me) {
        List<Fav> mine = new ArrayList<>();
        for (Fav f : favourites) {
            if (f.user.equals(me) && records.containsKey(f.rec)) {
                mine.add(f);
            }
        }
        mine.sort(Comparator.comparing((Fav f) -> f.time).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Fav f : mine) {
            Rec r = records.get(f.rec);
            rows.add(row("NBBM", f.id, "WJBT", title(r), "DJSJ", f.time, "BMMS", tables.get(r.table)[0],
                    "JLNM", r.id, "BMMC", r.table));
        }
        return rows;
    }

    private static List<Map<String, String>> count(List<Map<String, String>> rows) {
        return List.of(row("ROWCOUNT", String.valueOf(rows.size())));
    }

    private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> in) {
        int size = number(get(in, "myhs", "PRows"), 20, 1);
        int from = (int) Math.min(rows.size(), (long) (number(get(in, "dqys", "PNum"), 1, 1) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ---- one record

    private List<Map<String, String>> record(Map<String, String> in) {
        Rec r = rec(in);
        if (r == null) {
            return NONE;
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : tables.get(r.table)[2].split(" ")) {
            row.put(key, "");
        }
        row.putAll(r.f);
        row.put("S_NBBM", r.id);
        row.put("NBBM", r.id);
        return List.of(row);
    }

    private List<Map<String, String>> state(String me, Map<String, String> in) {
        Rec r = rec(in);
        if (r == null) {
            return NONE;
        }
        Task t = open(me, r.id);
        if (t == null) {
            return List.of(row("CLA", "1", "TJ", "1", "ANYC", "0000"));
        }
        return List.of(t.dealt ? row("CLA", "1", "TJ", "0", "ANYC", "1100") : row("CLA", "0", "TJ", "0", "ANYC", "0011"));
    }

    private List<Map<String, String>> mainText(Map<String, String> in) {
        Rec r = rec(in);
        return r == null || r.zw == null ? NONE : List.of(row("ZWNR", r.zw));
    }

    private List<Map<String, String>> markRead(String me, Map<String, String> in) {
        Rec r = rec(in);
        if (r == null) {
            return NONE;
        }
        readMarks.add(me + " " + r.id);
        for (Task t : tasks) {
            if (t.user.equals(me) && t.rec.equals(r.id) && t.dbfl.equals("03")) {
                t.dbfl = "02";
                t.ztbj = "已查阅";
                t.time = now();
            }
        }
        return result("1");
    }

    // ---- workflow

    private List<Map<String, String>> process(String me, Map<String, String> in) {
        Rec r = rec(in);
        if (r == null) {
            return NONE;
        }
        Task t = open(me, r.id);
        if (t == null) {
            return result("0");
        }
        String text = get(in, "clyj").trim().isEmpty() ? get(in, "cljg") + "。" : get(in, "clyj").trim();
        String old = r.f.getOrDefault("SHYJ", "");
        r.f.put("SHYJ", (old.isEmpty() ? "" : old + "<br/>") + text + " 时间：" + now());
        t.dealt = true;
        t.ztbj = "待提交";
        return result("1");
    }

    private List<Map<String, String>> submit(String me, Map<String, String> in) {
        Rec r = rec(in);
        if (r == null) {
            return NONE;
        }
        Task t = open(me, r.id);
        String step = step(get(in, "xzhj"));
        List<String> to = new ArrayList<>();
        for (String id : get(in, "xzyh").split(",")) {
            if (users.containsKey(id.trim()) && !to.contains(id.trim())) {
                to.add(id.trim());
            }
        }
        if (t == null || step == null || to.isEmpty()) {
            return result("0");
        }
        t.dbfl = "02";
        t.ztbj = "已处理";
        t.dealt = true;
        t.time = now();
        for (String user : to) {
            Task old = open(user, r.id);
            if (old == null) {
                addTask(user, r.id, step, "04", now(), "待处理");
            } else {
                old.step = step;
                old.ztbj = "待处理";
                old.dealt = false;
                old.time = now();
            }
        }
        return result("1");
    }

    private List<Map<String, String>> currentStep(String me, Map<String, String> in) {
        Rec r = rec(in);
        Task t = r == null ? null : open(me, r.id);
        return t == null ? NONE : List.of(row("HJNM", t.step, "HJMC", steps.get(t.step).get("HJMC")));
    }

    private List<Map<String, String>> nextSteps(String me, Map<String, String> in) {
        Rec r = rec(in);
        Task t = r == null ? null : open(me, r.id);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : t == null ? List.<String>of() : stepNext.get(t.step)) {
            rows.add(row("HJNM", id, "HJMC", steps.get(id).get("HJMC")));
        }
        return rows;
    }

    private List<Map<String, String>> stepRow(Map<String, String> in) {
        String id = step(get(in, "hjnm", "xzhj"));
        return id == null ? NONE : List.of(new LinkedHashMap<>(steps.get(id)));
    }

    /** Top-level groups by FZBM, each followed by its chosen sub-groups. */
    private List<Map<String, String>> groupRows(Map<String, String> in) {
        Set<String> chosen = new HashSet<>(groups.keySet());
        if (get(in, "QZFL").equals("环节")) {
            String step = step(get(in, "XZHJ"));
            if (step == null) {
                return NONE;
            }
            chosen = new HashSet<>(stepGroups.get(step));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> top : children("")) {
            rows.add(new LinkedHashMap<>(top));
            for (Map<String, String> g : children(top.get("FZNM"))) {
                if (chosen.contains(g.get("FZNM"))) {
                    rows.add(new LinkedHashMap<>(g));
                }
            }
        }
        return rows;
    }

    /** Users of a group and its sub-groups; asked by step (YHFL 环节), the users of the step's groups. */
    private List<Map<String, String>> userRows(Map<String, String> in) {
        Set<String> wanted = new HashSet<>();
        if (!get(in, "FZNM").isEmpty() && !get(in, "YHFL").equals("环节")) {
            wanted.add(get(in, "FZNM"));
        } else if (step(get(in, "XZHJ")) != null) {
            wanted.addAll(stepGroups.get(step(get(in, "XZHJ"))));
        }
        for (List<String> todo = new ArrayList<>(wanted); !todo.isEmpty(); ) {
            for (Map<String, String> g : children(todo.remove(0))) {
                if (wanted.add(g.get("FZNM"))) {
                    todo.add(g.get("FZNM"));
                }
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : users.values()) {
            if (memberOf.get(u.get("YHNM")).stream().anyMatch(wanted::contains)) {
                rows.add(row("YHNM", u.get("YHNM"), "YHXM", u.get("YHXM"), "YHBM", u.get("YHBM"), "ZHBM", u.get("YHM")));
            }
        }
        rows.sort(Comparator.comparingInt(u -> number(u.get("YHBM"), 0, Integer.MIN_VALUE)));
        return rows;
    }

    private List<Map<String, String>> opinionRows(String me) {
        List<Map<String, String>> rows = new ArrayList<>();
        String login = users.containsKey(me) ? users.get(me).get("YHM") : "";
        for (String who : new String[] {login, "*"}) {
            for (String text : opinions.getOrDefault(who, List.of())) {
                rows.add(row("CLYJ", text));
            }
        }
        return rows;
    }

    /** One row per step the record's tasks went through, in order: who has finished it, who has not. */
    private List<Map<String, String>> progress(Map<String, String> in) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks) {
            if (t.rec.equals(get(in, "jlnm"))) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Task t) -> t.time));
        Map<String, List<List<String>>> byStep = new LinkedHashMap<>();
        for (Task t : list) {
            List<List<String>> who = byStep.computeIfAbsent(t.step, k -> List.of(new ArrayList<>(), new ArrayList<>()));
            List<String> names = who.get(t.dbfl.equals("02") || t.dealt ? 0 : 1);
            if (!names.contains(users.get(t.user).get("YHXM"))) {
                names.add(users.get(t.user).get("YHXM"));
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        // ProgressRecords shows WCLYH as the users who have dealt with the step and YCLYH as those who still should
        byStep.forEach((step, who) -> rows.add(row("HJBM", steps.get(step).get("HJBM"), "HJMC", steps.get(step).get("HJMC"),
                "WCLYH", String.join("、", who.get(0)), "YCLYH", String.join("、", who.get(1)))));
        return rows;
    }

    // ---- attachments

    private List<Map<String, String>> fileRows(String owner) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Att a : files.values()) {
            if (a.owner.equals(owner)) {
                rows.add(row("FJNM", a.id, "FJMC", a.name, "FJDX", String.valueOf(a.data.length)));
            }
        }
        return rows;
    }

    private List<Map<String, String>> fileContent(Map<String, String> in) {
        Att a = files.get(get(in, "fjnm"));
        return a == null ? NONE : List.of(row("FJNM", a.id, "FJMC", a.name, "FJDX", String.valueOf(a.data.length),
                "FJNR", Base64.getEncoder().encodeToString(a.data)));
    }

    /** Mail 0104: the new mail gets copies of the original mail's attachments (once). */
    private List<Map<String, String>> copyFiles(String from, String to) {
        if (!to.isEmpty() && fileRows(to).isEmpty()) {
            for (Att a : new ArrayList<>(files.values())) {
                if (a.owner.equals(from)) {
                    addFile(UUID.randomUUID().toString(), to, a.name, a.data);
                }
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : to.isEmpty() ? NONE : fileRows(to)) {
            rows.add(row("NBBM", f.get("FJNM"), "FJMC", f.get("FJMC")));
        }
        return rows;
    }

    // ---- mail

    private List<Map<String, String>> inbox(String me) {
        List<Box> mine = new ArrayList<>();
        for (Box b : boxes) {
            if (b.user.equals(me)) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((Box b) -> mails.get(b.mail).time).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Box b : mine) {
            Mail m = mails.get(b.mail);
            rows.add(row("NBBM", b.id, "YJBT", m.title, "FSSJ", m.time, "YJNM", m.id, "YDZT", b.read ? "1" : "0",
                    "FSXM", name(m.from)));
        }
        return rows;
    }

    private List<Map<String, String>> mailDetail(String me, Map<String, String> in) {
        String id = get(in, "NBBM");
        Box box = boxes.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
        Mail m = mails.get(box != null ? box.mail : id);
        if (m == null || box == null && !m.from.equals(me) && !m.to.contains(me)) {
            return NONE;
        }
        if (box != null) {
            box.read = true;
        }
        List<String> names = new ArrayList<>();
        m.to.forEach(u -> names.add(name(u)));
        return List.of(row("YJNM", m.id, "YJBT", m.title, "YJNR", m.body, "FSNM", m.from, "FSXM", name(m.from),
                "JSNM", String.join(",", m.to), "JSXM", String.join(",", names), "FSSJ", m.time,
                "FJZT", String.valueOf(fileRows(m.id).size())));
    }

    private List<Map<String, String>> send(String me, Map<String, String> in) {
        List<String> to = new ArrayList<>();
        for (String id : get(in, "JSNM").split(",")) {
            if (users.containsKey(id.trim()) && !to.contains(id.trim())) {
                to.add(id.trim());
            }
        }
        if (!users.containsKey(me) || to.isEmpty()) {
            return result("0");
        }
        String id = get(in, "YJNM").trim();
        addMail(id.isEmpty() || mails.containsKey(id) ? UUID.randomUUID().toString() : id, me, to,
                get(in, "YJBT"), get(in, "YJNR"), now());
        return result("1");
    }

    private List<Mail> sent(String me) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : mails.values()) {
            if (m.from.equals(me)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((Mail m) -> m.time).reversed());
        return list;
    }

    private Map<String, List<Map<String, String>>> sentPage(String me, Map<String, String> in) {
        List<Mail> list = sent(me);
        int from = Math.min(list.size(), number(get(in, "startIndex"), 0, 0));
        int to = Math.min(list.size(), from + number(get(in, "endIndex"), 20, 1));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Mail m : list.subList(from, to)) {
            boolean read = boxes.stream().noneMatch(b -> b.mail.equals(m.id) && !b.read);
            rows.add(row("ID", m.id, "emtitle", m.title, "emtime", m.time, "fromuser", name(m.from), "ifread", read ? "1" : "0"));
        }
        return Map.of("T1", rows);
    }

    // ---- helpers

    private Task addTask(String user, String rec, String step, String dbfl, String time, String ztbj) {
        Task t = new Task();
        t.id = UUID.randomUUID().toString();
        t.user = user;
        t.rec = rec;
        t.step = step;
        t.dbfl = dbfl;
        t.time = time;
        t.ztbj = ztbj;
        tasks.add(t);
        return t;
    }

    private Mail addMail(String id, String from, List<String> to, String title, String body, String time) {
        Mail m = new Mail();
        m.id = id;
        m.from = from;
        m.to.addAll(to);
        m.title = title;
        m.body = body;
        m.time = time;
        mails.put(id, m);
        for (String user : to) {
            Box b = new Box();
            b.id = UUID.randomUUID().toString();
            b.user = user;
            b.mail = id;
            boxes.add(b);
        }
        return m;
    }

    private void addFiles(JSONObject o, String owner) throws JSONException {
        for (JSONObject f : list(o, "files")) {
            addFile(f.getString("id"), owner, f.getString("name"), pdf(f.optInt("pages", 1)));
        }
    }

    private Att addFile(String id, String owner, String name, byte[] data) {
        Att a = new Att();
        a.id = id;
        a.owner = owner;
        a.name = name;
        a.data = data;
        files.put(id, a);
        return a;
    }

    /** The record named by jlnm, if TableName (when sent) names its table or one of that table's older names. */
    private Rec rec(Map<String, String> in) {
        Rec r = records.get(get(in, "jlnm").trim());
        return r == null || !get(in, "TableName").isEmpty() && !canonical(get(in, "TableName")).equals(r.table) ? null : r;
    }

    private String canonical(String table) {
        String name = table.trim().toUpperCase(Locale.ROOT);
        return aliases.getOrDefault(name, name);
    }

    private String title(Rec r) {
        String t = r.f.getOrDefault(tables.get(r.table)[1], "");
        return t.isEmpty() ? r.f.getOrDefault("WJBT", "") : t;
    }

    /** The user's open to-do task (dbfl 04) on the record. */
    private Task open(String user, String rec) {
        for (Task t : tasks) {
            if (t.user.equals(user) && t.rec.equals(rec) && t.dbfl.equals("04")) {
                return t;
            }
        }
        return null;
    }

    /** The user's open task on the record, else the latest one. */
    private Task latest(String user, String rec) {
        Task best = null;
        for (Task t : tasks) {
            if (t.user.equals(user) && t.rec.equals(rec) && (best == null || (t.dbfl.equals("02") != best.dbfl.equals("02")
                    ? !t.dbfl.equals("02") : t.time.compareTo(best.time) > 0))) {
                best = t;
            }
        }
        return best;
    }

    /** A step id from an id or a step name, null when there is none. */
    private String step(String key) {
        for (Map<String, String> s : steps.values()) {
            if (s.get("HJNM").equals(key.trim()) || s.get("HJMC").equals(key.trim())) {
                return s.get("HJNM");
            }
        }
        return null;
    }

    private List<Map<String, String>> children(String parent) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> g : groups.values()) {
            if (g.getOrDefault("FJNM", "").equals(parent)) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingInt(g -> number(g.get("FZBM"), 0, Integer.MIN_VALUE)));
        return list;
    }

    private String name(String user) {
        return users.containsKey(user) ? users.get(user).get("YHXM") : "";
    }

    private static List<Map<String, String>> result(String value) {
        return List.of(row("Result", value));
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** The first of the keys present in the request (keys are case-insensitive), "" when none is. */
    private static String get(Map<String, String> in, String... keys) {
        for (String key : keys) {
            if (in.get(key) != null) {
                return in.get(key);
            }
        }
        return "";
    }

    private static int number(String text, int fallback, int min) {
        try {
            return Math.max(min, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The id of the entry whose key field has the value (seed references are by name). */
    private static String find(Map<String, Map<String, String>> map, String key, String value) {
        for (Map.Entry<String, Map<String, String>> e : map.entrySet()) {
            if (value.equals(e.getValue().get(key))) {
                return e.getKey();
            }
        }
        throw new IllegalArgumentException("no " + key + " " + value);
    }

    private static List<String> ids(JSONArray names, Map<String, Map<String, String>> map, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        for (String name : strings(names)) {
            list.add(find(map, key, name));
        }
        return list;
    }

    private static Map<String, String> copy(JSONObject o, Map<String, String> into) throws JSONException {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = o.get(key);
            if (!(v instanceof JSONArray || v instanceof JSONObject)) {
                into.put(key, String.valueOf(v));
            }
        }
        return into;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    // ---- files the store makes: a PNG for a main text, a PDF per attachment, the update package

    /** A small grey-scale PNG whose pixels come from the text's bytes. */
    static byte[] png(String text) {
        int w = 32, h = 16;
        byte[] src = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(src.length == 0 ? 255 : 128 + (src[(y * w + x) % src.length] & 0x7f));
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 0, 0, 0, 0}).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A valid PDF of the given number of pages, each saying its page number. */
    static byte[] pdf(int pages) {
        int n = Math.max(1, pages), font = 3 + 2 * n;
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(i == 0 ? "" : " ").append(3 + 2 * i).append(" 0 R");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        for (int i = 0; i < n; i++) {
            String text = "BT /F1 18 Tf 40 100 Td (Page " + (i + 1) + " of " + n + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 " + font
                    + " 0 R >> >> /Contents " + (4 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] zip(String entry, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
