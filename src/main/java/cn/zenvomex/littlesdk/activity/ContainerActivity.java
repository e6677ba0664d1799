/*
 * Hosts one IContainerView, built by GGodViewBuilder from the launching intent's extras, and
 * passes the activity's key, back, resume, destroy and result events to it. The view is created in
 * onCreate, so every later callback expects it to be present.
 */
package cn.zenvomex.littlesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

/**
 * Shows the SDK screen named by FUNCTION_CODE in the intent's extras and hands it the activity's
 * events.
 */
public class ContainerActivity extends Activity {

    private IContainerView containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = new GGodViewBuilder().create(this, getIntent().getExtras());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view sees the key first, and the default handling runs only when the view returns
        // false.
        return containerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity only when the view does not consume the press.
        if (!containerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        containerView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        containerView.onDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the view after the base class has handled it.
        containerView.onResult(requestCode, resultCode, data);
    }
}
