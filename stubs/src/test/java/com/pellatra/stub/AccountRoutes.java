package com.pellatra.stub;

import java.util.Date;

/**
 * Stand-in endpoints for accounts: login, register and forgotten password (LoginActivity,
 * RegistActivity, ForgetPwd, RetrievePwd). They answer on every host (the app calls them on
 * app.example and app.gallery.example).
 *
 * <p>There is no SMS service here: sendRegisterCode.htm makes a 6-digit code and keeps it in
 * {@code Backend.smsCodes} by mobile number instead of texting it; tests read it with
 * {@code Backend.get().smsCodes.get(mobile)}. A code is used up by a successful doRegister or
 * changePassword.
 */
final class AccountRoutes {

    static final String MOBILE_PATTERN = "^(13|15|18|14|17)[0-9]{9}$";
    /** Session attribute of the token from getRandomNum.htm. */
    static final String SESSION_TOKEN = "randomNum";

    private AccountRoutes() {
    }

    static void register(final Backend b) {
        // POST userName, password -> result: the user (bean/User fields).
        b.route("/user/user/doLogin.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String name = c.param("userName");
                String password = c.param("password");
                Backend.User u = b.userByLogin(name == null ? null : name.trim());
                if (u == null || password == null || !password.equals(u.password)) {
                    return Backend.fail("用户名或密码错误");
                }
                u.loginTime = new Date();
                u.loginIp = "127.0.0.1";
                c.login(u.id);
                return Backend.ok(u.view());
            }
        });

        // GET -> message: a token kept in the session (the app sends md5(mobile + token)).
        b.route("/user/user/getRandomNum.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String token = b.randomDigits(8);
                c.session().put(SESSION_TOKEN, token);
                return Backend.okMessage(token);
            }
        });

        // GET mobile, type=register|forgot, m (register only) -> a code in smsCodes.
        b.route("/user/user/sendRegisterCode.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String mobile = trim(c.param("mobile"));
                String type = c.param("type");
                if (mobile == null || mobile.isEmpty()) return Backend.fail("手机号不能为空");
                if (!mobile.matches(MOBILE_PATTERN)) return Backend.fail("手机号格式错误");
                boolean registered = b.userByMobile(mobile) != null;
                if ("register".equals(type)) {
                    Object token = c.session().get(SESSION_TOKEN);
                    String m = c.param("m");
                    if (token == null) return Backend.fail("请先获取随机码");
                    if (m == null || !m.equalsIgnoreCase(Backend.md5hex(mobile + token))) {
                        return Backend.fail("校验失败,请重新获取验证码");
                    }
                    c.session().remove(SESSION_TOKEN);
                    if (registered) return Backend.fail("该手机号已注册");
                } else if ("forgot".equals(type)) {
                    if (!registered) return Backend.fail("该手机号未注册");
                } else {
                    return Backend.fail("参数错误");
                }
                b.smsCodes.put(mobile, b.randomDigits(6));
                return Backend.okMessage("验证码已发送");
            }
        });

        // POST password, mobile, registCode (the SMS code), registerSrcItem.
        b.route("/user/user/doRegister.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String mobile = trim(c.param("mobile"));
                String password = c.param("password");
                String code = trim(c.param("registCode"));
                if (mobile == null || mobile.isEmpty()) return Backend.fail("手机号不能为空");
                if (!mobile.matches(MOBILE_PATTERN)) return Backend.fail("手机号格式错误");
                if (code == null || code.isEmpty()) return Backend.fail("验证码不能为空");
                if (password == null || password.length() < 6 || password.length() > 12) {
                    return Backend.fail("密码不能为空,且长度6-12位");
                }
                synchronized (b) {
                    if (b.userByMobile(mobile) != null) return Backend.fail("该手机号已注册");
                    if (!code.equals(b.smsCodes.get(mobile))) return Backend.fail("验证码错误");
                    b.smsCodes.remove(mobile);
                    int id = b.addUser(mobile, password);
                    Backend.User u = b.user(id);
                    u.registerSrcItem = c.param("registerSrcItem");
                    return Backend.ok(u.view());
                }
            }
        });

        // POST password, mobile, registCode (the SMS code).
        b.route("/user/user/changePassword.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String mobile = trim(c.param("mobile"));
                String password = c.param("password");
                String code = trim(c.param("registCode"));
                if (password == null || password.isEmpty() || password.length() > 12) {
                    return Backend.fail("密码不能为空,且长度不能大于12");
                }
                if (code == null || code.isEmpty()) return Backend.fail("验证码不能为空");
                synchronized (b) {
                    Backend.User u = b.userByMobile(mobile);
                    if (u == null) return Backend.fail("该手机号未注册");
                    if (!code.equals(b.smsCodes.get(mobile))) return Backend.fail("验证码错误");
                    b.smsCodes.remove(mobile);
                    u.password = password;
                    u.updateTime = new Date();
                    return Backend.ok();
                }
            }
        });
    }

    static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
