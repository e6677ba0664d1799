package cn.zenvomex.littlesdk;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;

/**
 * Holds the one SDK implementation that LittleSDK hands its calls to.
 */
public class SDKLoader {

    private static SDKLoader loader = null;

    private ISDKApi sdk = null;

    public static SDKLoader instance() {
        if (loader == null) {
            loader = new SDKLoader();
        }
        return loader;
    }

    public ISDKApi getSDK() {
        if (sdk == null) {
            sdk = new GGodSdkImp();
        }
        return sdk;
    }
}
