package cn.zenvomex.littlesdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * One screen shown by ContainerActivity, which hands it the activity's events.
 */
public interface IContainerView {

    /** @return true when the key is consumed */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /** @return true when back is consumed and the activity stays */
    boolean onBackPressed();

    void onDestory();

    void onResume();

    void onResult(int requestCode, int resultCode, Intent data);
}
