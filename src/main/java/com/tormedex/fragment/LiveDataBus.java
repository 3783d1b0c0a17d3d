/*
 * Only holds the generic single-method observer interface for value changes.
 */
package com.tormedex.fragment;

/**
 * 数据回调
 */
public class LiveDataBus {

    public interface LiveDataObserver<T> {
        void onChanged(T t);
    }
}
