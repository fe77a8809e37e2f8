/*
 * Keeps two id-keyed maps of game entities: a local copy that the getters return, and a remote
 * copy that count hands to FarmServerSync. Every game action becomes a Task for a GameSyncCore.
 * The constructor seeds both maps with the profile and the farm, taking the farm from a cached
 * record when one exists. Each public action builds an operation naming the entity keys it touches
 * and passes it to submitRequest, which on the main thread checks network and retry state, applies
 * filters and queues it. Results return through ResultDispatcher, which calls the caller's sink
 * and then the observers; pause tears the pipeline down.
 */
package com.elverix.gluon.common.service.farmgame;

import android.app.AlarmManager;
import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.common.db.entity.CacheRecord;
import com.elverix.gluon.common.network.NetworkConnectChangedReceiver;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.VarargsEventSink;
import com.elverix.gluon.common.service.farmgame.interrupt.TaskTypeGuard;
import com.elverix.gluon.common.service.farmgame.operation.BuyCapacityOperation;
import com.elverix.gluon.common.service.farmgame.operation.BuyLandOperation;
import com.elverix.gluon.common.service.farmgame.operation.BuySeedOperation;
import com.elverix.gluon.common.service.farmgame.operation.EnterFriendFarmOperation;
import com.elverix.gluon.common.service.farmgame.operation.InitMyFarmOperation;
import com.elverix.gluon.common.service.farmgame.operation.LeaveFriendFarmOperation;
import com.elverix.gluon.common.service.farmgame.operation.OperateGoldOperation;
import com.elverix.gluon.common.service.farmgame.operation.ReapOperation;
import com.elverix.gluon.common.service.farmgame.operation.SellOperation;
import com.elverix.gluon.common.service.farmgame.operation.StealOperation;
import com.elverix.gluon.common.service.farmgame.operation.SyncMyFarmOperation;
import com.elverix.gluon.common.service.farmgame.operation.UploadOtherGameOperation;
import com.elverix.gluon.common.service.farmgame.operation.religion.ExchangeOperation;
import com.elverix.gluon.common.service.farmgame.operation.religion.WorshipOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.OperateStorageOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.SetLandIdOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.StaminaAdjustOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.StaminaGrowOperation;
import com.elverix.gluon.common.service.farmgame.operation.forced.SyncUserOperation;
import com.elverix.gluon.common.service.farmgame.operation.sow.SowOperation;
import com.elverix.gluon.common.service.farmgame.operation.temporary.ReceiveTemporaryItemOperation;
import com.elverix.gluon.common.service.farmgame.operation.temporary.WasteTemporaryItemOperation;
import com.elverix.gluon.common.service.farmgame.sync.DoubleMessageQueue;
import com.elverix.gluon.common.service.farmgame.sync.ExclusiveFilter;
import com.elverix.gluon.common.service.farmgame.sync.GameSyncCore;
import com.elverix.gluon.common.service.farmgame.sync.OpResultListener;
import com.elverix.gluon.common.service.farmgame.sync.OperationFilter;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.operation.OperationRegistry;
import com.elverix.gluon.common.service.farmgame.b.task.Task;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.service.session.GameLifecycle;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.GameJsonParser;
import com.elverix.gluon.common.util.NetworkUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.Farm;
import com.elverix.gluon.feature.game.FarmManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏数据提供和维护服务，包括游戏内所有功能修改数据的操作
 */
public final class FarmGameServiceImpl implements FarmGameService, GameLifecycle, OperationRegistry {
    private static final String TAG = "GluonFarmGameService";
    private static final String KEY_PEOPLE = "id_people";
    private static final String KEY_FARM = "id_farm";
    /**
     * Friend farms are stored under this prefix plus the friend's uid, e.g. "id_friend_farm" +
     * "42"; count recognises them with startsWith.
     */
    private static final String KEY_FRIEND_FARM = "id_friend_farm";
    private String userId;
    private final GameSyncCore syncCore;

    /**
     * Entities the getters return; registerAll calls execute on these existing objects rather than
     * replacing them, so references already handed out stay in use.
     */
    private Map<String, Operation> localEntities = new ConcurrentHashMap<>();
    /**
     * Written only through update, which rejects null, and read by count and findAll.
     */
    private Map<String, Operation> remoteEntities = new ConcurrentHashMap<>();

    /**
     * Tracked here as well as in syncCore.listeners so pause can unregister each one from both
     * places.
     */
    private CopyOnWriteArrayList<FarmGameService.StaminaListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each ResultDispatcher holds this same list, so observers added or cleared after a task is
     * submitted affect that task's notifications; copy-on-write lets it be iterated while it
     * changes.
     */
    private CopyOnWriteArrayList<OpResultListener> observers = new CopyOnWriteArrayList<>();
    private UserStore profileService;

    /**
     * Registers syncCore for network changes; pause is the only place here that unregisters it.
     */
    public FarmGameServiceImpl(String userId) {
        this.userId = userId;
        syncCore = new GameSyncCore(this);
        NetworkConnectChangedReceiver.getInstance().addListener(syncCore);
        profileService = ObjectRegistry.Holder.get().get(UserStore.class);

        // 初始化用户信息
        GameProfile profile = profileService.getUser(userId);
        // The local map holds the object UserStore returned, while the remote map gets a separate
        // copy made by a JSON round trip, so the two profile entries are not the same instance.
        register(KEY_PEOPLE, profile);

        GameProfile cacheProfile = GameJsonParser.parseUser(GameJsonParser.userToJson(profile));
        // update throws on null, so a failed parse falls back to an empty profile.
        if (cacheProfile == null) {
            cacheProfile = new GameProfile();
        }
        update(KEY_PEOPLE, cacheProfile);

        // 初始化果园信息
        FarmManager.InstanceHolder.getInstance();
        // The cached farm is looked up by UserManager's user id, not the userId passed to this
        // constructor.
        String userIdCache = UserManager.getInstance().getUserId();

        UserInfoManager.getInstance();
        CacheRecord record = UserInfoManager.findByUserId(userIdCache);

        Farm cacheFarm = null;

        // Only a record with non-empty farm JSON is parsed; the parsed farm then goes through
        // FarmManager.fillSlots before use.
        if (record != null && !TextUtils.isEmpty(record.farm)) {
            Farm tmpFarm = GameJsonParser.parseFarm(record.farm);
            FarmManager.InstanceHolder.getInstance();
            cacheFarm = FarmManager.fillSlots(userIdCache, tmpFarm);
        }

        // The remote farm is the cached object itself, or a fresh Farm on a miss.
        Farm initFarm = new Farm();
        if (cacheFarm != null) {
            FileLogger.debug(TAG, "\u547d\u4e2d\u7f13\u5b58");
            initFarm = cacheFarm;
        } else {
            FileLogger.debug(TAG, "\u6ca1\u6709\u547d\u4e2d\u7f13\u5b58");
        }
        initFarm.owner = this.userId;

        // The local farm is a separate Farm filled by copyFrom, so local and remote never share an
        // instance; owner is forced to this.userId on both.
        Farm tmpFarm = new Farm();
        if (cacheFarm != null) {
            tmpFarm.copyFrom(cacheFarm);
        }

        tmpFarm.owner = this.userId;
        register(KEY_FARM, tmpFarm);
        update(KEY_FARM, initFarm);

        // Routed through addEvent, so it goes to the exclusive list if it is an ExclusiveFilter
        // and to the ordinary list otherwise.
        addEvent(new TaskTypeGuard());
    }

    @Override
    public Farm getGame() {
        return (Farm) localEntities.get(KEY_FARM);
    }

    @Override
    public GameProfile getProfile() {
        return (GameProfile) localEntities.get(KEY_PEOPLE);
    }

    @Override
    public Farm getGameByUser(String uid) {
        // Returns null unless something registered an entity under the prefix plus uid.
        return (Farm) localEntities.get(KEY_FRIEND_FARM + uid);
    }

    /**
     * 开始用户同步任务
     */
    @Override
    public void startGrowing() {
        Task operation = new SyncMyFarmOperation(userId, KEY_FARM);
        // No callback is passed, so the outcome reaches only the registered observers.
        submitRequest(operation, null);
    }

    @Override
    public void refreshPeople() {
        Task op = new SyncUserOperation(KEY_PEOPLE);
        submitRequest(op, null);
    }

    @Override
    public void refreshFriendFarm(String friendUid, VarargsEventSink listener) {
        // The operation receives this service as its registry along with the friend farm key.
        Task op = new EnterFriendFarmOperation(userId, friendUid, this,
                KEY_FRIEND_FARM + friendUid);
        submitRequest(op, listener);
    }

    @Override
    public void refreshFriend(String friendUid) {
        // Only the profile key is passed; the friend farm entry is left in both maps.
        Task op = new LeaveFriendFarmOperation(userId, friendUid, this, KEY_PEOPLE);
        submitRequest(op, null);
    }

    @Override
    public void initFarm(final EventSinkBase listener) {
        // The only call to syncCore.start in this class; isGrowing reads the started flag this
        // sets.
        syncCore.start();
        Task initOperation = new InitMyFarmOperation(userId, KEY_PEOPLE, KEY_FARM);
        submitRequest(initOperation, listener);
    }

    @Override
    public void buyItem(String id, int num, EventSink callback) {
        Task operation = new BuySeedOperation(userId, id, num, KEY_PEOPLE);
        submitRequest(operation, callback);

        ReportHelper.report("myfarm_shop_buy");
    }

    @Override
    public void sellItem(String itemId, int num, int type, EventSink callback) {
        Task operation = new SellOperation(userId, itemId, num, type, KEY_PEOPLE);
        submitRequest(operation, callback);

        ReportHelper.report("myfarm_warehouse_Sell");
    }

    @Override
    public void reapCrop(int slotId, int depotId, EventSink callback) {
        // A depotId below 15 counts as a slot: 14 gives true, 15 gives false.
        boolean isSlot = depotId < 15;
        Task op = new ReapOperation(isSlot, userId, slotId, KEY_FARM, KEY_PEOPLE);
        submitRequest(op, callback);

        ReportHelper.report("myfarm_good_reap");
    }

    @Override
    public void reapFriendCrop(String friendId, int slotId, EventSink listener) {
        // Always passes false for the slot flag and uses friendId, not this user, as the acting
        // user id.
        Task operation = new ReapOperation(false, friendId, slotId, KEY_FRIEND_FARM + friendId, KEY_PEOPLE);
        submitRequest(operation, listener);

        ReportHelper.report("myfarm_good_reap");
    }

    @Override
    public void stealCrop(String friendUid, int selectedIndex, EventSink listener) {
        Task operation = new StealOperation(userId, friendUid, selectedIndex, KEY_FRIEND_FARM + friendUid, KEY_PEOPLE);
        submitRequest(operation, listener);

        ReportHelper.report("myfarm_good_steal");
    }

    @Override
    public void sowSeed(int slotId, String seedId, EventSink callback) {
        // The third argument is 0 here for the own farm and 1 in sowFriendSeed for a friend's
        // farm.
        Task operation = new SowOperation(userId, slotId, 0, seedId, KEY_FARM, KEY_PEOPLE);
        submitRequest(operation, callback);

        ReportHelper.report("myfarm_sow");
    }

    @Override
    public void sowFriendSeed(String ownerId, int slotId, String seedId, EventSink callback) {
        Task operation = new SowOperation(ownerId, slotId, 1, seedId, KEY_FRIEND_FARM + ownerId, KEY_PEOPLE);
        submitRequest(operation, callback);

        ReportHelper.report("myfarm_sow_fs");
    }

    @Override
    public void buyLand(int land, int loc, int price, EventSink callback) {
        Task op = new BuyLandOperation(userId, land, loc, price, KEY_FARM, KEY_PEOPLE);
        submitRequest(op, callback);

        ReportHelper.report("farm_land_buy");
    }

    @Override
    public void buyCapacity(int capacityType, int actualPrice, EventSink callback) {
        Task cpOp = new BuyCapacityOperation(userId, capacityType, actualPrice, KEY_PEOPLE);
        submitRequest(cpOp, callback);

        ReportHelper.report("myfarm_capacity_buy");
    }

    @Override
    public void updateLevel(int openType, int result, int minorType) {
        Task task = new OperateGoldOperation(openType, result, minorType, KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void reportEvent(int gameId, long second) {
        Task task = new UploadOtherGameOperation(gameId, second, userId);
        submitRequest(task, null);
    }

    @Override
    public void useItem(String id) {
        Task task = new OperateStorageOperation(id, KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void setStamina(int value) {
        Task task = new StaminaAdjustOperation(value, KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void addGold(int coins) {
        // Fully qualified because the imported OperateGoldOperation used by updateLevel is a
        // different class with the same simple name.
        Task task = new com.elverix.gluon.common.service.farmgame.operation.forced.OperateGoldOperation(coins, KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void addStamina() {
        Task task = new StaminaGrowOperation(KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void claimTask(int taskId) {
        Task task = new StaminaAdjustOperation(taskId, KEY_PEOPLE);
        submitRequest(task, null);
    }

    @Override
    public void queryShop(int giftId, final EventSinkBase callBack) {
        Task task = new ReceiveTemporaryItemOperation(giftId, KEY_PEOPLE);
        submitRequest(task, callBack);
    }

    @Override
    public void queryWarehouse(int itemType, final EventSinkBase callBack) {
        Task task = new WasteTemporaryItemOperation(itemType, KEY_PEOPLE);
        submitRequest(task, callBack);
    }

    @Override
    public void waterCrop(int duration, String configId, final EventSinkBase callBack) {
        Task task = new WorshipOperation(userId, duration, configId, KEY_PEOPLE, KEY_FARM);
        submitRequest(task, callBack);
    }

    @Override
    public void queryFriend(String uid, int cropType, EventSinkBase callBack) {
        Task task = new ExchangeOperation(uid, cropType, KEY_PEOPLE);
        submitRequest(task, callBack);
    }

    @Override
    public void unlockLand(int grid, int id) {
        Task task = new SetLandIdOperation(grid, id, KEY_FARM);
        submitRequest(task, null);
    }

    @Override
    public void addListener(FarmGameService.StaminaListener listener) {
        listeners.add(listener);
        // The listener is kept in two lists so pause can later remove it from syncCore as well.
        syncCore.listeners.add(listener);
    }

    @Override
    public void removeListener(FarmGameService.StaminaListener listener) {
        listeners.remove(listener);
        syncCore.listeners.remove(listener);
    }

    @Override
    public void addEvent(OperationFilter filter) {
        // A null filter is rejected at once instead of failing later inside a filter pass.
        if (filter == null) {
            throw new NullPointerException();
        }
         // Exclusive filters run for every submitted task, paused ones included; ordinary filters
         // are skipped for paused tasks.
         if (filter instanceof ExclusiveFilter) {
             syncCore.addExclusiveFilter((ExclusiveFilter) filter);
         } else {
             syncCore.addFilter(filter);
        }
    }

    @Override
    public void removeEvent(OperationFilter filter) {
         // There is no null check here; null is not an ExclusiveFilter, so it goes to the ordinary
         // list's remove.
         if (filter instanceof ExclusiveFilter) {
             syncCore.exclusiveFilters.remove((ExclusiveFilter) filter);
         } else {
             syncCore.filters.remove(filter);
         }
    }

    @Override
    public void addObserver(OpResultListener observer) {
        if (observer == null) {
            throw new NullPointerException();
        }
        observers.add(observer);
    }

    @Override
    public void removeObserver(OpResultListener observer) {
        observers.remove(observer);
    }

    @Override
    public boolean isGrowing() {
        return syncCore.started.get();
    }

    @Override
    public boolean isReady() {
        // Returns syncCore's disconnected state.
        return syncCore.isDisconnected();
    }

    @Override
    public boolean isFull() {
        // Returns syncCore's waiting-for-retry state.
        return syncCore.isWaitingRetry();
    }

    @Override
    public void pause() {
        // compareAndSet makes the executor shutdown happen only on the call that sees started as
        // true; the clearing below runs on every call.
        if (syncCore.started.compareAndSet(true, false)) {
            DoubleMessageQueue queue = syncCore.queue;
            if (!queue.executor.isShutdown()) {
                // shutdownNow interrupts running work and drops tasks still queued; closed is set
                // so the queue records that it was shut down here.
                queue.executor.shutdownNow();
                queue.closed = true;
            }
        }
        syncCore.filters.clear();
        syncCore.exclusiveFilters.clear();
        syncCore.observers.clear();
        syncCore.listeners.clear();
        // Undoes the registration made in the constructor.
        NetworkConnectChangedReceiver.getInstance().removeListener(syncCore);
        StaminaGrowManager manager = StaminaGrowManager.getInstance();
        // Stops stamina growth and cancels its pending alarm; "alarm" is the system service name
        // for AlarmManager.
        manager.isGrowing.compareAndSet(true, false);
        if (manager.alarmIntent != null) {
            ((AlarmManager) GluonApplication.instance.getSystemService("alarm")).cancel(manager.alarmIntent);
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removeListener can change the list
        // during the loop; each call also removes the listener from syncCore.
        for (FarmGameService.StaminaListener listener : listeners) {
            removeListener(listener);
        }
        listeners.clear();
        observers.clear();
    }

    @Override
    public void resume() {
        // Only signals syncCore to retry; the queue, listeners and network registration dropped by
        // pause are not restored here.
        syncCore.signalRetry();
    }

    /**
     * 同步远端实体
     *
     * @param entityId 远端实体ID
     * @return 结果码，1 表示成功
     */
    @Override
    public int count(String... entityId) {
        // Result code 1 means success. An empty argument list returns 1, and an unrecognised id
        // leaves the code from the previous id unchanged. The loop stops at the first id whose
        // load fails: ("id_people", "id_farm") with loadUser giving 1 and loadFarm giving 0
        // returns 0 and never reaches later ids.
        FileLogger.debug(TAG, "syncRemote() called with: entityIds = [" + Arrays.toString(entityId) + "]");
        int resultCode = 1;
        for (int i=0; i<entityId.length; i++) {
            if (TextUtils.equals(entityId[i], KEY_FARM)) {
                Farm farm = (Farm) remoteEntities.get(KEY_FARM);
                resultCode = FarmServerSync.loadFarm(userId, farm);
            } else if (TextUtils.equals(entityId[i], KEY_PEOPLE)) {
                GameProfile profile = (GameProfile) remoteEntities.get(KEY_PEOPLE);
                resultCode = FarmServerSync.loadUser(userId, profile);
            } else if (entityId[i] != null && entityId[i].startsWith(KEY_FRIEND_FARM)){
                Farm farm = (Farm) remoteEntities.get(entityId[i]);
                // The owner is read from the stored farm, so an entity must already have been put
                // under this key with update.
                resultCode = FarmServerSync.loadFarm(farm.owner, farm);
            }

            if (resultCode != 1) {
                FileLogger.error(TAG, "syncRemote() fail with resultCode=" + resultCode + ",entityId=" + entityId[i]);
                return resultCode;
            }
        }
        FileLogger.info(TAG, "syncRemote() success");
        return resultCode;
    }

    @Override
    public Operation[] find(String... entityId) {
        // The result has the same length as the input, with null for any id that has no local
        // entity.
        Operation[] result = new Operation[entityId.length];
        for (int i = 0; i < entityId.length; i++) {
            result[i] = localEntities.get(entityId[i]);
        }
        return result;
    }

    @Override
    public void register(String entityId, Operation entity) {
        // ConcurrentHashMap rejects null keys and values with NullPointerException.
        localEntities.put(entityId, entity);
    }

    @Override
    public void remove(String entityId) {
        localEntities.remove(entityId);
    }

    @Override
    public void update(String entityId, Operation entity) {
        if (entity == null) {
            // Checked explicitly so the exception names the offending entityId.
            throw new NullPointerException("addRemoteEntity entity is null!entityId=" + entityId);
        }
        remoteEntities.put(entityId, entity);
    }

    @Override
    public void removeAll(String entityId) {
        remoteEntities.remove(entityId);
    }

    @Override
    public Operation[] findAll(String... entityId) {
        Operation[] results = new Operation[entityId.length];
        for (int i = 0; i < entityId.length; i++) {
            results[i] = remoteEntities.get(entityId[i]);
        }
        return results;
    }

    @Override
    public boolean registerAll(Map<String, Operation> map) {
        FileLogger.debug(TAG, "coverLocal() called start");
        // Ids with no existing local entity are skipped, so this never adds new local entries.
        // Stamina listeners are told once after all merges, and only when the map is non-empty.
        if (map != null && !map.isEmpty()) {
            Set<Map.Entry<String, Operation>> entrySet = map.entrySet();
            for (Map.Entry<String, Operation> entry: entrySet) {
                String id = entry.getKey();
                Operation origin = localEntities.get(id);
                Operation newEntity = entry.getValue();
                if (newEntity != null && origin != null) {
                    // The existing local object receives the new one via execute, keeping the
                    // local instance the same.
                    origin.execute(newEntity);
                }
            }
            for (FarmGameService.StaminaListener listener : listeners) {
                listener.onStaminaChanged();
            }
        }
        FileLogger.debug(TAG, "coverLocal() called finish");
        // Returns true in every case.
        return true;
    }

    private void submitRequest(final Task task, final EventSink callback) {
        // All checks, filtering and queueing are deferred to the main thread, so they run there
        // whatever thread called the action.
        final GameSyncCore core = syncCore;
        // Wraps the caller's sink so every result, including the early rejections below, also
        // reaches the observers.
        final EventSink mainCallback = new ResultDispatcher(task, observers, callback);
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Paused tasks skip the network checks and the ordinary filters and go straight to
                // the exclusive filters.
                if (!task.isPaused()) {
                    // When core is cancelled, the network and retry gates are skipped but ordinary
                    // filters still apply.
                    if (!core.cancelled) {
                        // 断开状态过滤
                        if (core.disconnected && NetworkUtils.isNetworkConnected()) {
                            // 时序不对，重新触发network recover
                            core.onConnected();
                            FileLogger.debug("GameSyncCore", "wrong network status,recover network");
                        } else {
                            if (core.disconnected || !NetworkUtils.isNetworkConnected()) {
                                FileLogger.debug("GameSyncCore", "network is disconnect! op=" + task + ",isDisconnect=" + core.disconnected +
                                        ",NetworkUtils.isNetworkConnectedRealTime()=" + NetworkUtils.isNetworkConnected());
                                Map<String, Object> data = new HashMap<>(1);
                                data.put("reason", 10005);
                                // Code 3 with reason 10005 goes to the failure overload, so
                                // observers get onFailure and the task is never queued.
                                mainCallback.onEvent(3, "network is disconnect! op=" + task, data);
                                return;
                            }
                            // 重试等待状态过滤
                            if (core.waitingRetry || core.retryPending.get()) {
                                FileLogger.debug("GameSyncCore", "network is fail,retrying! op=" + task);
                                Map<String, Object> data = new HashMap<>(1);
                                data.put("reason", 10004);
                                mainCallback.onEvent(2, "network is fail,retrying! op=" + task, data);
                                return;
                            }
                        }
                    }
                    // When an ordinary filter claims the task, exclusive filters are not consulted
                    // and nothing is queued.
                    if (GameSyncCore.applyFilters(core.filters, task, mainCallback)) {
                        // 过滤成功，则直接返回
                        return;
                    }
                }
                // Exclusive filters are the last gate; if none claims the task, it is queued
                // together with its dispatcher.
                if (!GameSyncCore.applyFilters(core.exclusiveFilters, task, mainCallback)) {
                    // 加入队列
                    core.queue.submit(new GameSyncCore.SyncTask(task, mainCallback));
                }
            }
        };
        MainThreadUtil.runOnMainThread(r);
    }

    /**
     * The varargs onEvent is treated as success and notifies observers with onSuccess, while the
     * (code, message, data) overload is treated as failure and notifies onFailure. Both post to
     * the main thread and call the caller's sink before the observers. A null sink is allowed.
     */
    static final class ResultDispatcher extends EventSinkBase {

        private Task request;
        /**
         * The service's live observer list, not a copy, so observers cleared by pause get no later
         * notifications.
         */
        private CopyOnWriteArrayList<OpResultListener> observers;
        private EventSink callback;

        public ResultDispatcher(Task op, CopyOnWriteArrayList<OpResultListener> observers, EventSink callback) {
            this.request = op;
            this.observers = observers;
            this.callback = callback;
        }

        @Override
        public void onEvent(final Object... objects) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onEvent(objects);
                    }
                    for (OpResultListener observer : observers) {
                        observer.onSuccess(request);
                    }
                }
            });
        }

        @Override
        public void onEvent(final int code, final String message, final Map<String, Object> data) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onEvent(code, message, data);
                    }
                    for (OpResultListener observer : observers) {
                        observer.onFailure(request);
                    }
                }
            });
        }
    }
}
