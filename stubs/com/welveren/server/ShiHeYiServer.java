/*
 * Stand-in for the ShiHeYi account and pay server, for tests and local runs.
 * It listens on loopback only and keeps members and orders in memory. Callers
 * set ShyConstants.SERVER_URL to the URL that start() returns.
 */
package com.welveren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShiHeYiServer {
	public static final String BASE_PATH = "/SJ_Api/SJApi/";

	// Refusal codes
	public static final String OK = "0000";
	public static final String BAD_PARAMS = "1001";
	public static final String MEMBER_EXISTS = "1002";
	public static final String NO_MEMBER = "1003";
	public static final String WRONG_PASSWORD = "1004";
	public static final String WRONG_KEY = "1005";
	public static final String NO_ORDER = "1006";
	public static final String ORDER_PAID = "1007";
	public static final String WRONG_PRODUCT = "1008";
	public static final String TOKEN_USED = "1009";
	public static final String UNKNOWN_METHOD = "9999";

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final String gameKey;
	private final String gameIv;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	private static class Member {
		String password;
		String platformId;
	}

	private static class Order {
		String product;
		boolean paid;
	}

	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Set<String> usedTokens = new HashSet<String>();
	private long orderSeq = 0;

	public ShiHeYiServer(String gameKey, String gameIv) {
		this.gameKey = gameKey;
		this.gameIv = gameIv;
	}

	/** Starts the server (port 0 = any free port) and returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH, this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> params = parseParams(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				params.putAll(parseParams(readBody(ex.getRequestBody())));
			}
			String method = ex.getRequestURI().getPath().substring(BASE_PATH.length());
			answer = dispatch(method, params);
		} catch (Exception e) {
			answer = fail(BAD_PARAMS, "Bad request");
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject dispatch(String method, Map<String, String> params) throws Exception {
		if (method.equals("RandomMember")) {
			return randomMember();
		} else if (method.equals("CreateMember")) {
			return createMember(params);
		} else if (method.equals("Login")) {
			return login(params);
		} else if (method.equals("EditPassword")) {
			return editPassword(params);
		} else if (method.equals("CreateOrder")) {
			return createOrder(params);
		} else if (method.equals("GoToPay")) {
			return goToPay(params);
		}
		return fail(UNKNOWN_METHOD, "Unknown method");
	}

	private synchronized JSONObject randomMember() throws Exception {
		String account;
		do {
			account = randomString();
		} while (members.containsKey(account));
		JSONObject json = ok("Random account created");
		json.put("Account", account);
		json.put("Password", randomString());
		return json;
	}

	private synchronized JSONObject createMember(Map<String, String> params) throws Exception {
		JSONObject data = decryptData(params.get("Data"));
		if (data == null) {
			return fail(BAD_PARAMS, "Bad Data");
		}
		String account = data.optString("Account", "");
		String password = data.optString("Password", "");
		String platformId = data.optString("PlatformID", "");
		if ("2".equals(platformId) && account.indexOf(';') >= 0) {
			// Facebook: "token_for_business;facebook id"
			account = account.substring(0, account.indexOf(';'));
		}
		if (account.length() == 0 || password.length() == 0) {
			return fail(BAD_PARAMS, "Account and password are required");
		}
		if (members.containsKey(account)) {
			return fail(MEMBER_EXISTS, "Account already exists");
		}
		Member m = new Member();
		m.password = password;
		m.platformId = platformId;
		members.put(account, m);
		JSONObject json = ok("Account created");
		json.put("Account", account);
		json.put("Password", password);
		json.put("PlatformID", platformId);
		return json;
	}

	private synchronized JSONObject login(Map<String, String> params) throws Exception {
		JSONObject data = decryptData(params.get("Data"));
		if (data == null) {
			return fail(BAD_PARAMS, "Bad Data");
		}
		String account = data.optString("Account", "");
		String password = data.optString("Password", "");
		Member m = members.get(account);
		if (m == null) {
			return fail(NO_MEMBER, "Account does not exist");
		}
		if (!m.password.equals(password)) {
			return fail(WRONG_PASSWORD, "Wrong password");
		}
		JSONObject json = ok("Login successful");
		json.put("Account", account);
		json.put("Password", m.password);
		json.put("PlatformID", m.platformId);
		json.put("Token", randomHex(16));
		return json;
	}

	private synchronized JSONObject editPassword(Map<String, String> params) throws Exception {
		JSONObject data = decryptData(params.get("Data"));
		if (data == null) {
			return fail(BAD_PARAMS, "Bad Data");
		}
		String account = data.optString("Account", "");
		String password = data.optString("Password", "");
		String newPassword = data.optString("NewPassword", "");
		Member m = members.get(account);
		if (m == null) {
			return fail(NO_MEMBER, "Account does not exist");
		}
		if (!m.password.equals(password)) {
			return fail(WRONG_PASSWORD, "Wrong password");
		}
		if (newPassword.length() == 0) {
			return fail(BAD_PARAMS, "New password is required");
		}
		m.password = newPassword;
		JSONObject json = ok("Password changed");
		json.put("Account", account);
		json.put("PlatformID", m.platformId);
		return json;
	}

	private synchronized JSONObject createOrder(Map<String, String> params) throws Exception {
		String account = get(params, "Account");
		String platformId = get(params, "PlatformID");
		String product = get(params, "Product");
		String key = md5Hex(gameKey + account + platformId + product + get(params, "GameID")
				+ get(params, "ServerNo") + get(params, "APKID") + gameIv);
		if (!key.equals(get(params, "Key"))) {
			return fail(WRONG_KEY, "Wrong Key");
		}
		if (!members.containsKey(account)) {
			return fail(NO_MEMBER, "Account does not exist");
		}
		String orderNo = System.currentTimeMillis() + String.format("%06d", ++orderSeq);
		Order o = new Order();
		o.product = product;
		orders.put(orderNo, o);
		JSONObject json = ok("Order created");
		json.put("OrderNo", orderNo);
		return json;
	}

	private synchronized JSONObject goToPay(Map<String, String> params) throws Exception {
		Order o = orders.get(get(params, "OrderNo"));
		if (o == null) {
			return fail(NO_ORDER, "Order does not exist");
		}
		if (o.paid) {
			return fail(ORDER_PAID, "Order already paid");
		}
		JSONObject purchase;
		try {
			purchase = new JSONObject(get(params, "Contents"));
		} catch (Exception e) {
			return fail(BAD_PARAMS, "Bad Contents");
		}
		String productId = purchase.optString("productId", "");
		String token = purchase.optString("purchaseToken", "");
		if (token.length() == 0) {
			return fail(BAD_PARAMS, "Bad Contents");
		}
		if (!productId.equals(o.product)) {
			return fail(WRONG_PRODUCT, "Product does not match the order");
		}
		if (usedTokens.contains(token)) {
			return fail(TOKEN_USED, "Purchase already delivered");
		}
		o.paid = true;
		usedTokens.add(token);
		return ok("Payment accepted");
	}

	// ---- helpers ----

	private JSONObject decryptData(String data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(gameKey.getBytes("UTF-16LE"));
			byte[] iv = MessageDigest.getInstance("MD5").digest(gameIv.getBytes("UTF-16LE"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(data));
			return new JSONObject(new String(plain, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> parseParams(String s) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.length() == 0) {
			return map;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		in.close();
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String get(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	private static String md5Hex(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private String randomString() {
		int len = 6 + random.nextInt(15);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static JSONObject ok(String message) throws Exception {
		JSONObject json = new JSONObject();
		json.put("StatusCode", OK);
		json.put("Message", message);
		return json;
	}

	private static JSONObject fail(String code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("StatusCode", code);
			json.put("Message", message);
		} catch (Exception e) {
		}
		return json;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: ShiHeYiServer gameKey gameIv [port]");
			return;
		}
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		ShiHeYiServer s = new ShiHeYiServer(args[0], args[1]);
		System.out.println(s.start(port));
	}
}
