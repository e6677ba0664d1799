/*
 * The second login outcome: one result string on success or on failure.
 */
package cn.zenvomex.littlesdk.interfaces;

public interface SecondLoginCallBack {

    void success(String result);

    void fail(String result);
}
