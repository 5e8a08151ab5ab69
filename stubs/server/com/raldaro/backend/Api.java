// Stand-in for the app's backend (tests and the start command): the .php endpoints, answered from the Store.
package com.raldaro.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldaro.backend.Store.Bar;
import com.raldaro.backend.Store.Order;
import com.raldaro.backend.Store.Photo;
import com.raldaro.backend.Store.StoredFile;
import com.raldaro.backend.Store.User;

import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Api {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] USER_ONLY = { "pwd", "applyBar" };
	static final String[] ORDER_ONLY = { "uid", "bar", "type", "createdate", "status", "confirmedBy", "deletedBy" };
	static final String[] CONTACT_FIELDS = { "uuId", "imageUrl", "name", "sex", "tel", "birth", "birthtype", "company",
			"department", "mail", "address", "website" };
	static final String[] IMAGE_FIELDS = { "imagePath", "imageName", "appUserId", "imageId", "isBackUp", "cloudAddress",
			"userid" };
	static final int MAX_IMAGE = 2 * 1024 * 1024;
	static final Random RANDOM = new Random();

	/** A file part of a multipart body. */
	public static class Part {
		public String filename, type;
		public byte[] bytes;
	}

	final Store s;
	final Map<String, String> p;
	final Map<String, Part> files;

	Api(Store s, Map<String, String> p, Map<String, Part> files) {
		this.s = s;
		this.p = p;
		this.files = files;
	}

	/** Answers the endpoint with that file name, or null when there is none. */
	JsonObject call(String name) {
		switch (name) {
		case "UserIsRegister.php": return result(s.userByTel(p("tel")) == null ? "1" : "2");
		case "GetMessageCode.php": return getMessageCode();
		case "UserResult.php": return userResult();
		case "UserLogin.php": return userLogin();
		case "WeixinLogin.php": return weixinLogin();
		case "WeixinBind.php": return weixinBind();
		case "ModifyPass.php": return modifyPass();
		case "ResetPass.php": return resetPass();
		case "ModifyPerson.php": return modifyPerson();
		case "ModifyImage.php": return modifyImage();
		case "AddImage.php": return addImage();
		case "RemoveImage.php": return removeImage();
		case "LineLogin.php": return online("1");
		case "Logout.php": return online("0");
		case "JoinBar.php": return joinBar();
		case "RemoveBar.php": return removeBar();
		case "Opinion.php": return opinion();
		case "UpdateVersionNumber.php": return updateVersion();
		case "GetInfor.php": return getInfor();
		case "NewOrder.php": return newOrder();
		case "UpdateOrder.php": return updateOrder();
		case "CancelOrder.php": return cancelOrder();
		case "OrderColl.php": return orderColl();
		case "ConfirmOrder.php": return confirmOrder();
		case "SendOrder.php": return sendOrder();
		case "deleteOrder.php": return deleteOrder();
		case "MyOutstand.php": return myOutstand();
		case "TimeOutstand.php": return timeOutstand();
		case "OverOrder.php":
		case "CeaseOrder.php": return care();
		case "SynchroCount.php": return count(s.contacts.get(p("uid")));
		case "bendifg.php": return localToCloud();
		case "yunfg.php": return cloudToLocal();
		case "bdyuntb.php": return merge();
		case "YunImage.php": return imageBackup();
		case "YunImageCount.php": return count(s.imageBackups.get(p("uid")));
		case "DownImage.php": return downImage();
		default: return null;
		}
	}

	String p(String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static JsonObject result(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		return o;
	}

	static JsonObject userReply(String code, User u) {
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		for (String k : USER_ONLY) {
			o.remove(k);
		}
		o.addProperty("result", code);
		return o;
	}

	static JsonObject orderReply(Order order) {
		JsonObject o = GSON.toJsonTree(order).getAsJsonObject();
		for (String k : ORDER_ONLY) {
			o.remove(k);
		}
		return o;
	}

	/** Parses yyyy-MM-dd, also without zero padding (2024-5-1); null when it is not a date. */
	static LocalDate date(String v) {
		try {
			String[] d = v.trim().split("-");
			return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
		} catch (Exception e) {
			return null;
		}
	}

	/** The path part of a URL the app stores (the server serves files by path, whatever the host). */
	static String path(String url) {
		try {
			return new URI(url).getPath();
		} catch (Exception e) {
			return url;
		}
	}

	static String ext(String filename) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 ? "" : filename.substring(i + 1).toLowerCase();
	}

	static String imageType(String ext) {
		switch (ext) {
		case "jpg":
		case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "bmp": return "image/bmp";
		case "webp": return "image/webp";
		default: return null;
		}
	}

	/** Stores an uploaded image and gives its URL. */
	String saveImage(String name, Part part) {
		String path = "/image/" + name + "_" + System.currentTimeMillis() + "." + ext(part.filename);
		s.files.put(path, new StoredFile(part.bytes, imageType(ext(part.filename))));
		return "http://img.example" + path;
	}

	/* ---------- users ---------- */

	JsonObject getMessageCode() {
		if (!p("tel").matches("\\d{11}")) {
			return result("0");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Map<String, String> sms = new LinkedHashMap<String, String>();
		sms.put("tel", p("tel"));
		sms.put("type", p("type"));
		sms.put("code", code);
		sms.put("time", Store.now());
		s.smsCodes.add(sms);
		// This stub only prints the code to standard output, while the real backend's
		// GetMessageCode is meant to send it to the phone by SMS.
		System.out.println("backend: SMS code " + code + " for " + p("tel"));
		return result("1");
	}

	/** Whether the posted code is the last one sent to the posted phone for that type. */
	boolean smsCodeOk(String type) {
		for (int i = s.smsCodes.size() - 1; i >= 0; i--) {
			Map<String, String> sms = s.smsCodes.get(i);
			if (sms.get("tel").equals(p("tel")) && sms.get("type").equals(type)) {
				return sms.get("code").equals(p("code"));
			}
		}
		return false;
	}

	JsonObject userResult() {
		if (!p("tel").matches("\\d{11}") || p("pwd").isEmpty() || s.userByTel(p("tel")) != null || !smsCodeOk("1")) {
			return result("0");
		}
		User u = new User();
		u.uid = s.nextId(1001, true);
		u.tel = p("tel");
		u.pwd = p("pwd");
		u.myname = p("myname");
		u.sex = p("sex");
		u.birth = p("age");
		Part photo = files.get("photo");
		if (photo != null) {
			if (imageType(ext(photo.filename)) == null || photo.bytes.length > MAX_IMAGE) {
				return result("0");
			}
			u.image = saveImage("head_" + u.uid, photo);
		}
		s.fillUser(u);
		s.users.add(u);
		return userReply("1", u);
	}

	/** "1" the user; "0" wrong password; "2" phone not registered. */
	JsonObject userLogin() {
		User u = s.userByTel(p("tel"));
		if (u == null) {
			return result("2");
		}
		if (!u.pwd.equals(p("pwd"))) {
			return result("0");
		}
		return userReply("1", u);
	}

	/** Finds or makes the user of that WeChat openid; "0" without openid. */
	JsonObject weixinLogin() {
		if (p("openid").isEmpty()) {
			return result("0");
		}
		User u = s.userByOpenid(p("openid"));
		if (u == null) {
			u = new User();
			u.uid = s.nextId(1001, true);
			u.openid = p("openid");
			u.myname = p("nickname");
			String sex = p("sex");
			u.sex = sex.equals("1") ? "男" : sex.equals("2") ? "女" : sex;
			u.phone = "";
			s.fillUser(u);
			s.users.add(u);
		}
		if (!p("nickname").isEmpty()) {
			u.wxname = p("nickname");
		}
		if (u.image.isEmpty() && p("headimgurl").length() >= 9) {
			u.image = p("headimgurl");
		}
		return userReply("1", u);
	}

	/** "1" bound; "0" phone belongs to another account; "2" unknown openid or not the code sent to that phone. */
	JsonObject weixinBind() {
		User u = s.userByOpenid(p("openid"));
		if (u == null || !p("tel").matches("\\d{11}") || !smsCodeOk("3")) {
			return result("2");
		}
		User other = s.userByTel(p("tel"));
		if (other != null && other != u) {
			return result("0");
		}
		u.tel = p("tel");
		if (u.phone.isEmpty()) {
			u.phone = u.tel;
		}
		if (!p("pwd").isEmpty()) {
			u.pwd = p("pwd");
		}
		return result("1");
	}

	JsonObject modifyPass() {
		User u = s.userByTel(p("tel"));
		if (u == null || p("pwd").isEmpty() || !smsCodeOk("2")) {
			return result("0");
		}
		u.pwd = p("pwd");
		return result("1");
	}

	JsonObject resetPass() {
		User u = s.user(p("uid"));
		if (u == null || p("newpass").isEmpty()) {
			return result("0");
		}
		if (!u.pwd.equals(p("oldpass"))) {
			return result("2");
		}
		u.pwd = p("newpass");
		return result("1");
	}

	JsonObject modifyPerson() {
		User u = s.user(p("uid"));
		if (u == null || p("name").isEmpty()) {
			return result("0");
		}
		u.myname = p("name");
		if (!p("birth").isEmpty()) {
			Store.setBirth(u, p("birth"));
		}
		if (!p("sex").isEmpty()) {
			u.sex = p("sex");
		}
		if (p.containsKey("phone")) {
			u.phone = p("phone");
		}
		JsonObject o = result("1");
		o.addProperty("star", u.star);
		o.addProperty("age", u.age);
		o.addProperty("tel", u.tel);
		return o;
	}

	/** "1" + image; "0" failed; "2" not an image type; "3" too big. Without a file the avatar is removed. */
	JsonObject modifyImage() {
		User u = s.user(p("uid"));
		if (u == null) {
			return result("0");
		}
		Part f = files.get("myfile");
		if (f == null) {
			u.image = "";
		} else if (imageType(ext(f.filename)) == null) {
			return result("2");
		} else if (f.bytes.length > MAX_IMAGE) {
			return result("3");
		} else {
			u.image = saveImage("head_" + u.uid, f);
		}
		JsonObject o = result("1");
		o.addProperty("image", u.image);
		return o;
	}

	JsonArray album(User u) {
		return GSON.toJsonTree(u.photoimg).getAsJsonArray();
	}

	/** Adds an uploaded photo (its URL) to the album: "1" + photoimg; "2" not an image; "3" too big. */
	JsonObject addImage() {
		User u = s.user(p("uid"));
		String url = p("url");
		if (u == null || !url.startsWith("http")) {
			return result("0");
		}
		if (imageType(ext(path(url))) == null) {
			return result("2");
		}
		StoredFile f = s.files.get(path(url));
		if (f != null && f.bytes.length > MAX_IMAGE) {
			return result("3");
		}
		int id = 0;
		for (User each : s.users) {
			for (Photo ph : each.photoimg) {
				id = Math.max(id, Integer.parseInt(ph.id));
			}
		}
		u.photoimg.add(new Photo("" + (id + 1), url));
		JsonObject o = result("1");
		o.add("photoimg", album(u));
		return o;
	}

	JsonObject removeImage() {
		User u = s.user(p("uid"));
		if (u == null) {
			JsonObject o = result("0");
			o.add("photoimg", new JsonArray());
			return o;
		}
		boolean removed = false;
		for (int i = 0; i < u.photoimg.size(); i++) {
			if (u.photoimg.get(i).id.equals(p("imageid"))) {
				u.photoimg.remove(i);
				removed = true;
				break;
			}
		}
		JsonObject o = result(removed ? "1" : "0");
		o.add("photoimg", album(u));
		return o;
	}

	/** LineLogin / Logout: online "1" or offline "0". */
	JsonObject online(String statu) {
		User u = s.user(p("uid"));
		if (u == null) {
			return result("0");
		}
		u.statu = statu;
		return result("1");
	}

	/** Asks to join a bar: pending (exam "1") until the bar approves ({@link Store#approve}). */
	JsonObject joinBar() {
		User u = s.user(p("uid"));
		if (u == null || s.bar(p("barname")) == null) {
			return result("0");
		}
		u.applyBar = p("barname");
		u.exam = "1";
		return result("1");
	}

	JsonObject removeBar() {
		User u = s.user(p("uid"));
		if (u == null) {
			return result("0");
		}
		u.level = "0";
		u.work = "";
		u.jobname = "";
		u.groupid = "";
		return result("1");
	}

	JsonObject opinion() {
		if (s.user(p("uid")) == null || p("desc").isEmpty()) {
			return result("0");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String k : new String[] { "uid", "desc", "opinion", "way" }) {
			row.put(k, p(k));
		}
		row.put("time", Store.now());
		s.feedback.add(row);
		return result("1");
	}

	/** "1" up to date; "2" + version, size, download when the release is newer. */
	JsonObject updateVersion() {
		String[] have = p("version").split("\\.");
		String[] latest = s.release.version.split("\\.");
		int cmp = 0;
		for (int i = 0; i < Math.max(have.length, latest.length) && cmp == 0; i++) {
			cmp = Integer.compare(i < latest.length ? num(latest[i]) : 0, i < have.length ? num(have[i]) : 0);
		}
		if (cmp <= 0) {
			return result("1");
		}
		JsonObject o = result("2");
		o.addProperty("version", s.release.version);
		o.addProperty("size", s.release.size);
		o.addProperty("download", s.release.download);
		return o;
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/* ---------- orders ---------- */

	/** The bar of a staff user (level 1..5), or null. */
	Bar barOf(User u) {
		return u == null || u.level.equals("0") ? null : s.bar(u.work);
	}

	/** Names booked on active orders of that bar and day, other than the given order. */
	Set<String> booked(String bar, String date, Order except) {
		Set<String> taken = new HashSet<String>();
		for (Order o : s.orders) {
			if (o != except && o.status.equals("active") && o.bar.equals(bar) && o.date.equals(date)) {
				taken.add("seat:" + o.seat);
				taken.add("room:" + o.room);
				taken.add("santai:" + o.santai);
			}
		}
		return taken;
	}

	boolean taken(String bar, String date, Order except, String seat, String room, String santai) {
		if (bar.isEmpty()) {
			return false;
		}
		Set<String> t = booked(bar, date, except);
		return !seat.isEmpty() && t.contains("seat:" + seat) || !room.isEmpty() && t.contains("room:" + room)
				|| !santai.isEmpty() && t.contains("santai:" + santai);
	}

	static String free(List<String> all, Set<String> taken, String kind) {
		StringBuilder b = new StringBuilder();
		for (String n : all) {
			if (!taken.contains(kind + ":" + n)) {
				b.append(b.length() > 0 ? "," : "").append(n);
			}
		}
		return b.toString();
	}

	/** Free seats, rooms and open tables of the user's bar on endTime, and the seat map. */
	JsonObject getInfor() {
		Bar bar = barOf(s.user(p("uid")));
		LocalDate d = date(p("endTime"));
		if (bar == null || d == null) {
			return result("0");
		}
		Set<String> taken = booked(bar.name, d.toString(), null);
		JsonObject o = result("1");
		o.addProperty("imageurl", bar.imageurl);
		o.addProperty("seat", free(bar.seat, taken, "seat"));
		o.addProperty("room", free(bar.room, taken, "room"));
		o.addProperty("santai", free(bar.santai, taken, "santai"));
		return o;
	}

	/** A manual order (type 2): "1" + orderid; "2" the table is taken that day; "0" failed. */
	JsonObject newOrder() {
		User u = s.user(p("uid"));
		LocalDate d = date(p("date"));
		if (u == null || d == null || p("time").isEmpty()) {
			return result("0");
		}
		Bar bar = barOf(u);
		Order o = new Order();
		o.uid = u.uid;
		o.bar = bar == null ? "" : bar.name;
		o.type = "2";
		o.name = p("name");
		o.phone = p("phone");
		o.people = p("people");
		o.car = p("car");
		o.date = d.toString();
		o.time = p("time");
		o.memo = p("memo");
		o.seat = p("seat");
		o.room = p("room");
		o.santai = p("santai");
		if (taken(o.bar, o.date, null, o.seat, o.room, o.santai)) {
			return result("2");
		}
		s.fillOrder(o);
		s.orders.add(o);
		JsonObject r = result("1");
		r.addProperty("orderid", o.orderid);
		return r;
	}

	/** Changes the user's order; fields not sent stay. "2" the new table is taken that day. */
	JsonObject updateOrder() {
		Order o = s.order(p("orderid"));
		if (o == null || !o.uid.equals(p("uid")) || !o.status.equals("active")) {
			return result("0");
		}
		LocalDate d = p.containsKey("date") ? date(p("date")) : date(o.date);
		if (d == null) {
			return result("0");
		}
		String seat = p.containsKey("seat") ? p("seat") : o.seat;
		String room = p.containsKey("room") ? p("room") : o.room;
		String santai = p.containsKey("santai") ? p("santai") : o.santai;
		if (taken(o.bar, d.toString(), o, seat, room, santai)) {
			return result("2");
		}
		o.date = d.toString();
		o.seat = seat;
		o.room = room;
		o.santai = santai;
		for (String k : new String[] { "people", "car", "time", "memo" }) {
			if (p.containsKey(k)) {
				switch (k) {
				case "people": o.people = p(k); break;
				case "car": o.car = p(k); break;
				case "time": o.time = p(k); break;
				default: o.memo = p(k);
				}
			}
		}
		return result("1");
	}

	/** Cancels the user's manual order: it frees the table and no longer counts. */
	JsonObject cancelOrder() {
		Order o = s.order(p("orderid"));
		if (o == null || !o.uid.equals(p("uid")) || !o.status.equals("active")) {
			return result("0");
		}
		o.status = "cancelled";
		return result("1");
	}

	/** The bar's orders assigned to uid that the app does not list yet (desc = JSON of known ids). */
	JsonObject orderColl() {
		Set<String> known = new HashSet<String>();
		try {
			JsonObject desc = JsonParser.parseString(p("desc")).getAsJsonObject();
			if (desc.has("orderid_list")) {
				for (JsonElement e : desc.getAsJsonArray("orderid_list")) {
					known.add(e.getAsJsonObject().get("orderid").getAsString());
				}
			}
		} catch (Exception e) {
			// no list: every order is new
		}
		JsonArray list = new JsonArray();
		for (Order o : s.orders) {
			if (o.type.equals("1") && o.uid.equals(p("uid")) && o.status.equals("active")
					&& !o.deletedBy.contains(o.uid) && !known.contains(o.orderid)) {
				list.add(orderReply(o));
			}
		}
		JsonObject r = result(list.size() > 0 ? "1" : "0");
		r.add("orderid_list", list);
		return r;
	}

	/** "2" confirmed now by uid; "1" someone had confirmed it already; "0" unknown order. */
	JsonObject confirmOrder() {
		Order o = s.order(p("oid"));
		if (o == null || s.user(p("uid")) == null) {
			return result("0");
		}
		if (!o.confirmedBy.isEmpty()) {
			return result("1");
		}
		o.confirmedBy = p("uid");
		return result("2");
	}

	/**
	 * Hands the order to the superior: staff of the same bar and group with the next higher level.
	 * It leaves uid's list and reaches the superior's.
	 */
	JsonObject sendOrder() {
		Order o = s.order(p("oid"));
		User u = s.user(p("uid"));
		if (o == null || u == null || !o.uid.equals(u.uid)) {
			return result("0");
		}
		String group = p("groupid").isEmpty() ? u.groupid : p("groupid");
		int level = num(p("level").isEmpty() ? u.level : p("level"));
		User boss = null;
		for (User each : s.users) {
			int l = num(each.level);
			if (each != u && each.work.equals(u.work) && each.groupid.equals(group) && l > level
					&& (boss == null || l < num(boss.level))) {
				boss = each;
			}
		}
		if (boss == null) {
			return result("0");
		}
		o.uid = boss.uid;
		o.confirmedBy = "";
		return result("1");
	}

	/** Removes the order from uid's server-order list for good. */
	JsonObject deleteOrder() {
		Order o = s.order(p("oid"));
		if (o == null || !o.uid.equals(p("uid"))) {
			return result("0");
		}
		if (!o.deletedBy.contains(o.uid)) {
			o.deletedBy.add(o.uid);
		}
		return result("1");
	}

	/** uid's orders that count (not cancelled). */
	List<Order> counted(String uid) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : s.orders) {
			if (o.uid.equals(uid) && !o.status.equals("cancelled")) {
				l.add(o);
			}
		}
		return l;
	}

	JsonObject myOutstand() {
		int t1 = 0, t2 = 0;
		for (Order o : counted(p("uid"))) {
			if (o.type.equals("1")) {
				t1++;
			} else {
				t2++;
			}
		}
		JsonObject r = result(t1 + t2 > 0 ? "1" : "0");
		r.addProperty("type1", "" + t1);
		r.addProperty("type2", "" + t2);
		return r;
	}

	/** uid's orders made from startTime to endTime (createdate, days inclusive), as MyOrderBean. */
	JsonObject timeOutstand() {
		LocalDate from = date(p("startTime"));
		LocalDate to = date(p("endTime"));
		JsonArray list = new JsonArray();
		for (Order o : counted(p("uid"))) {
			LocalDate made = date(o.createdate.split(" ")[0]);
			if (from != null && to != null && made != null && !made.isBefore(from) && !made.isAfter(to)) {
				JsonObject m = new JsonObject();
				m.addProperty("did", o.orderid);
				m.addProperty("myname", o.name);
				m.addProperty("createdate", o.createdate);
				m.addProperty("image", o.url);
				m.addProperty("room", o.room);
				m.addProperty("katai", o.seat);
				m.addProperty("santai", o.santai);
				m.addProperty("sum", o.people);
				m.addProperty("er", o.car);
				m.addProperty("tel", o.phone);
				m.addProperty("beizu", o.memo);
				m.addProperty("shijian", o.date);
				m.addProperty("type", o.type);
				m.add("mydecar", GSON.toJsonTree(o.mycar));
				list.add(m);
			}
		}
		JsonObject r = result(from == null || to == null ? "0" : "1");
		r.add("myorder", list);
		return r;
	}

	/** uid's customers: bookings in all, this month, and the last booking date (OverOrder / CeaseOrder). */
	JsonObject care() {
		Map<String, JsonObject> byPhone = new LinkedHashMap<String, JsonObject>();
		LocalDate today = LocalDate.now();
		for (Order o : counted(p("uid"))) {
			LocalDate d = date(o.date);
			if (o.phone.isEmpty() || d == null) {
				continue;
			}
			JsonObject c = byPhone.get(o.phone);
			if (c == null) {
				c = new JsonObject();
				c.addProperty("mid", byPhone.size() + 1);
				c.addProperty("phone", o.phone);
				c.addProperty("sums", 0);
				c.addProperty("monthsum", 0);
				c.addProperty("shijian", "");
				byPhone.put(o.phone, c);
			}
			c.addProperty("sums", c.get("sums").getAsInt() + 1);
			if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) {
				c.addProperty("monthsum", c.get("monthsum").getAsInt() + 1);
			}
			if (d.toString().compareTo(c.get("shijian").getAsString()) >= 0) {
				c.addProperty("shijian", d.toString());
				c.addProperty("myname", o.name);
				c.addProperty("image", o.url);
			}
		}
		JsonArray desc = new JsonArray();
		for (JsonObject c : byPhone.values()) {
			desc.add(c);
		}
		JsonObject r = result("1");
		r.add("desc", desc);
		return r;
	}

	/* ---------- backups ---------- */

	JsonObject count(List<JsonObject> l) {
		JsonObject r = result("1");
		r.addProperty("sum", "" + (l == null ? 0 : l.size()));
		return r;
	}

	/** The posted desc and its list; null when it names no user. */
	JsonObject desc(String idKey) {
		try {
			JsonObject d = JsonParser.parseString(p("desc")).getAsJsonObject();
			if (s.user(d.get(idKey).getAsString()) == null) {
				return null;
			}
			if (!d.has("backupList") || !d.get("backupList").isJsonArray()) {
				d.add("backupList", new JsonArray());
			}
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	/** A copy with every field the app reads as a string; sex and birthtype as integer strings. */
	static JsonObject clean(JsonObject in, String[] fields) {
		JsonObject o = new JsonObject();
		for (String k : fields) {
			JsonElement v = in.get(k);
			o.addProperty(k, v == null || v.isJsonNull() ? "" : v.getAsString());
		}
		for (String k : new String[] { "sex", "birthtype" }) {
			if (o.has(k) && !o.get(k).getAsString().matches("\\d+")) {
				o.addProperty(k, "0");
			}
		}
		return o;
	}

	static List<JsonObject> list(JsonObject desc, String[] fields) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : desc.getAsJsonArray("backupList")) {
			l.add(clean(e.getAsJsonObject(), fields));
		}
		return l;
	}

	static JsonObject listReply(List<JsonObject> l) {
		JsonObject r = result("1");
		JsonArray a = new JsonArray();
		if (l != null) {
			for (JsonObject o : l) {
				a.add(o);
			}
		}
		r.add("backupList", a);
		return r;
	}

	/** The phone's contacts replace the stored ones. */
	JsonObject localToCloud() {
		JsonObject d = desc("userId");
		if (d == null) {
			return result("0");
		}
		s.contacts.put(d.get("userId").getAsString(), list(d, CONTACT_FIELDS));
		return result("1");
	}

	JsonObject cloudToLocal() {
		if (s.user(p("userId")) == null) {
			return result("0");
		}
		return listReply(s.contacts.get(p("userId")));
	}

	static String key(JsonObject c, boolean byUuid) {
		return byUuid ? c.get("uuId").getAsString() : c.get("name").getAsString() + "|" + c.get("tel").getAsString();
	}

	/** Keeps the union of both sides; answers the stored contacts the phone did not send. */
	JsonObject merge() {
		JsonObject d = desc("userId");
		if (d == null) {
			return result("0");
		}
		String uid = d.get("userId").getAsString();
		List<JsonObject> phone = list(d, CONTACT_FIELDS);
		List<JsonObject> cloud = s.contacts.containsKey(uid) ? s.contacts.get(uid) : new ArrayList<JsonObject>();
		Set<String> sent = new HashSet<String>();
		for (JsonObject c : phone) {
			if (!c.get("uuId").getAsString().isEmpty()) {
				sent.add("u" + key(c, true));
			}
			sent.add("n" + key(c, false));
		}
		List<JsonObject> missing = new ArrayList<JsonObject>();
		for (JsonObject c : cloud) {
			boolean byUuid = !c.get("uuId").getAsString().isEmpty() && sent.contains("u" + key(c, true));
			if (!byUuid && !sent.contains("n" + key(c, false))) {
				missing.add(c);
			}
		}
		List<JsonObject> union = new ArrayList<JsonObject>(phone);
		union.addAll(missing);
		s.contacts.put(uid, union);
		return listReply(missing);
	}

	/** The posted list (all backed-up images of myId) replaces the stored records. */
	JsonObject imageBackup() {
		JsonObject d = desc("myId");
		if (d == null) {
			return result("0");
		}
		s.imageBackups.put(d.get("myId").getAsString(), list(d, IMAGE_FIELDS));
		return result("1");
	}

	JsonObject downImage() {
		if (s.user(p("uid")) == null) {
			return result("0");
		}
		return listReply(s.imageBackups.get(p("uid")));
	}
}
