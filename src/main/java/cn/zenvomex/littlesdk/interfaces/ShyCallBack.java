package cn.zenvomex.littlesdk.interfaces;

/**
 * 登入结果: the login result as a JSON string.
 */
public interface ShyCallBack {

    void result(String result);
}
