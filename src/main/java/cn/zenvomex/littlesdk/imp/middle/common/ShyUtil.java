/*
 * Provides the crypto and input helpers used to build server requests. Encrypt hashes the UTF-16LE
 * bytes of ShyConstants.GAME_KEY with SHA-256 to get the AES key, and those of GAME_IV with MD5 to
 * get the IV. It encrypts with AES/CBC/PKCS5, then Base64- and URL-encodes the result so it can go
 * straight into a query string. The other helpers check account names and find a non-loopback
 * device address.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShyUtil {
	/**
	 * 采用sha-256算法从字符串内容生成AES加密秘钥
	 */
	private static byte[] GeneralKey(String password) {
		// SHA-256 yields 32 bytes, so the cipher runs as AES-256. The method returns null if
		// hashing throws.
		byte[] hash = null;
		try {
			byte[] passWord = password.getBytes("utf-16le");
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(passWord);
			hash = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * 采用md5算法生成IV
	 */
	private static byte[] GeneralIv(String string) {
		// MD5 yields 16 bytes, which matches the AES block size that CBC requires for its IV.
		byte[] hash = null;
		try {
			byte[] passWord = string.getBytes("utf-16le");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(passWord);
			hash = md.digest();
		} catch (Exception e) {
		}

		return hash;
	}

	/**
	 * 加密
	 * 
	 * @param sSrc
	 * @return
	 */
	@SuppressLint("TrulyRandom")
	public static String Encrypt(String sSrc) {
		String strEncode = null;
		try {
			byte[] raw = GeneralKey(ShyConstants.GAME_KEY);
			byte[] keyIV = GeneralIv(ShyConstants.GAME_IV);

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(keyIV);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// Padding rounds up to whole 16-byte blocks. For example, 20 bytes of JSON become 32
			// bytes of ciphertext, and Base64 turns those into 44 characters.
			byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

			String androidencrypt = Base64.encodeToString(encrypted, Base64.DEFAULT);
			// Base64.DEFAULT output can contain '+', '/', '=' and line breaks; URL encoding turns
			// them into %2B, %2F, %3D and %0A so they survive as a query parameter. Any exception
			// leaves the result null.
			strEncode = URLEncoder.encode(androidencrypt, "UTF-8");
			
		} catch (Exception e) {
		}

		return strEncode;
	}

	/**
	 * 验证用户名是否合法
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static boolean matches(String str) throws PatternSyntaxException {
		// Accepts 6 to 20 letters, digits, underscores or hyphens. "user_01" passes; "abc" (too
		// short) and "a b c d" (spaces) fail.
		String regEx = "^[A-Za-z0-9_-]{6,20}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** 获取设备ip地址 **/
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in interface order, URL-encoded because IPv6
			// forms contain ':' and '%'. Returns null when none is found or enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return URLEncoder.encode(inetAddress.getHostAddress(), "UTF-8");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
