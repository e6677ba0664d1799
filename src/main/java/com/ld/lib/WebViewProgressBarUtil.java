/*
 * Keeps a single percent-text overlay in static fields shared by every caller and attaches it to
 * the activity's content root. showProgressBar builds the views lazily on the UI thread and
 * attaches them if detached, setProgressChange rewrites the text, and hideProgressBar removes the
 * overlay and clears both fields so the next show rebuilds it. setProgressChange runs on the
 * caller's thread; from a non-UI thread right after show, the queued build may not have run yet,
 * so the update is skipped while m_textview is null.
 */
package com.ld.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Util class for handling webview progress.
 */
public class WebViewProgressBarUtil {

    private static RelativeLayout m_relativeLayout = null;

    private static TextView m_textview = null;

    /**
     * Show webview loading progress text.
     *
     * @param activity activity instance.
     */
    public static void showProgressBar( Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (m_relativeLayout == null) {
                        m_relativeLayout = new RelativeLayout(activity);
                        // A clickable overlay consumes taps on its area instead of passing them to
                        // the views beneath.
                        m_relativeLayout.setClickable(true);

                        // 父布局用于定位子布局位置
                        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        m_relativeLayout.setLayoutParams(parentLayoutParams);

                        //  子布局 显示文字内容
                        m_textview = new TextView(activity);
                        m_textview.setText("");
                        m_textview.setTextSize(12f);
                        m_textview.setGravity(Gravity.CENTER);
                        m_textview.setTextColor(Color.parseColor("#28bbff"));

                        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                        m_textview.setLayoutParams(textLayoutParams);

                        m_relativeLayout.addView(m_textview);
                    }
                    // Attaching only when detached keeps repeated show calls from adding the
                    // overlay twice.
                    if (m_relativeLayout.getParent() == null) {
                        ViewGroup root = activity.findViewById(android.R.id.content);
                        root.addView(m_relativeLayout);    //加入顶层视图内容
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void setProgressChange(String info, int progress){
        try{
            if(m_textview!=null)
                m_textview.setText(info+progress+"%");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hide webview loading progress text.
     *
     * @param activity activity instance.
     */
    public static void hideProgressBar(Activity activity) {
        try {
            // The attachment check runs on the calling thread before the removal is posted to the
            // UI thread.
            if ((m_relativeLayout != null) && (m_relativeLayout.getParent() != null)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup root = activity.findViewById(android.R.id.content);
                        root.removeView(m_relativeLayout);    //移出顶层视图内容
                        // Clearing both fields makes the next showProgressBar create fresh views.
                        m_relativeLayout = null;
                        m_textview = null;
                    }
                });
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
