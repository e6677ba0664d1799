/*
 * Chooses the screen ContainerActivity shows from the FUNCTION_CODE integer in its bundle: the
 * login, register or change-password view. Each view receives the activity and the same bundle. A
 * code matching none of the three cases returns null.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.ShyConstants;
import cn.zenvomex.littlesdk.imp.middle.view.ShyChangePWDView;
import cn.zenvomex.littlesdk.imp.middle.view.ShyLoginView;
import cn.zenvomex.littlesdk.imp.middle.view.ShyRegisterView;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;

public class GGodViewBuilder implements IViewBuilder {

    @Override
    public IContainerView create(ContainerActivity containerActivity, Bundle bundle) {
        IContainerView containerView = null;
        // GGodSdkImp.login puts FUNC_CODE_LOGIN under this key. A missing key reads as 0.
        int type = bundle.getInt(ShyConstants.FUNCTION_CODE);

        switch (type) {
            case ShyConstants.FUNC_CODE_LOGIN:
                containerView = new ShyLoginView(containerActivity, bundle);
                break;
            case ShyConstants.FUNC_CODE_REGISTER:
                containerView = new ShyRegisterView(containerActivity, bundle);
                break;
            case ShyConstants.FUNC_CODE_CHANGEPWD:
                containerView = new ShyChangePWDView(containerActivity, bundle);
                break;
        }

        return containerView;
    }
}
