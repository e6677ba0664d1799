/*
 * A lazily created singleton that keeps the application context and offers an MD5 hex helper.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.content.Context;

import java.security.MessageDigest;

public class CommonUtils {

    private static CommonUtils utils = null;

    private Context context;

    public static CommonUtils instance() {
        if (utils == null) {
            utils = new CommonUtils();
        }
        return utils;
    }

    public void init(Context ctx) {
        // Keeps the application context rather than the passed activity, so the singleton does not
        // hold on to a screen.
        context = ctx.getApplicationContext();
    }

    /**
     * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
     */
    public String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff keeps bytes above 127 positive, so byte -1 prints as ff. %02x
                // pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null text, is printed and gives an empty string.
            return "";
        }
    }
}
