// Stand-in for the app's backend (tests and the start command): its in-memory data, loaded from seed.json beside it.
package com.raldaro.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * All data of the backend. Tests read and change it through {@link BackendServer#store()};
 * the handlers lock on it.
 */
public class Store {

	public List<Bar> bars = new ArrayList<Bar>();
	public List<User> users = new ArrayList<User>();
	public List<Order> orders = new ArrayList<Order>();
	public Release release = new Release();
	/** Web pages by file name: title and text. */
	public Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
	/** Seed images, made at load as solid-colour PNGs. */
	public List<SeedImage> images = new ArrayList<SeedImage>();

	/** Served files by URL path (seed images, avatars, OSS objects, the update package). */
	public transient Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	/** Contact backups by user id: SingleContactBean objects. */
	public transient Map<String, List<JsonObject>> contacts = new LinkedHashMap<String, List<JsonObject>>();
	/** Image backup records by user id: SingleImageBean objects. */
	public transient Map<String, List<JsonObject>> imageBackups = new LinkedHashMap<String, List<JsonObject>>();
	public transient List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public transient List<Map<String, String>> smsCodes = new ArrayList<Map<String, String>>();

	public static class User {
		public String uid, tel, pwd, openid, wxname, myname, sex, age, title, image, phone, birth, star, eval,
				helperID, level, work, exam, statu, jobname, groupid;
		/** Bar named by a pending JoinBar. */
		public String applyBar;
		public List<Photo> photoimg = new ArrayList<Photo>();
	}

	public static class Photo {
		public String id, img;

		public Photo(String id, String img) {
			this.id = id;
			this.img = img;
		}
	}

	public static class Bar {
		public String name, imageurl;
		public List<String> seat = new ArrayList<String>();
		public List<String> room = new ArrayList<String>();
		public List<String> santai = new ArrayList<String>();
		public List<Group> groups = new ArrayList<Group>();
	}

	public static class Group {
		public String groupid, name;
	}

	public static class Order {
		/** uid = the user the order belongs to (its maker, or the waiter the bar assigned it to). */
		public String orderid, uid, bar, type, name, phone, url, people, car, date, time, seat, room, santai, memo,
				explain, createdate, status, confirmedBy;
		public List<Goods> mycar = new ArrayList<Goods>();
		/** Users who deleted it from their server-order list. */
		public List<String> deletedBy = new ArrayList<String>();
	}

	public static class Goods {
		public String name, num, pricen, flag, pid;
	}

	public static class Release {
		public String version, size, download;
		public int bytes;
	}

	public static class SeedImage {
		public String path, color;
		public int width, height;
	}

	public static class StoredFile {
		public byte[] bytes;
		public String type;

		public StoredFile(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	/** Reads seed.json from the classpath and builds the data. */
	public static Store load() {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json not on the classpath (com/raldaro/backend/seed.json)");
		}
		Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
		for (User u : s.users) {
			s.fillUser(u);
		}
		for (Order o : s.orders) {
			o.date = resolve(o.date, "yyyy-MM-dd");
			o.createdate = resolve(o.createdate, "yyyy-MM-dd HH:mm:ss");
			s.fillOrder(o);
		}
		for (SeedImage i : s.images) {
			s.files.put(i.path, new StoredFile(png(Color.decode(i.color), i.width, i.height), "image/png"));
		}
		byte[] pkg = new byte[s.release.bytes];
		byte[] text = ("helper " + s.release.version + " update package (stand-in)\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < pkg.length; i++) {
			pkg[i] = text[i % text.length];
		}
		s.files.put(Api.path(s.release.download), new StoredFile(pkg, "application/vnd.android.package-archive"));
		s.release.size = String.format("%.1fK", pkg.length / 1024.0);
		return s;
	}

	/** "+2" or "-3 20:15:00" in the seed: days from today. */
	static String resolve(String v, String format) {
		if (v == null || !v.matches("[+-]\\d+.*")) {
			return v;
		}
		String[] p = v.split(" ", 2);
		String day = LocalDate.now().plusDays(Integer.parseInt(p[0].replace("+", ""))).toString();
		return p.length > 1 ? day + " " + p[1] : (format.length() > 10 ? day + " 00:00:00" : day);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] png(Color c, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Gives every field the app reads a value, and works out age and star from birth. */
	void fillUser(User u) {
		if (u.uid == null) {
			u.uid = nextId(1001, true);
		}
		u.tel = nz(u.tel);
		u.pwd = nz(u.pwd);
		u.openid = nz(u.openid);
		u.wxname = nz(u.wxname);
		u.myname = nz(u.myname);
		u.sex = nz(u.sex);
		u.title = nz(u.title);
		u.image = nz(u.image);
		u.phone = u.phone == null ? u.tel : u.phone;
		u.birth = nz(u.birth);
		u.eval = u.eval == null ? "0" : u.eval;
		u.helperID = u.helperID == null ? "" + (100000 + Integer.parseInt(u.uid)) : u.helperID;
		u.level = u.level == null ? "0" : u.level;
		u.work = nz(u.work);
		u.exam = u.exam == null ? "0" : u.exam;
		u.statu = u.statu == null ? "0" : u.statu;
		u.jobname = nz(u.jobname);
		u.groupid = nz(u.groupid);
		u.applyBar = nz(u.applyBar);
		if (u.photoimg == null) {
			u.photoimg = new ArrayList<Photo>();
		}
		setBirth(u, u.birth);
	}

	void fillOrder(Order o) {
		if (o.orderid == null) {
			o.orderid = nextId(10001, false);
		}
		o.uid = nz(o.uid);
		o.bar = nz(o.bar);
		o.type = o.type == null ? "2" : o.type;
		o.name = nz(o.name);
		o.phone = nz(o.phone);
		o.url = nz(o.url);
		o.people = nz(o.people);
		o.car = o.car == null ? "0" : o.car;
		o.time = nz(o.time);
		o.seat = nz(o.seat);
		o.room = nz(o.room);
		o.santai = nz(o.santai);
		o.memo = nz(o.memo);
		o.explain = nz(o.explain);
		o.createdate = o.createdate == null ? now() : o.createdate;
		o.status = o.status == null ? "active" : o.status;
		o.confirmedBy = nz(o.confirmedBy);
		if (o.mycar == null) {
			o.mycar = new ArrayList<Goods>();
		}
		if (o.deletedBy == null) {
			o.deletedBy = new ArrayList<String>();
		}
	}

	/** Sets birth, and age (years) and star (zodiac sign) from it. */
	static void setBirth(User u, String birth) {
		LocalDate d = Api.date(birth);
		u.birth = d == null ? nz(birth) : d.toString();
		u.age = d == null ? "" : "" + Period.between(d, LocalDate.now()).getYears();
		u.star = d == null ? "" : star(d.getMonthValue(), d.getDayOfMonth());
	}

	static String star(int m, int d) {
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] firstDay = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		return d < firstDay[m - 1] ? names[m - 1] : names[m];
	}

	String nextId(int first, boolean user) {
		int max = first - 1;
		if (user) {
			for (User u : users) {
				if (u.uid != null) {
					max = Math.max(max, Integer.parseInt(u.uid));
				}
			}
		} else {
			for (Order o : orders) {
				if (o.orderid != null) {
					max = Math.max(max, Integer.parseInt(o.orderid));
				}
			}
		}
		return "" + (max + 1);
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	public User user(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	public User userByTel(String tel) {
		for (User u : users) {
			if (!u.tel.isEmpty() && u.tel.equals(tel)) {
				return u;
			}
		}
		return null;
	}

	public User userByOpenid(String openid) {
		for (User u : users) {
			if (!u.openid.isEmpty() && u.openid.equals(openid)) {
				return u;
			}
		}
		return null;
	}

	public Bar bar(String name) {
		for (Bar b : bars) {
			if (b.name.equals(name)) {
				return b;
			}
		}
		return null;
	}

	public Order order(String orderid) {
		for (Order o : orders) {
			if (o.orderid.equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	/** Adds an order that the bar assigns to a user, as the bar's booking channel would (type 1). */
	public Order assignOrder(Order o) {
		o.type = "1";
		fillOrder(o);
		orders.add(o);
		return o;
	}

	/** The bar approves a JoinBar: the user becomes its staff. */
	public void approve(String uid, String level, String jobname, String groupid) {
		User u = user(uid);
		u.work = u.applyBar;
		u.applyBar = "";
		u.level = level;
		u.jobname = jobname;
		u.groupid = groupid;
		u.exam = "0";
	}
}
