// The small working replacement of the app's backend server (see StubServer): members, verification codes,
// tokens, profile changes and friends (/user/...). Replies take the shape of UserDTO or MessageDTO<UserDTO>.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static server.StubServer.*;

final class Users {
	private final StubServer s;
	private final Random random = new Random();

	Users(StubServer s) {
		this.s = s;
		s.on("/user/vcode", this::vcode);
		s.on("/user/registerAutoLogin", this::register);
		s.on("/user/login", this::login);
		s.on("/user/refreshToken", this::refreshToken);
		s.on("/user/openAutoLogin", this::openLogin);
		s.on("/user/resetPwd", this::resetPwd);
		s.on("/user/modifyPwd", this::modifyPwd);
		s.on("/user/*/modify", this::modify);
		s.on("/user/info", this::info);
		s.on("/user/simple", this::simple);
		s.on("/user/friend/add", this::addFriend);
		s.on("/user/friend/del", this::delFriend);
	}

	/** Sends a code to the phone: here the console shows what the SMS would carry. */
	private Map<String, Object> vcode(Req r) {
		String phone = r.need("loginname");
		StringBuilder code = new StringBuilder();
		for (int i = 4 + random.nextInt(3); i > 0; i--) {
			code.append(random.nextInt(10));
		}
		s.vcodes.put(phone, code.toString());
		System.out.println("[短信] " + phone + ": 您的验证码是 " + code + "。");
		return ok();
	}

	private void useCode(String phone, String code) {
		if (!code.equals(s.vcodes.get(phone))) {
			throw new Answer(RECOIDERROR);
		}
		s.vcodes.remove(phone);
	}

	private Map<String, Object> register(Req r) {
		String phone = r.need("loginname"), pwd = r.need("loginpwd"), code = r.need("vcode");
		if (s.find("members", "loginName", phone) != null) {
			throw new Answer(EXIST);
		}
		useCode(phone, code);
		String nick = "酒友" + phone.substring(Math.max(0, phone.length() - 4));
		return signIn(s.add("members", map("loginName", phone, "userName", phone, "password", pwd, "nickName", nick,
				"type", "NORMAL", "usrType", "NORMAL")));
	}

	private Map<String, Object> login(Req r) {
		String phone = r.need("loginname"), pwd = r.need("loginpwd");
		Map<String, Object> m = s.find("members", "loginName", phone);
		if (m == null) {
			throw new Answer(NOTEXIST);
		}
		if (!pwd.equals(m.get("password"))) {
			throw new Answer(PSWDERROR);
		}
		return signIn(m);
	}

	private Map<String, Object> refreshToken(Req r) {
		Map<String, Object> m = s.find("members", "loginName", r.get("loginname"));
		if (m == null || m.get("token") == null || !m.get("token").equals(r.get("token"))) {
			throw new Answer(TOKEN);
		}
		return signIn(m);
	}

	/** Sign-in through a platform (QQ, WEIXIN, WEIBO): its account id is the login name, no password. */
	private Map<String, Object> openLogin(Req r) {
		String account = r.need("loginname"), type = r.need("type");
		Map<String, Object> m = s.find("members", "loginName", account);
		if (m == null) {
			String nick = r.get("nickName") == null || r.get("nickName").isEmpty() ? "酒友" : r.get("nickName");
			m = s.add("members", map("loginName", account, "userName", account, "nickName", nick, "avatar",
					r.get("avatar"), "gender", r.get("gender"), "type", type, "usrType", "NORMAL"));
		}
		return signIn(m);
	}

	/** A new token replaces the member's old one. */
	private Map<String, Object> signIn(Map<String, Object> m) {
		m.put("token", UUID.randomUUID().toString().replace("-", ""));
		Map<String, Object> v = ok(user(m, m));
		v.put("token", m.get("token"));
		v.put("loginName", m.get("loginName"));
		v.put("type", m.get("type"));
		return v;
	}

	private Map<String, Object> resetPwd(Req r) {
		String phone = r.need("loginname"), pwd = r.need("loginpwd"), code = r.need("vcode");
		Map<String, Object> m = s.find("members", "loginName", phone);
		if (m == null) {
			throw new Answer(NOTEXIST);
		}
		useCode(phone, code);
		m.put("password", pwd);
		m.remove("token");
		return ok();
	}

	private Map<String, Object> modifyPwd(Req r) {
		Map<String, Object> me = s.me(r);
		String old = r.need("oldpwd"), pwd = r.need("loginpwd");
		if (!old.equals(me.get("password"))) {
			throw new Answer(PSWDERROR);
		}
		me.put("password", pwd);
		return ok();
	}

	/** /user/{nick|autograph|avatar|gender}/modify; data is the value kept (the avatar's URL). */
	private Map<String, Object> modify(Req r) {
		Map<String, Object> me = s.me(r);
		String value = r.need("value");
		switch (r.path.split("/")[2]) {
		case "nick":
			me.put("nickName", value);
			break;
		case "autograph":
			me.put("autograph", value);
			break;
		case "gender":
			if (!value.equals("BOY") && !value.equals("GIRL")) {
				throw new Answer(FAIL);
			}
			me.put("gender", value);
			break;
		case "avatar":
			me.put("avatar", value = s.photo(r, value));
			break;
		default:
			throw new Answer(FAIL);
		}
		return map("returnCode", SUCCEE, "data", value);
	}

	/** One member by usrid or userName, as the viewer sees them (friend or not). */
	private Map<String, Object> info(Req r) {
		Map<String, Object> m = r.opt("usrid") != null ? s.byId("members", r.opt("usrid"))
				: s.find("members", "userName", r.get("userName"));
		if (m == null) {
			throw new Answer(NOTEXIST);
		}
		return ok(user(m, s.viewer(r)));
	}

	/** Members by userIds or userNames (comma lists), or recommended ones: qtype points or wines. */
	private Map<String, Object> simple(Req r) {
		Map<String, Object> me = s.me(r);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String qtype = r.get("qtype") == null ? "" : r.get("qtype");
		if (qtype.equals("points") || qtype.equals("wines")) {
			for (Map<String, Object> m : s.table("members")) {
				if (m != me && !friends(me).contains(m.get("id")) && !"ADMIN".equals(m.get("usrType"))) {
					found.add(m);
				}
			}
			Collections.sort(found, (a, b) -> score(b, qtype) - score(a, qtype));
			found = found.subList(0, Math.min(20, found.size()));
		} else if (qtype.isEmpty()) {
			for (String id : r.items("userIds")) {
				add(found, s.byId("members", id));
			}
			for (String name : r.items("userNames")) {
				add(found, s.find("members", "userName", name));
			}
		} else {
			throw new Answer(FAIL);
		}
		List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : found) {
			views.add(user(m, me));
		}
		return map("returnCode", SUCCEE, "list", views, "next", false);
	}

	private static void add(List<Map<String, Object>> found, Map<String, Object> m) {
		if (m != null && !found.contains(m)) {
			found.add(m);
		}
	}

	private int score(Map<String, Object> m, String qtype) {
		return qtype.equals("points") ? s.points(m) : s.where("wines", "usrid", m.get("id")).size();
	}

	/** Adds by login name: both become friends, the other is told. */
	private Map<String, Object> addFriend(Req r) {
		Map<String, Object> me = s.me(r);
		Map<String, Object> other = s.find("members", "loginName", r.need("loginname"));
		if (other == null) {
			throw new Answer(NOTEXIST);
		}
		if (other == me) {
			throw new Answer(FAIL);
		}
		if (friends(me).contains(other.get("id"))) {
			Map<String, Object> v = user(other, me);
			v.put("returnCode", EXIST);
			return v;
		}
		friends(me).add((Integer) other.get("id"));
		friends(other).add((Integer) me.get("id"));
		s.notify(other.get("id"), me, "FRD_ADD", null, me.get("id"), "好友添加", " 添加你为好友");
		if (s.link != null) {
			s.link.friends((String) me.get("userName"), (String) other.get("userName"), true);
		}
		return ok(user(other, me));
	}

	private Map<String, Object> delFriend(Req r) {
		Map<String, Object> me = s.me(r);
		Map<String, Object> other = s.byId("members", r.opt("usrid"));
		if (other == null || !friends(me).contains(other.get("id"))) {
			throw new Answer(NOTEXIST);
		}
		friends(me).remove(other.get("id"));
		friends(other).remove(me.get("id"));
		if (s.link != null) {
			s.link.friends((String) me.get("userName"), (String) other.get("userName"), false);
		}
		return ok();
	}

	@SuppressWarnings("unchecked")
	static List<Integer> friends(Map<String, Object> m) {
		if (!(m.get("friends") instanceof List)) {
			m.put("friends", new ArrayList<Integer>());
		}
		return (List<Integer>) m.get("friends");
	}

	/** A member as a UserDTO; friend tells whether they are the viewer's friend. */
	private Map<String, Object> user(Map<String, Object> m, Map<String, Object> viewer) {
		Map<String, Object> v = s.author(map(), m.get("id"));
		v.put("userName", m.get("userName"));
		v.put("autograph", m.get("autograph"));
		v.put("gender", m.get("gender"));
		v.put("friend", viewer != null && friends(viewer).contains(m.get("id")));
		return v;
	}
}
