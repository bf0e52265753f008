package stubs.server;

import static stubs.server.StoreServer.json;
import static stubs.server.StoreServer.map;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The passport side: users of data/users.json (and those that sign up by SMS), sessions, SMS
 * codes, phone binding, open (QQ/Weibo/WeChat) account binding, password reset, nickname and
 * head photo, and the slide captcha that guards log-in retries, SMS sending and password reset.
 * <p>
 * Slide captcha: GET slidecaptcha_flush.jsp opens a captcha and sets the cookie captcha_id
 * (its JSON also gives captchaId, width, height, pieceSize and y). slideCaptchaImg is the
 * background with the hole, slideCaptchaThumb the piece (pieceSize wide, as tall as the
 * background, transparent around the piece); both name the captcha by that cookie or a captchaId
 * parameter. slidecaptcha_check.jsp?x= (the piece's left edge in image pixels), with the same
 * cookie, answers {status:0, token:"captcha_id=..."} when x is within 5 pixels of the hole; a
 * failed check spends the captcha. The cookie "captcha_id=..." is then the Cookie header the app
 * sends with login_new.jsp, sendVerificationCode2.jsp (act=getPassword) and
 * send_resetpassword_mobile_email.jsp; each passed captcha is good once, for five minutes.
 */
public class Passport {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final int WIDTH = 280;
    private static final int HEIGHT = 140;
    private static final int PIECE = 50;

    static class User {
        String userId;
        String username;
        String mobile;
        String password;
        String nickname;
        String image;
    }

    private static class Captcha {
        int x;
        int y;
        int seed;
        boolean passed;
        long expiresAt;
    }

    private final SecureRandom random = new SecureRandom();
    private final Media media;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> sessionUsers = new HashMap<>();
    private final Map<String, Long> sessionExpiry = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Where each SMS "sent" lands, a file per mobile number, read by whoever holds the phone. */
    static final File SMS_OUTBOX = new File(System.getProperty("java.io.tmpdir"), "store-server-sms-" + StoreServer.ADDRESS);
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<String, String> mobileTokens = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> openAccounts = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, byte[]> heads = new HashMap<>();

    Passport(File data, Media media) throws IOException {
        this.media = media;
        String text = new String(Files.readAllBytes(new File(data, "users.json").toPath()), StandardCharsets.UTF_8);
        for (Object each : Json.array(Json.parse(text))) {
            Map<String, Object> json = Json.object(each);
            User user = new User();
            user.userId = (String) json.get("userId");
            user.username = (String) json.get("username");
            user.mobile = (String) json.get("mobile");
            user.password = (String) json.get("password");
            user.nickname = (String) json.get("nickname");
            user.image = (String) json.get("image");
            users.add(user);
        }
    }

    // ---- helpers

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private User byMobile(String mobile) {
        for (User user : users) {
            if (mobile != null && !mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private User byAccount(String account) {
        for (User user : users) {
            if (account != null && account.equals(user.username)) {
                return user;
            }
        }
        return byMobile(account);
    }

    private User byId(String userId) {
        for (User user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** A new session for the user, good for auto_login days (30 when not asked). */
    private String openSession(User user, StoreServer.Request request) {
        String session = token(16);
        sessionUsers.put(session, user.userId);
        sessionExpiry.put(session, System.currentTimeMillis() + request.intParam("auto_login", 30) * DAY);
        return session;
    }

    private static String sessionId(StoreServer.Request request) {
        for (String name : new String[]{"common_session_id", "common_session_id1"}) {
            if (request.cookies.containsKey(name)) {
                return request.cookies.get(name);
            }
            if (request.param(name) != null) {
                return request.param(name);
            }
        }
        return null;
    }

    /** The user of the request's session cookie, or null when it is missing or expired. */
    private User sessionUser(StoreServer.Request request) {
        String session = sessionId(request);
        Long expiry = session == null ? null : sessionExpiry.get(session);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return byId(sessionUsers.get(session));
    }

    private static StoreServer.Response sessionCookie(StoreServer.Response response, String session) {
        return response.cookie("common_session_id=" + session + "; Domain=.appstore.example; Path=/");
    }

    /** Sends (prints) a new six-digit code to the mobile, good for ten minutes. */
    private void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeExpiry.put(mobile, System.currentTimeMillis() + 10 * MINUTE);
        System.err.println("[store server] SMS to " + mobile + ": verification code " + code);
        SMS_OUTBOX.mkdirs();
        try {
            // written aside and moved in whole: a reader never sees an empty or half-written code
            File part = new File(SMS_OUTBOX, mobile + ".part");
            Files.write(part.toPath(), code.getBytes("UTF-8"));
            Files.move(part.toPath(), new File(SMS_OUTBOX, mobile).toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (java.io.IOException e) {
            System.err.println("[store server] SMS outbox: " + e);
        }
    }

    /** True once for the right code of this mobile. */
    private boolean useCode(String mobile, String code) {
        Long expiry = mobile == null ? null : codeExpiry.get(mobile);
        if (expiry == null || expiry < System.currentTimeMillis() || !codes.get(mobile).equals(code)) {
            return false;
        }
        codes.remove(mobile);
        codeExpiry.remove(mobile);
        return true;
    }

    /** True once for a passed captcha named by the captcha_id cookie. */
    private boolean useCaptcha(StoreServer.Request request) {
        String id = request.cookies.get("captcha_id");
        Captcha captcha = id == null ? null : captchas.get(id);
        if (captcha == null || !captcha.passed || captcha.expiresAt < System.currentTimeMillis()) {
            return false;
        }
        captchas.remove(id);
        return true;
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    // ---- log-in

    /** login_new.jsp: username or mobile with password; after a wrong password the next try needs a captcha. */
    synchronized StoreServer.Response login(StoreServer.Request request) {
        return login(request, true);
    }

    /** The log-in; without captchaGuard (the older app, which has no captcha screen) no try needs a captcha. */
    synchronized StoreServer.Response login(StoreServer.Request request, boolean captchaGuard) {
        String account = request.param("username");
        User user = byAccount(account);
        if (user == null) {
            return json(map("status", 1, "message", "账号不存在"));
        }
        boolean captchaPassed = useCaptcha(request);
        if (captchaGuard && failures.getOrDefault(user.userId, 0) > 0 && !captchaPassed) {
            return json(map("status", 4, "message", "请完成滑动验证"));
        }
        if (user.password == null || !user.password.equals(request.param("password"))) {
            failures.merge(user.userId, 1, Integer::sum);
            return json(map("status", 3, "message", "账号或密码错误"));
        }
        failures.remove(user.userId);
        String session = openSession(user, request);
        return sessionCookie(json(map("status", 0, "session", session, "userId", user.userId, "message", "登录成功")), session);
    }

    /** mobile_login.jsp: mobile with SMS code; an unknown mobile signs up. The session comes as a cookie. */
    synchronized StoreServer.Response mobileLogin(StoreServer.Request request) {
        String mobile = request.param("mobile");
        if (!useCode(mobile, request.param("mobileVCode"))) {
            return json(map("status", 1, "message", "验证码错误或已过期"));
        }
        User user = byMobile(mobile);
        if (user == null) {
            user = signUp(mobile, "手机用户" + mobile.substring(mobile.length() - 4));
        }
        String session = openSession(user, request);
        return sessionCookie(json(map("status", 0, "message", "登录成功", "accountId", user.userId)), session);
    }

    private User signUp(String mobile, String nickname) {
        User user = new User();
        user.userId = String.valueOf(20001 + users.size());
        user.username = "u" + mobile;
        user.mobile = mobile;
        user.nickname = nickname;
        user.image = headAddress(user.userId);
        users.add(user);
        return user;
    }

    /** session.jsp: when the session ends. */
    synchronized StoreServer.Response session(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(map("status", 1, "expiryAt", 0, "desc", "会话已失效"));
        }
        return json(map("status", 0, "userId", user.userId, "expiryAt", sessionExpiry.get(sessionId(request))));
    }

    /** login_xauth.jsp: an open account already bound to a user logs in; otherwise status 1 (2 without a platform token). */
    synchronized StoreServer.Response openLogin(StoreServer.Request request) {
        if (request.param("accessToken") == null || request.param("accessToken").isEmpty()) {
            return json(map("status", 2, "desc", "授权已失效，请重新授权"));
        }
        User user = byId(openAccounts.get(request.param("type") + ":" + request.param("open_account_id")));
        if (user == null) {
            return json(map("status", 1, "desc", "该账号尚未绑定手机号"));
        }
        String session = openSession(user, request);
        return json(map("status", 0, "account", user.userId, "session", session, "cmu", user.mobile));
    }

    /** register4open.jsp: binds an open account to the user of the mobile (signing up if needed). */
    synchronized StoreServer.Response openRegister(StoreServer.Request request) {
        String mobile = request.param("mobile");
        if (!useCode(mobile, request.param("verificationCode"))) {
            return json(map("status", 1, "desc", "验证码错误或已过期"));
        }
        User user = byMobile(mobile);
        if (user == null) {
            String name = request.param("screen_name");
            user = signUp(mobile, name == null || name.isEmpty() ? "手机用户" + mobile.substring(mobile.length() - 4) : name);
        }
        openAccounts.put(request.param("type") + ":" + request.param("open_account_id"), user.userId);
        String session = openSession(user, request);
        return json(map("status", 0, "accountId", user.userId, "session", session, "cmu", user.mobile));
    }

    /** The older app's quick bind: an open account not bound yet gets a user of its own, named by screen_name, and logs in. */
    synchronized StoreServer.Response openQuickRegister(StoreServer.Request request) {
        if (request.param("accessToken") == null || request.param("accessToken").isEmpty()) {
            return json(map("status", 2, "desc", "授权已失效，请重新授权"));
        }
        String openAccount = request.param("type") + ":" + request.param("open_account_id");
        User user = byId(openAccounts.get(openAccount));
        if (user == null) {
            String name = request.param("screen_name");
            user = signUp("", name == null || name.isEmpty() ? "网友" + request.param("open_account_id") : name);
            user.username = openAccount;
            openAccounts.put(openAccount, user.userId);
        }
        String session = openSession(user, request);
        return json(map("status", 0, "account", user.userId, "session", session, "cmu", user.mobile));
    }

    // ---- SMS and mobile

    /**
     * sendVerificationCode2.jsp: act=getPassword sends a code (needs a passed captcha); act=check
     * checks one, for the mobile of a mobileToken or the posted mobile, and answers a reset token
     * in "message".
     */
    synchronized StoreServer.Response verificationCode(StoreServer.Request request) {
        if ("check".equals(request.param("act"))) {
            String mobile = request.param("mobileToken") != null ? mobileTokens.get(request.param("mobileToken")) : request.param("mobile");
            User sessionUser = sessionUser(request);
            if (sessionUser != null && !java.util.Objects.equals(sessionUser.mobile, mobile)) {
                return json(map("code", 2, "message", "手机号与账号不符"));
            }
            if (!useCode(mobile, request.param("verificationCode"))) {
                return json(map("code", 1, "message", "验证码不正确"));
            }
            mobileTokens.remove(request.param("mobileToken"));
            String reset = token(12);
            resetTokens.put(reset, mobile);
            return json(map("code", 0, "message", reset));
        }
        String mobile = request.param("mobile");
        if (!isMobile(mobile)) {
            return json(map("code", 3, "message", "手机号格式不正确"));
        }
        if (!useCaptcha(request)) {
            return json(map("code", 4, "message", "请完成滑动验证"));
        }
        sendCode(mobile);
        return json(map("code", 0, "message", "验证码已发送"));
    }

    /** validate_mobile.jsp: 0 when no user has the mobile, 43 when one has. */
    synchronized StoreServer.Response validateMobile(StoreServer.Request request) {
        String mobile = request.param("mobile");
        if (!isMobile(mobile)) {
            return json(map("status", 3, "desc", "手机号格式不正确"));
        }
        return byMobile(mobile) == null ? json(map("status", 0, "desc", "手机号可以使用"))
                : json(map("status", 43, "desc", "该手机号已注册"));
    }

    /** mobile_bind_new.jsp (act=isMobileConfirmed): code 1 when the session's user has a mobile, 0 when not. */
    synchronized StoreServer.Response mobileConfirmed(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(map("code", -1, "message", "请先登录"));
        }
        return json(map("code", user.mobile == null || user.mobile.isEmpty() ? 0 : 1));
    }

    /** mobile_bind2.jsp (act=bind): binds the mobile, checked by its code, to the session's user. */
    synchronized StoreServer.Response bindMobile(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(map("code", -1, "message", "请先登录"));
        }
        String mobile = request.param("mobile");
        User holder = byMobile(mobile);
        if (holder != null && holder != user) {
            return json(map("code", 43, "message", "该手机号已绑定其他账号"));
        }
        if (!useCode(mobile, request.param("verificationCode"))) {
            return json(map("code", 1, "message", "验证码错误或已过期"));
        }
        user.mobile = mobile;
        return json(map("code", 0, "message", "绑定成功"));
    }

    // ---- password

    /** send_resetpassword_mobile_email.jsp: sends a code to the account's mobile, answers status 10 and a mobileToken. */
    synchronized StoreServer.Response findPassword(StoreServer.Request request) {
        User user = byAccount(request.param("username"));
        if (user == null || user.mobile == null || user.mobile.isEmpty()) {
            return json(map("status", 1, "desc", "账号不存在或未绑定手机"));
        }
        if (!useCaptcha(request)) {
            return json(map("status", 4, "desc", "请完成滑动验证"));
        }
        sendCode(user.mobile);
        String mobileToken = token(12);
        mobileTokens.put(mobileToken, user.mobile);
        return json(map("status", 10, "mobileToken", mobileToken, "desc", "验证码已发送到手机"));
    }

    /** reset_password.jsp: sets the password of the user whose code check gave the token. */
    synchronized StoreServer.Response resetPassword(StoreServer.Request request) {
        User user = byMobile(resetTokens.get(request.param("token")));
        String password = request.param("password");
        if (user == null) {
            return json(map("status", 1, "desc", "校验已失效，请重新获取验证码"));
        }
        if (password == null || password.length() < 6 || !password.equals(request.param("passwordConfirm"))) {
            return json(map("status", 2, "desc", "密码至少6位，且两次输入须一致"));
        }
        resetTokens.remove(request.param("token"));
        user.password = password;
        failures.remove(user.userId);
        return json(map("status", 0, "desc", "密码已重置"));
    }

    // ---- profile

    /** getUserInfo: the session's user. */
    synchronized StoreServer.Response userInfo(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(401, map("status", 1, "desc", "请先登录"));
        }
        return json(map("userId", user.userId, "username", user.username, "nickname", user.nickname,
                "image", user.image, "mobile", user.mobile));
    }

    /** syncNickName.jsp (act=save): renames the session's user. */
    synchronized StoreServer.Response nickname(StoreServer.Request request) {
        User user = sessionUser(request);
        String nickname = request.param("nickName");
        if (user == null) {
            return json(map("code", -1, "message", "请先登录"));
        }
        if (nickname == null || nickname.trim().isEmpty()) {
            return json(map("code", 1, "message", "昵称不能为空"));
        }
        user.nickname = nickname.trim();
        return json(map("code", 0, "message", "保存成功"));
    }

    /** upload_head_url.jsp: takes the head photo at srcURL (an open account's avatar). */
    synchronized StoreServer.Response headUrl(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(map("code", -1, "message", "请先登录"));
        }
        user.image = request.param("srcURL") == null ? "" : request.param("srcURL");
        return json(map("code", 0, "message", "上传成功"));
    }

    /** upload_head.jsp: stores the uploaded photo; the user's image becomes its address. */
    synchronized StoreServer.Response headUpload(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return json(map("code", -1, "message", "请先登录"));
        }
        if (request.files.isEmpty()) {
            return json(map("code", 1, "message", "没有收到图片"));
        }
        byte[] photo = request.files.values().iterator().next();
        heads.put(user.userId + ".jpg", photo);
        user.image = headAddress(user.userId);
        return json(map("code", 0, "message", "上传成功", "image", user.image));
    }

    /** A user's head photo keeps one address; the app adds "?time" to reload it after an upload. */
    private static String headAddress(String userId) {
        return "https://upc.appstore.example/head/" + userId + ".jpg";
    }

    /** The uploaded photo, or a generated picture for a user who has not uploaded one. */
    synchronized byte[] head(String name) {
        return heads.containsKey(name) ? heads.get(name) : media.png("/head/" + name);
    }

    /** The name a comment is shown under: the session user's nickname unless it is posted anonymously. */
    synchronized String commentName(StoreServer.Request request) {
        User user = sessionUser(request);
        if (user != null && !"1".equals(request.param("anonymous"))) {
            return user.nickname;
        }
        String name = request.param("username");
        return name == null || name.isEmpty() ? "网友" : name;
    }

    // ---- slide captcha

    synchronized StoreServer.Response captchaFlush() {
        Captcha captcha = new Captcha();
        captcha.x = PIECE + 20 + random.nextInt(WIDTH - 2 * PIECE - 30);
        captcha.y = 10 + random.nextInt(HEIGHT - PIECE - 20);
        captcha.seed = random.nextInt();
        captcha.expiresAt = System.currentTimeMillis() + 5 * MINUTE;
        String id = token(12);
        captchas.put(id, captcha);
        return json(map("status", 0, "captchaId", id, "width", WIDTH, "height", HEIGHT, "pieceSize", PIECE, "y", captcha.y))
                .cookie("captcha_id=" + id + "; Path=/");
    }

    synchronized StoreServer.Response captchaImage(StoreServer.Request request, boolean piece) {
        String id = request.param("captchaId") != null ? request.param("captchaId") : request.cookies.get("captcha_id");
        Captcha captcha = id == null ? null : captchas.get(id);
        if (captcha == null) {
            return json(404, map("status", 1, "desc", "验证码已失效"));
        }
        return new StoreServer.Response(200, "image/png", media.captcha(captcha.seed, WIDTH, HEIGHT, captcha.x, captcha.y, PIECE, piece));
    }

    synchronized StoreServer.Response captchaCheck(StoreServer.Request request) {
        String id = request.param("captchaId") != null ? request.param("captchaId") : request.cookies.get("captcha_id");
        Captcha captcha = id == null ? null : captchas.get(id);
        if (captcha == null || captcha.passed || captcha.expiresAt < System.currentTimeMillis()) {
            return json(map("status", 2, "desc", "验证码已失效，请刷新"));
        }
        if (Math.abs(request.intParam("x", -100) - captcha.x) > 5) {
            captchas.remove(id);
            return json(map("status", 1, "desc", "验证失败，请重试"));
        }
        captcha.passed = true;
        String cookie = "captcha_id=" + id;
        return json(map("status", 0, "token", cookie)).cookie(cookie + "; Path=/");
    }
}
