/*
 * OkHttp Callback base that holds one object, fixed at construction, so a subclass's handlers can
 * tell which item a call belongs to.
 */
package com.sytelix.smms.http.callbackextend;

import okhttp3.Callback;

/**
 * 记录一个对象的OkHttp回调
 */
public abstract class GenericityCallBack<T> implements Callback {
    private T mRecordObj;

    public GenericityCallBack(T recordObj) {
        mRecordObj = recordObj;
    }

    public T getRecordObj() {
        return mRecordObj;
    }
}
