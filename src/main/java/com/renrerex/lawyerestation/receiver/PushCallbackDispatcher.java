package com.renrerex.lawyerestation.receiver;

import android.content.Context;

import com.renrerex.lawyerestation.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

import cn.jpush.android.api.JPushMessage;

/**
 * 收集 JPush 别名、标签、手机号操作的结果：记下每类操作最近一次的结果并写日志，不做重试。
 */
public final class PushCallbackDispatcher {

    /**
     * 操作种类
     */
    public enum Kind { ALIAS, TAG, CHECK_TAG, MOBILE_NUMBER }

    private static final PushCallbackDispatcher INSTANCE = new PushCallbackDispatcher();

    private final Map<Kind, JPushMessage> lastResults = new EnumMap<>(Kind.class);

    private PushCallbackDispatcher() {
    }

    public static PushCallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void onAliasResult(Context context, JPushMessage message) {
        record(Kind.ALIAS, message);
    }

    public void onTagResult(Context context, JPushMessage message) {
        record(Kind.TAG, message);
    }

    public void onCheckTagResult(Context context, JPushMessage message) {
        record(Kind.CHECK_TAG, message);
    }

    public void onMobileNumberResult(Context context, JPushMessage message) {
        record(Kind.MOBILE_NUMBER, message);
    }

    /**
     * 该类操作最近一次的结果，还没有结果时为 null
     */
    public synchronized JPushMessage getLastResult(Kind kind) {
        return lastResults.get(kind);
    }

    private synchronized void record(Kind kind, JPushMessage message) {
        lastResults.put(kind, message);
        LogUtil.log("JPush " + kind + " result: " + message);
    }
}
