/*
 * Shows a dialog whose content is a full-screen layout painted with the bundled publish_info
 * image, and closes it after the given number of seconds. The style is the ld_splash_page resource
 * looked up at run time, and onCreate arms CloseHandler with a delayed message that dismisses the
 * dialog.
 */
package com.ld.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.io.InputStream;

public class SplashPage extends Dialog{
	private Context m_context = null;
	private float m_show_time = 3.0f;
	private CloseHandler m_handler = new CloseHandler(this);
	
	public SplashPage(Context context,float show_time) {
		super(context,GetStyleID(context));
		m_context = context;
		m_show_time = show_time;
	}
	
	/**
	 * Returns 0 when the style resource is absent or the lookup throws.
	 */
	private static int GetStyleID(Context context){
		int res_id = 0;
		try {
			res_id = context.getResources().getIdentifier("ld_splash_page", "style", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res_id;
	}

	@Override
	protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
			LinearLayout layout = new LinearLayout(m_context);
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layout_params);
			setContentView(layout);
			
	        // 获取图片资源
	        BitmapFactory.Options opt =new BitmapFactory.Options();
	        // RGB_565 stores two bytes per pixel instead of four, halving the memory of the
	        // decoded image; a JPEG has no alpha channel to lose.
	        opt.inPreferredConfig= Bitmap.Config.RGB_565;
	        opt.inPurgeable =true;
	        opt.inInputShareable=true;
	        InputStream is = m_context.getAssets().open("res/publish_info.jpg");
	        Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
	        is.close();
	        BitmapDrawable bd = new BitmapDrawable(m_context.getResources(), bm);
	        layout.setBackgroundDrawable(bd);
	        
	        // Seconds become milliseconds, so 2.5 gives 2500; an exception earlier in this block
	        // skips this line, and the dialog then does not close by itself.
	        m_handler.sendEmptyMessageDelayed(0, (int)(1000 * m_show_time));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Any message dismisses the dialog, whatever its what value.
     */
    class CloseHandler extends Handler {
    	private SplashPage m_dialog = null;
    	
    	CloseHandler(SplashPage dialog)
    	{
    		m_dialog = dialog;
    	}

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            m_dialog.dismiss();
        }
    }

}
