/*
 * Holds the device's registration identity (uid, password, rid, register time, device id) in a
 * file-backed cache. Only the owner process loads from disk, migrates old SharedPreferences values
 * and writes; other processes read through the cache's getLocal or refresh. On first owner read
 * the file is decoded, or the legacy values are migrated as generation 1 and the old preferences
 * are cleared once that write succeeds. Each commit raises the generation by one, install never
 * lets a lower generation replace a cached one, and failed writes are retried on a fixed delay
 * schedule under the shared lock.
 */
package cn.jiguang.identity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.config.SdkConfig;
import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.log.Logger;
import cn.jiguang.monitor.StatReporter;
import cn.jiguang.monitor.ViolationReporter;
import cn.jiguang.process.ProcessUtils;
import cn.jiguang.utils.ContextHolder;
import cn.jiguang.utils.DeviceIdUtils;
import cn.jiguang.utils.FieldCipher;

import org.json.JSONObject;

public final class IdentityStore {

    /**
     * Delay before each retry, indexed by attempt: attempt 0 waits 5 s, 1 waits 30 s, 2 waits 2
     * min; attempt 3 counts as exhausted, so one failed write gets at most three retries.
     */
    private static final long[] retryDelays = {
            5 * 1000L,
            30 * 1000L,
            2 * 60 * 1000L,
    };

    /**
     * Serializes the owner load, both commits and each retry run, so reading the previous
     * generation and writing the next one happen as one step.
     */
    private static final Object lock = new Object();
    /**
     * Created once by init under the class monitor; volatile so the unlocked null check in init
     * sees the finished object.
     */
    private static volatile ValueCache<Identity> identityCache;
    private static volatile IdentityFile identityFile;

    /**
     * Set once the owner load has finished, whether it succeeded or not; nothing here resets it,
     * so the load runs at most once per process.
     */
    private static volatile boolean loaded = false;

    /**
     * Validity that validityMs gives to READY identities; every other identity gets 0.
     */
    private static volatile long defaultTimeout = 5 * 1000L;

    /**
     * EMPTY exists only in memory: decode rejects it, so the round-trip check in persistWithRetry
     * also stops it from ever being written.
     */
    private static final class IdentityState {
        static final int EMPTY = 1;
        static final int REGISTERED_BUT_MISSING = 2;
        static final int READY = 3;
        static final int CLEARED = 4;
        static final int MIGRATED_SP = 5;
    }

    /**
     * Immutable snapshot. Generation 0 marks one not read from the file (empty or built from
     * legacy preferences), 1 is the migration result, and each commit adds one to the previous
     * value.
     */
    public static final class Identity {
        public final int state;
        public final long uid;
        public final String password;
        public final String rid;
        public final long registerTime;
        public final String deviceId;

        public final long generation;

        Identity(int state, long uid, String password, String rid, long registerTime, String deviceId, long generation) {
            this.state = state;
            this.uid = uid;
            this.password = password;
            this.rid = rid;
            this.registerTime = registerTime;
            this.deviceId = deviceId;
            this.generation = generation;
        }

        static Identity empty() {
            return new Identity(IdentityState.EMPTY, 0L, "", "", 0L, "", 0L);
        }
    }

    /**
     * With nothing cached this returns generation 0, so a commit gives generation 1, which
     * persistWithRetry then treats as a migration and follows by clearing the legacy preferences.
     */
    private static Identity cachedIdentity() {
        Identity item = identityCache == null ? null : identityCache.get();
        return item != null ? item : Identity.empty();
    }

    private IdentityStore() {}

    private static void init(Context context) {
        if (identityCache != null) {
            return;
        }
        synchronized (IdentityStore.class) {
            if (identityCache == null) {
                // The listener and the fallback hold the application context when one exists; the
                // file location still uses the context passed in.
                Context appCtx = context.getApplicationContext();
                if (appCtx == null) appCtx = context;
                final Context fileCtx = appCtx;
                identityFile = new IdentityFile(
                        IdentityFile.locate(context, "jcore_identity"),
                        "identity_v1",
                        new IdentityFile.Listener() {
                            @Override
                            public void onEvent(String op, String reason, long length, String detail) {
                                StatReporter.report(fileCtx, "identity_v1", op, reason, length, detail);
                            }
                        });

                // The cache gets validity, fallback and decode callbacks but no encoder; writes go
                // straight through identityFile.write in persistWithRetry.
                identityCache = new ValueCache<>(identityFile, new ValueCache.Serializer<Identity>() {
                    @Override
                    public long validityMs(Identity v) {
                        return IdentityStore.validityMs(v);
                    }

                    @Override
                    public Identity fallback() {
                        // 无可用文件内容时从旧版 SP 读取
                        return loadLegacyIdentity(fileCtx);
                    }

                    @Override
                    public Identity decode(byte[] bytes) {
                        return IdentityStore.decode(bytes);
                    }
                });
            }
        }
    }

    private static IdentityFile getFile(Context context) {
        init(context);
        return identityFile;
    }

    private static ValueCache<Identity> getCache(Context context) {
        init(context);
        return identityCache;
    }

    private static Context getAppContext(Context context) {
        // With no context this falls back to ContextHolder, which may also give null; callers
        // check for that.
        if (context == null) return ContextHolder.get();
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static boolean isOwnerProcess(Context context) {
        try {
            return ProcessUtils.isOwnerProcess(context);
        } catch (Throwable t) {
            return false;
        }
    }

    public static Identity currentIdentity(Context context) {
        Context c = context != null ? context : ContextHolder.get();
        // Without a context no file is touched; the result is whatever the cache already holds, or
        // an empty identity.
        if (c == null) {
            // 无可用 Context：返回内存快照，不读硬盘
            Identity m = identityCache == null ? null : identityCache.get();
            return m == null ? Identity.empty() : m;
        }
        if (isOwnerProcess(c)) {
            // The first owner read triggers the file load or the migration before the cache is
            // asked for a value.
            ensureLoaded(c);
            Identity fresh = getCache(c).get();
            // When the cache yields nothing, a fresh legacy identity is built from preferences on
            // each call; it is not installed.
            return (fresh != null) ? fresh : loadLegacyIdentity(c);
        }
        return (Identity) getCache(c).getLocal();
    }

    public static Identity refreshIdentity(Context context) {
        Context appContext = getAppContext(context);
        // Only a non-owner forces the cache to refresh; the owner and a null context go through
        // currentIdentity.
        if (appContext != null && !isOwnerProcess(appContext)) {
            return (Identity) getCache(appContext).refresh();
        }
        return currentIdentity(appContext);
    }

    private static final String KEY_GEN = "g";
    private static final String KEY_STATE = "st";
    private static final String KEY_UID = "uid";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_RID = "rid";
    private static final String KEY_RT = "rt";
    private static final String KEY_DID = "did";

    /**
     * Only uid, password, rid and device id are encrypted; generation, state and register time
     * stay plain numbers. The uid is encrypted as its decimal string. Returns null on any failure.
     */
    private static byte[] encode(Identity identity) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_GEN, identity.generation);
            obj.put(KEY_STATE, identity.state);
            obj.put(KEY_UID, encryptField(String.valueOf(identity.uid)));
            obj.put(KEY_PWD, encryptField(identity.password));
            obj.put(KEY_RID, encryptField(identity.rid));
            obj.put(KEY_RT, identity.registerTime);
            obj.put(KEY_DID, encryptField(identity.deviceId));
            return obj.toString().getBytes("UTF-8");
        } catch (Throwable e) {
            Logger.warn("IdentityStore", "encode failed, " + e.getMessage());
            return null;
        }
    }

    private static Identity decode(byte[] value) {
        try {
            JSONObject obj = new JSONObject(new String(value, "UTF-8"));

            // generation 必须 >= 1，否则拒绝
            long gen = obj.getLong(KEY_GEN);
            if (gen <= 0) {
                Logger.warn("IdentityStore", "decode reject, bad gen=" + gen);
                reportDecodeFailure(value, "gen=" + gen);
                return null;
            }

            // EMPTY is not in the accepted set, so a stored EMPTY record fails here.
            int state = obj.getInt(KEY_STATE);
            if (state != IdentityState.READY && state != IdentityState.REGISTERED_BUT_MISSING
                    && state != IdentityState.CLEARED && state != IdentityState.MIGRATED_SP) {
                Logger.warn("IdentityStore", "decode reject, bad state=" + state);
                reportDecodeFailure(value, "state=" + state);
                return null;
            }

            // A field that fails to decrypt becomes "", so the uid becomes 0 and READY is then
            // rejected below.
            long uid = parseLongOrDefault(decryptField(obj.optString(KEY_UID, "")), 0L);
            String password = decryptField(obj.optString(KEY_PWD, ""));
            String rid = decryptField(obj.optString(KEY_RID, ""));
            long registerTime = obj.optLong(KEY_RT, 0L);
            String deviceId = decryptField(obj.optString(KEY_DID, ""));

            // state==READY 必须有完整凭证，否则拒绝
            if (state == IdentityState.READY && (uid <= 0 || TextUtils.isEmpty(password) || TextUtils.isEmpty(rid))) {
                Logger.warn("IdentityStore", "decode reject, READY without valid credential");
                reportDecodeFailure(value, "cred");
                return null;
            }

            return new Identity(state, uid, password, rid, registerTime, deviceId, gen);
        } catch (Throwable e) {
            Logger.warn("IdentityStore", "decode failed, " + e.getMessage());
            reportDecodeFailure(value, e.toString());
            return null;
        }
    }

    public static long getUid(Context context) {
        return currentIdentity(context).uid;
    }

    public static String getRid(Context context) {
        // ensureNonNull turns a null field into "" for callers.
        return ensureNonNull(currentIdentity(context).rid);
    }

    public static long getRegisterTime(Context context) {
        return currentIdentity(context).registerTime;
    }

    public static String getPassword(Context context) {
        return ensureNonNull(currentIdentity(context).password);
    }

    public static String getDeviceId(Context context) {
        Identity identity = currentIdentity(context);
        // An empty stored device id, as after commitClear with clearDeviceId, falls back to
        // DeviceIdUtils.
        if (!TextUtils.isEmpty(identity.deviceId)) return identity.deviceId;
        return DeviceIdUtils.getDeviceId(context);
    }

    public static boolean isRegistered(Context context) {
        Identity identity = currentIdentity(context);
        // Only uid and rid decide this, so the REGISTERED_BUT_MISSING stopgap after a failed write
        // still counts as registered.
        return identity.uid > 0 && !TextUtils.isEmpty(identity.rid);
    }

    public static Identity loadLegacyIdentity(Context context) {
        long uid = PrefUtils.get(context, PrefKey.uid());
        String rid = PrefUtils.get(context, PrefKey.rid());
        String password = PrefUtils.get(context, PrefKey.password());
        // The older password key is read only when the current key gives an empty value.
        if (TextUtils.isEmpty(password)) {
            password = PrefUtils.get(context, PrefKey.legacyPassword());
        }
        long registerTime = PrefUtils.get(context, PrefKey.registerTime());
        String deviceId = null;
        try {
            deviceId = DeviceIdUtils.getDeviceId(context);
        } catch (Throwable ignored) {
        }

        // Partial data is dropped: with uid 1001 but an empty rid, state becomes
        // REGISTERED_BUT_MISSING and uid, password, rid and register time are all zeroed, keeping
        // only the device id.
        boolean complete = uid > 0 && !TextUtils.isEmpty(rid) && !TextUtils.isEmpty(password);
        int state = complete ? IdentityState.READY : IdentityState.REGISTERED_BUT_MISSING;

        return new Identity(
                state,
                complete ? uid : 0L,
                complete ? password : "",
                complete ? rid : "",
                complete ? registerTime : 0L,
                deviceId == null ? "" : deviceId,
                0L
        );
    }

    private static void ensureLoaded(Context context) {
        // Unlocked fast path; loadOwnerState checks the flag again under the lock.
        if (loaded) return;
        synchronized (lock) {
            loadOwnerState(context);
        }
    }

    private static void loadOwnerState(Context context) {
        if (loaded) return;
        // 1. 读 identity 文件
        loadFromFile(context);
        if (loaded) return;

        // If the file gave nothing but the cache already yields an identity, that identity is
        // accepted and no migration runs.
        if (identityCache != null && identityCache.get() != null) {
            loaded = true;
            return;
        }

        // 2. 文件缺失/解码失败 -> 从 SP 迁移
        try {
            migrateLegacy(context);
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "owner migrate failed, " + t.getMessage());
        } finally {
            // Set even when migration throws, so a failed migration is not retried on later reads
            // in this process.
            loaded = true;
        }
    }

    /**
     * Called before each commit as well as at load, so the generation bump starts from what is on
     * disk; after loaded is set it does nothing.
     */
    private static void loadFromFile(Context context) {
        if (loaded) return;
        try {
            byte[] data = getFile(context).read();
            Identity item = data != null ? decode(data) : null;
            if (item != null) {
                install(context, item);
                loaded = true;
            } else if (getFile(context).exists()) {
                // 文件存在但不可读：不删除、不写新文件，仅上报
                Logger.notice("IdentityStore", "owner load: file exists but unreadable, identity will be rebuilt");
                StatReporter.report(context, "identity_v1", "load", "rebuild",
                        getFile(context).length(), data == null ? "frame" : "decode");
            }
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "owner load failed, " + t.getMessage());
        }
    }

    private static void migrateLegacy(Context context) {
        Identity legacy = loadLegacyIdentity(context);
        // Incomplete legacy data is still written, as REGISTERED_BUT_MISSING at generation 1, so a
        // later load finds a decodable file and skips migration.
        boolean complete = legacy.state == IdentityState.READY;
        // 迁移产物占 generation 1，后续写入从 2 起递增
        Identity migrated = new Identity(
                legacy.state,
                legacy.uid,
                legacy.password,
                legacy.rid,
                legacy.registerTime,
                legacy.deviceId,
                1L
        );
        Logger.info("IdentityStore", "migrate, complete=" + complete + ", hasDeviceId=" + !TextUtils.isEmpty(legacy.deviceId));
        persistIdentity(context, migrated);
    }

    public static boolean commitRegister(Context context, long uid, String password, String rid, String deviceId) {
        Context appContext = getAppContext(context);
        // Non-owner or null-context calls are refused before any validation.
        if (!checkOwnerWrite(appContext, "commitRegister")) return false;
        if (uid <= 0 || TextUtils.isEmpty(password) || TextUtils.isEmpty(rid)) {
            Logger.warn("IdentityStore", "commitRegister reject, incomplete credential");
            return false;
        }
        synchronized (lock) {
            loadFromFile(appContext);
            Identity prev = cachedIdentity();
            // Register time is taken now; an empty device id keeps the previous one. With the
            // previous generation 4 the new record is generation 5.
            Identity identity = new Identity(
                    IdentityState.READY,
                    uid,
                    password,
                    rid,
                    System.currentTimeMillis(),
                    TextUtils.isEmpty(deviceId) ? prev.deviceId : deviceId,
                    prev.generation + 1L
            );
            return persistIdentity(appContext, identity);
        }
    }

    public static boolean commitClear(Context context, boolean clearDeviceId) {
        Context appContext = getAppContext(context);
        if (!checkOwnerWrite(appContext, "commitClear")) return false;
        synchronized (lock) {
            loadFromFile(appContext);
            Identity prev = cachedIdentity();
            // All credentials are zeroed; the device id survives unless clearDeviceId is true, and
            // the generation rises by one as in commitRegister.
            Identity identity = new Identity(
                    IdentityState.CLEARED,
                    0L,
                    "",
                    "",
                    0L,
                    clearDeviceId ? "" : prev.deviceId,
                    prev.generation + 1L
            );
            return persistIdentity(appContext, identity);
        }
    }

    private static boolean persistIdentity(Context context, Identity identity) {
        return persistWithRetry(context, identity, 0);
    }

    private static boolean persistWithRetry(Context context, Identity identity, int attempt) {
        // Encode failure returns false without touching memory and without scheduling a retry.
        byte[] data = encode(identity);
        if (data == null) return false;
        // 写盘前强校验：编码后 round-trip 解码不通过视为污染，拒绝写盘，不动内存
        if (decode(data) == null) {
            Logger.error("IdentityStore", "publish reject, encode round-trip fail, state=" + identity.state);
            StatReporter.report(context, "identity_v1", "publish", "encode",
                    getFile(context).length(), "state=" + identity.state + ", gen=" + identity.generation);
            return false;
        }
        boolean ok = false;
        try {
            // Write errors count the same as write returning false.
            ok = getFile(context).write(data);
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "publish error, " + t.getMessage());
        }
        if (ok) {
            // Memory is updated only after the durable write, and through install so a newer
            // cached generation is not overwritten.
            install(context, identity);
            Logger.info("IdentityStore", "identity durable, state=" + identity.state + ", gen=" + identity.generation);
            // 仅首次迁移（gen==1）写盘成功后清理旧 SP
            if (identity.generation == 1L) {
                clearLegacyPrefs(context);
            }
            return true;
        }

        // A failed READY write is cached as REGISTERED_BUT_MISSING at the same generation, so
        // validityMs gives 0 while uid and rid stay readable; the retry still carries the READY
        // version.
        Identity stopgap = identity.state == IdentityState.READY
                ? new Identity(
                IdentityState.REGISTERED_BUT_MISSING,
                identity.uid,
                identity.password,
                identity.rid,
                identity.registerTime,
                identity.deviceId,
                identity.generation
        )
                : identity;
        install(context, stopgap);
        scheduleRetry(context, identity, attempt);
        return false;
    }

    /**
     * 持久化失败后延迟重试，次数用尽则上报。
     */
    private static void scheduleRetry(Context context, final Identity identity, final int attempt) {
        // Attempt is the number of retries already made; reaching three reports exhaustion and
        // stops.
        if (attempt >= retryDelays.length) {
            Logger.warn("IdentityStore", "identity persist retry exhausted, gen=" + identity.generation);
            StatReporter.report(context, "identity_v1", "publish", "retry",
                    getFile(context).length(), "gen=" + identity.generation + ", max=" + retryDelays.length);
            return;
        }
        final Context appContext = getAppContext(context);
        long delay = retryDelays[Math.min(attempt, retryDelays.length - 1)];
        Logger.warn("IdentityStore", "identity persist failed, retry in " + delay + "ms");
        TaskExecutor.schedule("DELAY_TASK", new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // A newer generation in memory means a later commit superseded this one; an
                    // equal generation, such as the stopgap, still goes on.
                    Identity current = identityCache == null ? null : identityCache.get();
                    if (current != null && current.generation > identity.generation) {
                        // 内存中已有更大 generation，放弃本次重试
                        return;
                    }
                    // 文件中已是相同或更大 generation 时视为已持久化，终止重试
                    Identity diskIdentity = null;
                    try {
                        byte[] diskData = getFile(appContext).read();
                        if (diskData != null) {
                            diskIdentity = decode(diskData);
                        }
                    } catch (Throwable ignored) {
                    }
                    // Disk holding the same or a newer generation means an earlier attempt or a
                    // later commit already landed.
                    if (diskIdentity != null && diskIdentity.generation >= identity.generation) {
                        return;
                    }
                    // Runs under the lock, and a failure here schedules the next delay with
                    // attempt increased by one.
                    persistWithRetry(appContext, identity, attempt + 1);
                }
            }
        }, delay);
    }

    private static long validityMs(Identity identity) {
        if (identity == null) return 0L;
        // Generation 0 (empty or built from legacy preferences) and every non-READY state,
        // including the stopgap, get 0.
        if (identity.generation <= 0) return 0L;
        if (identity.state == IdentityState.READY) {
            return defaultTimeout;
        }
        return 0L;
    }

    private static String encryptField(String value) {
        if (TextUtils.isEmpty(value)) return "";
        String result = FieldCipher.encrypt(value, SdkConfig.cipherKey);
        // A failed encryption stores "", which makes a READY record fail the round-trip decode and
        // blocks the write.
        return result != null ? result : "";
    }

    private static String decryptField(String value) {
        if (TextUtils.isEmpty(value)) return "";
        String result = FieldCipher.decrypt(value, SdkConfig.cipherKey);
        // A failed decryption yields "", which decode then handles as a missing field.
        return result != null ? result : "";
    }

    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            // Empty or non-numeric text gives the default; decode uses 0, which fails the READY
            // check.
            return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    private static String ensureNonNull(String value) {
        return value == null ? "" : value;
    }

    private static void install(Context context, Identity identity) {
        ValueCache<Identity> cache = getCache(context);
        Identity current = cache.get();
        // An equal generation replaces the cached value, so a successful retry overwrites its own
        // stopgap; with cached generation 5, an incoming 4 is skipped.
        if (current != null && current.generation > identity.generation) {
            Logger.warn("IdentityStore", "install skip, stale gen=" + identity.generation
                    + " < cur=" + current.generation);
            return;
        }
        cache.set(identity);
    }

    /**
     * 解码/校验失败上报（decode 子类型）。
     */
    private static void reportDecodeFailure(byte[] value, String detail) {
        try {
            // Decode has no context of its own, so the holder's context is used; the length is
            // reported as -1 when there is none, and any failure while reporting is swallowed.
            Context c = ContextHolder.get();
            StatReporter.report(c, "identity_v1", "read", "decode",
                    c == null ? -1 : getFile(c).length(), detail);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 非 Owner 写诊断：记录堆栈并上报，拒绝本次写入。
     */
    private static boolean checkOwnerWrite(Context appContext, String op) {
        // A null context is refused silently, with no log or report.
        if (appContext == null) return false;
        if (isOwnerProcess(appContext)) return true;
        String reason = "identity write violation, op=" + op + ", cur process is not owner";
        // Created only to capture the caller's stack for the log and the violation report; it is
        // never thrown.
        Throwable stack = new Throwable();
        Logger.error("IdentityStore", reason + "\n" + Log.getStackTraceString(stack));
        ViolationReporter.report(appContext, op, stack);
        return false;
    }

    private static void clearLegacyPrefs(Context context) {
        try {
            // Runs only after a generation-1 write has succeeded, so losing these values cannot
            // lose the identity; failures are only logged.
            PrefUtils.set(
                    context,
                    PrefKey.uid().withValue(null),
                    PrefKey.rid().withValue(null),
                    PrefKey.password().withValue(null),
                    PrefKey.legacyPassword().withValue(null),
                    PrefKey.registerTime().withValue(null)
            );
            Logger.info("IdentityStore", "legacy identity sp cleared after migration");
        } catch (Throwable t) {
            Logger.warn("IdentityStore", "clear legacy sp failed, " + t.getMessage());
        }
    }
}
