/*
 * Modal dialog that shows a progress layout, looked up by resource name and styled with the host
 * app's "AlertDialog" style. Calling show posts a handler message that reposts itself every 300 ms
 * while the dialog is visible, cycling a counter through one, two and three dots.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ShyLoadingDialog extends Dialog {

	private static final char SUFFIX = '.';
	private static final int MAX_SUFFIX_NUMBER = 3;
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final int CHANGE_TITLE_DELAYMILLIS = 300;

	private Context mContext;

	public ShyLoadingDialog(Context context) {
		super(context, context.getResources().getIdentifier("AlertDialog",
				"style", context.getPackageName()));
		this.mContext = context;
		init();
	}

	private void init() {
		setContentView(mContext.getResources().getIdentifier(
				"zenvomex_progressbar", "layout", mContext.getPackageName()));
	}

	@Override
	public void show() {
		// The message is queued before super.show, so by the time it is handled isShowing is true
		// and the loop keeps going.
		handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private Handler handler = new Handler() {
		private int num = 0;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {
				StringBuilder sb = new StringBuilder();
				// The counter cycles 0→1, 1→2, 2→3, then resets from 3 to 0 and becomes 1 again.
				if (num >= MAX_SUFFIX_NUMBER)
					num = 0;
				num++;
				for (int i = 0; i < num; i++) {
					sb.append(SUFFIX);
				}

				if (ShyLoadingDialog.this.isShowing()) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHANGE_TITLE_DELAYMILLIS);
				} else {
					// Once the dialog is hidden the loop stops and the count resets, so the next
					// show starts again from one dot.
					num = 0;
				}
			}
		}
	};

	public static void dismissDialog(ShyLoadingDialog dialog) {
		// Accepts null so callers can dismiss a dialog that was never created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
