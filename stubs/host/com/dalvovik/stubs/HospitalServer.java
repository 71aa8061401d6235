/*
 * Stand-in for the hospital's server (the app's back end), which can't be had here. A small HTTP
 * server on 127.0.0.1 that serves the hospital list and every endpoint the app calls, from the
 * data file stubs/data/hospital.json. It keeps state (sign-ins, favourites, categories, records,
 * SMS codes) and computes each answer from the request. Sign-in and SMS codes are a plain stand-in:
 * the accounts come from the data file, an SMS code is printed on the console and then checked, and
 * since the app's RSA-encrypted passwords can't be read, any password that decodes as one RSA block
 * is taken. /app/LicenseService/CloudRegister stands for a licence server and always refuses.
 * Run on its own: HospitalServer [port] (default 18080).
 */
package com.dalvovik.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers each HTTP request in handle. Paths under /files/ return bytes: DICOM files come from the
 * folder that SampleDicom.make returned, and report and film pages are drawn as JPEGs. Six named
 * paths, such as the hospital list, login and Wado, answer without a session. Any other path is
 * answered with a failure unless the request's Bearer token was issued by login and its deadline,
 * tokenSeconds from the data file, has not passed; only then does signedIn handle it. So a caller
 * must log in first and send the access_token it got; sendCode must run before validateCode or
 * changePassword, which compare against the code it stored, and a successful changePassword
 * removes that code. The handlers change the parsed data object in place, so approvals, categories
 * and favourites last as long as this server object, and the public lists keep what requests
 * posted. Any exception in a handler becomes a 500 reply carrying the exception's text.
 */
public class HospitalServer {
    public static final int DEFAULT_PORT = 18080;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Long> tokenDeadline = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Every operation record posted, in order. */
    public final List<JsonObject> records = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Every QR code sent to a doctor: fromDoctor, toDoctor, qrcodeValue. */
    public final List<JsonObject> shared = new ArrayList<>();
    /** Every report approval posted. */
    public final List<JsonObject> approvals = new ArrayList<>();
    /** Every CloudRegister request, refused. */
    public int licenceRequests = 0;
    private final Random random = new Random();
    private final File dicomDir;

    public static void main(String[] args) throws IOException {
        HospitalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("hospital server on " + server.base);
    }

    public static HospitalServer start(int port) throws IOException {
        return new HospitalServer(port);
    }

    private HospitalServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(stubsDir(), "data", "hospital.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        dicomDir = SampleDicom.make();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The folder stubs/, found from the working directory (the project root when Maven runs). */
    static String stubsDir() {
        String dir = System.getProperty("stubs.dir");
        return dir != null ? dir : new File("stubs").getAbsolutePath();
    }

    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent for a doctor code. */
    public String smsCode(String doctorCode) {
        return smsCodes.get(doctorCode);
    }

    public JsonArray favorites() {
        return data.getAsJsonArray("favorites");
    }

    public JsonArray classifies() {
        return data.getAsJsonArray("classifies");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/files/")) {
                files(ex, path);
                return;
            }
            Object answer;
            switch (path) {
                case "/app/Hospital/HospitalList": answer = hospitals(); break;
                case "/app/Doctor/Login": answer = login(obj(body)); break;
                case "/app/Doctor/SendCode": answer = sendCode(q.get("account")); break;
                case "/app/Doctor/AccountExist": answer = ok(findDoctor("DoctorCode", q.get("doctorCode")) != null, "工号不存在"); break;
                case "/app/Doctor/ChangePassword": answer = changePassword(obj(body)); break;
                case "/api/Wado": answer = wado(q); break;
                default:
                    JsonObject doctor = doctor(ex);
                    if (doctor == null) {
                        answer = fail("登录已失效");
                    } else {
                        answer = signedIn(path, post, q, body, doctor);
                    }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object signedIn(String path, boolean post, Map<String, String> q, String body, JsonObject doctor) throws Exception {
        switch (path) {
            case "/app/Doctor/MyPatients": return myPatients(q, doctor);
            case "/app/Doctor/StudiesModalities": return withData(data.getAsJsonArray("modalities"));
            case "/app/Doctor/Report": return report(q, doctor);
            case "/app/Doctor/StudyReport": return studyReport(q, doctor);
            case "/app/Doctor/HistoryReports": return history(q, doctor);
            case "/app/Doctor/ReportTemplate": return templates(q);
            case "/app/Doctor/ReportApprove": return approve(obj(body));
            case "/app/Doctor/FavoriteStudies": return post ? toggleFavorite(obj(body)) : favoriteStudies(q, doctor);
            case "/app/Doctor/FavoriteClassify": return post ? saveClassify(obj(body)) : classifyList(doctor);
            case "/app/Doctor/RemoveFavoriteClassify": return removeClassify(obj(body));
            case "/app/Doctor/CheckPwd": return ok(findDoctor("DoctorCode", q.get("account")) != null && isRsaBlock(q.get("pwd")), "原密码错误");
            case "/app/Doctor/ChangePwd": return ok(findDoctor("DoctorCode", q.get("account")) != null
                    && isRsaBlock(q.get("oldPwd")) && isRsaBlock(q.get("newPwd")), "修改失败");
            case "/app/Doctor/ValidateDynamicNum": return validateCode(q.get("account"), q.get("code"));
            case "/app/Doctor/DoctorList": return doctorList(q);
            case "/app/Doctor/ShareQrcode": return shareQrcode(obj(body), doctor);
            case "/app/cfilm/qrcode": return qrcode(q, doctor);
            case "/app/LicenseService/CloudRegister":
                licenceRequests++;
                return fail("授权验证未通过");
            case "/Api/User/OperationRecords": return record(obj(body));
            default: return fail("未知接口 " + path);
        }
    }

    // ---------------------------------------------------------------- session

    private Object hospitals() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hospitals")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("DataApi", base);
            h.addProperty("MIDShareUrl", base);
            list.add(h);
        }
        return withData(list);
    }

    private Object login(JsonObject req) {
        JsonObject doctor = findDoctor("DoctorCode", str(req, "account"));
        if (doctor == null || !str(doctor, "HospitalCode").equals(str(req, "hospitalCode"))) {
            return fail("账号不存在");
        }
        if (!isRsaBlock(str(req, "password"))) {
            return fail("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long seconds = data.get("tokenSeconds").getAsLong();
        tokens.put(token, doctor);
        tokenDeadline.put(token, System.currentTimeMillis() + seconds * 1000);
        JsonObject answer = withData(array(doctor));
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", seconds);
        return answer;
    }

    private JsonObject doctor(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring(7).trim();
        Long deadline = tokenDeadline.get(token);
        return deadline != null && deadline > System.currentTimeMillis() ? tokens.get(token) : null;
    }

    /** Base64 of one 1024-bit RSA block: what the app sends for a password. */
    static boolean isRsaBlock(String value) {
        if (value == null) {
            return false;
        }
        try {
            return Base64.getMimeDecoder().decode(value.replace(' ', '+')).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Object sendCode(String account) {
        JsonObject doctor = findDoctor("DoctorCode", account);
        if (doctor == null) {
            return fail("未找到此工号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(account, code);
        System.out.println("[hospital server] SMS code for " + account + " (" + str(doctor, "DoctorPhone") + "): " + code);
        return ok(true, "");
    }

    /** The code sent to a doctor, asked for by the doctor's code or phone. */
    private Object validateCode(String account, String code) {
        JsonObject doctor = findDoctor("DoctorCode", account);
        if (doctor == null) {
            doctor = findDoctor("DoctorPhone", account);
        }
        return ok(doctor != null && code != null && code.equals(smsCodes.get(str(doctor, "DoctorCode"))), "验证码错误");
    }

    private Object changePassword(JsonObject req) {
        String account = str(req, "doctorCode");
        boolean good = findDoctor("DoctorCode", account) != null && isRsaBlock(str(req, "password"))
                && str(req, "verificationCode").equals(smsCodes.get(account));
        if (good) {
            smsCodes.remove(account);
        }
        return ok(good, "验证码错误");
    }

    // ---------------------------------------------------------------- studies

    private List<JsonObject> studies(JsonObject doctor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("studies")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("Hospital").getAsInt() == doctor.get("DoctorHospital").getAsInt()) {
                list.add(s);
            }
        }
        return list;
    }

    private static Date studyDate(JsonObject s) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -s.get("day").getAsInt());
        String[] t = str(s, "time").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, Integer.parseInt(t[2]));
        return c.getTime();
    }

    private static String dateTime(JsonObject s) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(studyDate(s));
    }

    /** The filters the lists share: date range (whole days), id, name, accession number, modalities. */
    private static boolean matches(JsonObject s, Map<String, String> q) throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(studyDate(s));
        String start = q.getOrDefault("startDate", "").replaceAll("[^0-9]", "");
        String end = q.getOrDefault("endDate", "").replaceAll("[^0-9]", "");
        if (!start.isEmpty() && day.compareTo(start) < 0) return false;
        if (!end.isEmpty() && day.compareTo(end) > 0) return false;
        if (!q.getOrDefault("patientsID", "").isEmpty() && !str(s, "PatientsID").contains(q.get("patientsID"))) return false;
        if (!q.getOrDefault("patientsName", "").isEmpty() && !str(s, "PatientsName").contains(q.get("patientsName"))) return false;
        if (!q.getOrDefault("accessionNumber", "").isEmpty() && !str(s, "AccessionNumber").contains(q.get("accessionNumber"))) return false;
        String modalities = q.getOrDefault("studiesModalities", "");
        if (!modalities.isEmpty()) {
            boolean any = false;
            for (String m : modalities.split(",")) {
                any |= m.trim().equals(str(s, "StudiesModalities"));
            }
            if (!any) return false;
        }
        return true;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int page = Math.max(1, intOf(q.get("page"), 1));
        int per = Math.max(1, intOf(q.get("resultPerPage"), 10));
        int from = Math.min(list.size(), (page - 1) * per);
        return list.subList(from, Math.min(list.size(), from + per));
    }

    private JsonObject row(JsonObject s, String... names) {
        JsonObject r = new JsonObject();
        for (String n : names) {
            if (s.has(n)) r.add(n, s.get(n));
        }
        r.addProperty("StudiesDoneDateTime", dateTime(s));
        r.addProperty("ApproveDateTime", s.get("approved").getAsBoolean() ? dateTime(s) : "");
        return r;
    }

    private static final String[] ROW = {"RID", "SID", "PatientsID", "StudiesInstUID", "PatientsName", "PatientsSex",
            "StudiesAge", "ReportsConclusion", "StudiesModalities", "StudiesExamineAlias", "AccessionNumber"};

    private Object myPatients(Map<String, String> q, JsonObject doctor) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : studies(doctor)) {
            if (matches(s, q)) found.add(s);
        }
        found.sort((a, b) -> studyDate(b).compareTo(studyDate(a)));
        JsonArray rows = new JsonArray();
        for (JsonObject s : page(found, q)) rows.add(row(s, ROW));
        return withData(rows);
    }

    private JsonObject study(String field, String value, JsonObject doctor) {
        for (JsonObject s : studies(doctor)) {
            if (value != null && !value.isEmpty() && str(s, field).equals(value)) return s;
        }
        return null;
    }

    private boolean isFavorite(JsonObject s, JsonObject doctor) {
        for (JsonElement f : favorites()) {
            JsonObject c = classify(f.getAsJsonObject().get("FavoriteIndex").getAsInt());
            if (f.getAsJsonObject().get("StudiesIndex").getAsInt() == s.get("StudiesIndex").getAsInt()
                    && c != null && c.get("FavoriteDoctor").getAsInt() == doctor.get("DoctorIndex").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** The report as one object; the app turns nested objects into lists itself. */
    private Object report(Map<String, String> q, JsonObject doctor) {
        JsonObject s = study("AccessionNumber", q.get("accessionNumber"), doctor);
        if (s == null) s = study("RID", q.get("resultsIndex"), doctor);
        if (s == null || !s.get("approved").getAsBoolean()) {
            return fail("报告未完成");
        }
        JsonObject r = row(s, "ReportsDoctorAlias", "ApproveDoctorAlias", "PatientsPhone", "Hospital", "PatientsID",
                "PatientsName", "StudiesAge", "PatientsSex", "StudiesModalities", "AccessionNumber", "StudiesExamineAlias",
                "ReportsEvidences", "ReportsConclusion", "ResultsIndex", "ReportsIndex", "StudiesIndex", "SID", "RID",
                "StudiesInstUID", "RequestDepartmentAlias", "RequestDoctorAlias");
        r.addProperty("HospitalName", str(doctor, "HospitalName"));
        r.addProperty("ReportsDateTime", dateTime(s));
        r.addProperty("StudiesDoneDate", dateTime(s).substring(0, 10));
        r.addProperty("Favorite", isFavorite(s, doctor) ? 1 : 0);
        r.addProperty("HasImging", s.has("dicom") ? "true" : "false");
        r.add("JPGReportList", images(s, "report", s.get("reportImages").getAsInt()));
        r.add("JPGFilmList", images(s, "film", s.get("films").getAsInt()));
        JsonObject answer = ok(true, "");
        answer.add("data", r);
        return answer;
    }

    private JsonArray images(JsonObject s, String kind, int count) {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= count; i++) list.add(base + "/files/" + kind + "/" + str(s, "RID") + "-" + i + ".jpg");
        return list;
    }

    /** The study for an accession number encoded as the viewer's Encode does. */
    private Object studyReport(Map<String, String> q, JsonObject doctor) {
        JsonObject s = study("AccessionNumber", decodeStudyNo(q.get("accessionNumber")), doctor);
        if (s == null) return fail("未找到检查");
        JsonObject answer = ok(true, "");
        JsonObject d = new JsonObject();
        d.add("AccessionNumber", s.get("AccessionNumber"));
        d.add("StudiesInstUID", s.get("StudiesInstUID"));
        answer.add("data", d);
        return answer;
    }

    /**
     * Undoes the viewer's encoding: a first digit k, then each hex digit of the text shifted up by
     * a key that starts at k+3, falls by one a digit and starts again at k+3 when it reaches 1.
     */
    static String decodeStudyNo(String encoded) {
        if (encoded == null || encoded.isEmpty()) return "";
        int first = encoded.charAt(0) - '0';
        int key = first + 3;
        StringBuilder hex = new StringBuilder();
        for (int i = 1; i < encoded.length(); i++) {
            int v = Integer.parseInt(encoded.substring(i, i + 1), 16) - key;
            if (v < 0) v += 16;
            hex.append(Integer.toHexString(v));
            key--;
            if (key == 1) key = first + 3;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    private Object history(Map<String, String> q, JsonObject doctor) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : studies(doctor)) {
            if (str(s, "PatientsID").equals(q.getOrDefault("patientsID", "")) && s.get("approved").getAsBoolean()) found.add(s);
        }
        found.sort((a, b) -> studyDate(b).compareTo(studyDate(a)));
        JsonArray rows = new JsonArray();
        for (JsonObject s : page(found, q)) {
            JsonObject r = row(s, ROW);
            r.add("ResultsIndex", s.get("ResultsIndex"));
            r.add("Hospital", s.get("Hospital"));
            r.addProperty("HospitalName", str(doctor, "HospitalName"));
            r.addProperty("HospitalCode", str(doctor, "HospitalCode"));
            rows.add(r);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultType", 0);
        answer.addProperty("Message", "");
        answer.addProperty("LogMessage", "");
        answer.add("AppendData", rows);
        return answer;
    }

    private Object templates(Map<String, String> q) {
        int parent = intOf(q.get("parent"), 0);
        int department = intOf(q.get("department"), 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("TemplateParent").getAsInt() == parent && t.get("TemplateDepartment").getAsInt() == department) rows.add(t);
        }
        return withData(rows);
    }

    private Object approve(JsonObject req) {
        for (JsonElement e : data.getAsJsonArray("studies")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("ReportsIndex").getAsInt() == intOf(str(req, "rptid"), -1)) {
                s.addProperty("ReportsEvidences", str(req, "evidences"));
                s.addProperty("ReportsConclusion", str(req, "conclusion"));
                s.addProperty("approved", true);
                approvals.add(req);
                return done("审核成功");
            }
        }
        return fail("未找到报告");
    }

    // ---------------------------------------------------------------- favourites

    private JsonObject classify(int index) {
        for (JsonElement e : classifies()) {
            if (e.getAsJsonObject().get("FavoriteIndex").getAsInt() == index) return e.getAsJsonObject();
        }
        return null;
    }

    private Object classifyList(JsonObject doctor) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : classifies()) {
            if (e.getAsJsonObject().get("FavoriteDoctor").getAsInt() == doctor.get("DoctorIndex").getAsInt()) rows.add(e);
        }
        return withData(rows);
    }

    /** Adds a category (favoriteIndex 0) or renames one. */
    private Object saveClassify(JsonObject req) {
        String name = str(req, "favoriteName").trim();
        if (name.isEmpty()) return fail("名称不能为空");
        JsonObject c = classify(intOf(str(req, "favoriteIndex"), 0));
        if (c == null) {
            int next = 1;
            for (JsonElement e : classifies()) next = Math.max(next, e.getAsJsonObject().get("FavoriteIndex").getAsInt() + 1);
            c = new JsonObject();
            c.addProperty("FavoriteIndex", next);
            c.addProperty("FavoriteDoctor", intOf(str(req, "accountIndex"), 0));
            c.addProperty("FavoriteOrder", classifies().size() + 1);
            c.addProperty("FavoriteParent", 0);
            classifies().add(c);
        }
        c.addProperty("FavoriteName", name);
        c.addProperty("FavoriteRemark", str(req, "favoriteRemark"));
        return done("保存成功");
    }

    private Object removeClassify(JsonObject req) {
        JsonObject c = classify(intOf(str(req, "favoriteIndex"), -1));
        if (c == null) return fail("类别不存在");
        classifies().remove(c);
        for (int i = favorites().size() - 1; i >= 0; i--) {
            if (favorites().get(i).getAsJsonObject().get("FavoriteIndex").getAsInt() == c.get("FavoriteIndex").getAsInt()) favorites().remove(i);
        }
        return done("删除成功");
    }

    /** Adds the study to the category, or takes it out when it is there already. */
    private Object toggleFavorite(JsonObject req) {
        int favorite = intOf(str(req, "favoriteIndex"), -1);
        int studies = intOf(str(req, "studiesIndex"), -1);
        if (classify(favorite) == null) return fail("类别不存在");
        for (int i = 0; i < favorites().size(); i++) {
            JsonObject f = favorites().get(i).getAsJsonObject();
            if (f.get("FavoriteIndex").getAsInt() == favorite && f.get("StudiesIndex").getAsInt() == studies) {
                favorites().remove(i);
                return done("已取消收藏");
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("FavoriteIndex", favorite);
        f.addProperty("StudiesIndex", studies);
        favorites().add(f);
        return done("收藏成功");
    }

    private Object favoriteStudies(Map<String, String> q, JsonObject doctor) throws Exception {
        int only = intOf(q.get("favoriteIndex"), 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : favorites()) {
            JsonObject f = e.getAsJsonObject();
            JsonObject c = classify(f.get("FavoriteIndex").getAsInt());
            if (c == null || c.get("FavoriteDoctor").getAsInt() != doctor.get("DoctorIndex").getAsInt()) continue;
            if (only != 0 && only != c.get("FavoriteIndex").getAsInt()) continue;
            JsonObject s = study("StudiesIndex", f.get("StudiesIndex").getAsString(), doctor);
            if (s == null || !matches(s, q)) continue;
            JsonObject r = row(s, ROW);
            r.add("StudiesIndex", s.get("StudiesIndex"));
            r.add("FavoriteIndex", f.get("FavoriteIndex"));
            rows.add(r);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : page(rows, q)) out.add(r);
        return withData(out);
    }

    // ---------------------------------------------------------------- sharing

    private Object doctorList(Map<String, String> q) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("doctors")) {
            if (e.getAsJsonObject().get("DoctorHospital").getAsString().equals(q.get("hospital"))) rows.add(e);
        }
        return withData(rows);
    }

    private Object shareQrcode(JsonObject req, JsonObject doctor) {
        JsonObject to = findDoctor("DoctorCode", str(req, "toDoctor"));
        if (to == null || to.get("DoctorHospital").getAsInt() != doctor.get("DoctorHospital").getAsInt()
                || str(req, "qrcodeValue").isEmpty()) {
            return fail("发送失败");
        }
        shared.add(req);
        return done("已发送");
    }

    /** The QR value for a share link: the report page with its rid and hospital code. */
    private Object qrcode(Map<String, String> q, JsonObject doctor) {
        String param = q.getOrDefault("param", "");
        String rid = valueOf(param, "rid");
        JsonObject s = study("RID", rid, doctor);
        JsonObject answer = new JsonObject();
        if (s == null) {
            answer.addProperty("ret", 1);
            answer.add("data", new JsonObject());
            return answer;
        }
        JsonObject d = new JsonObject();
        d.addProperty("qrcode", str(s, "RID"));
        d.addProperty("qrcodeValue", base + "/#/cfilm/report?rid=" + rid + "&hospitalCode=" + str(doctor, "HospitalCode"));
        d.addProperty("barcode", str(s, "AccessionNumber"));
        answer.addProperty("ret", 0);
        answer.add("data", d);
        return answer;
    }

    private static String valueOf(String url, String name) {
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String p : query.split("&")) {
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return "";
    }

    private Object record(JsonObject req) {
        JsonArray list = req.has("monitorRecords") ? req.getAsJsonArray("monitorRecords") : new JsonArray();
        for (JsonElement e : list) records.add(e.getAsJsonObject());
        return ok(list.size() > 0, "没有记录");
    }

    // ---------------------------------------------------------------- images

    /** WADO: one row a DICOM object of the study, with the address it is fetched from. */
    private Object wado(Map<String, String> q) throws IOException {
        JsonObject s = null;
        for (JsonElement e : data.getAsJsonArray("studies")) {
            JsonObject st = e.getAsJsonObject();
            if (str(st, "StudiesInstUID").equals(q.get("studyUid")) || str(st, "AccessionNumber").equals(q.get("accessionNumber"))) s = st;
        }
        JsonArray rows = new JsonArray();
        if (s == null || !s.has("dicom")) return rows;
        for (SampleDicom.Item item : SampleDicom.items(str(s, "dicom"))) {
            JsonObject r = new JsonObject();
            r.addProperty("SeriesModality", item.modality);
            r.addProperty("SeriesNumber", String.valueOf(item.series));
            r.addProperty("ImagesFileName", base + "/files/dicom/" + str(s, "dicom") + "/" + item.file);
            rows.add(r);
        }
        return rows;
    }

    private void files(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 5 && parts[2].equals("dicom") && !parts[4].contains("..")) {
            File f = new File(new File(dicomDir, parts[3]), parts[4]);
            if (f.isFile()) {
                send(ex, 200, "application/dicom", Files.readAllBytes(f.toPath()));
                return;
            }
        } else if (parts.length == 4 && (parts[2].equals("report") || parts[2].equals("film"))) {
            send(ex, 200, "image/jpeg", picture(parts[2].equals("report") ? Color.WHITE : Color.DARK_GRAY, parts[3].hashCode()));
            return;
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain picture for a report page or a film: a background with a few shapes. */
    private static byte[] picture(Color background, int seed) throws IOException {
        BufferedImage image = new BufferedImage(400, 520, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 400, 520);
        Random r = new Random(seed);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.fillRect(30 + r.nextInt(250), 30 + r.nextInt(380), 40 + r.nextInt(80), 12 + r.nextInt(60));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject findDoctor(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("doctors")) {
            if (value != null && str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject ok(boolean success, String failMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", success ? "操作成功" : failMessage);
        return o;
    }

    private static JsonObject done(String message) {
        JsonObject o = ok(true, "");
        o.addProperty("message", message);
        return o;
    }

    /** The failure shape: success false with an empty list, which every caller can read. */
    private static JsonObject fail(String message) {
        JsonObject o = ok(false, message);
        o.add("data", new JsonArray());
        return o;
    }

    private static JsonObject withData(JsonArray rows) {
        JsonObject o = ok(true, "");
        o.add("data", rows);
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int intOf(String s, int dflt) {
        try {
            return s == null ? dflt : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JsonObject obj(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Query parameters, percent-decoded; a '+' stays a '+', since the app sends Base64 unescaped. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i);
            String v = i < 0 ? "" : p.substring(i + 1);
            q.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
