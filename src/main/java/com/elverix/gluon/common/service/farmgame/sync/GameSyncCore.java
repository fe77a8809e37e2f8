/*
 * Syncs game Tasks in two phases through a DoubleMessageQueue of SyncTask. In onSubmit, on the
 * submitting thread, a Task is checked against opStore.find and run with runAll. In onProcess, on
 * the queue's worker, it is checked against opStore.findAll and driven through rollbackAll until a
 * final code. A network failure blocks the worker on retryLock until signalRetry, and a disconnect
 * blocks it on netLock until onConnected. On idle, operations that failed are cloned from opStore
 * and passed through the main thread to flushPending, whose null submit lets onNullItem register
 * them back.
 */
package com.elverix.gluon.common.service.farmgame.sync;

import com.elverix.gluon.common.network.NetworkConnectChangedReceiver.ConnectivityListener;
import com.elverix.gluon.common.service.EventSink;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.Task;
import com.elverix.gluon.common.service.farmgame.b.operation.OperationRegistry;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.FileLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GameSyncCore implements ConnectivityListener, DoubleMessageQueue.Handler2 {

  private static final String TAG = "GameSyncCore";

  private volatile boolean forceSync = false;

  /**
   * Seeds the attempt counter: on the fourth logical-failure pass for a task, attempts goes from 0
   * to -1.
   */
  private final int maxAttempts = 3;   //最大同步次数
  /**
   * Filled in onProcess and drained in onIdle, both on the queue's worker thread.
   */
  private final Set<String> failedOps = new HashSet<>();  //同步失败操作，当前同步队列全部同步完毕，触发同步

  //core status
  public volatile boolean disconnected = false;  //断开状态
  /**
   * Latch set by onConnected and consumed by the worker after a disconnect wait. If it is set
   * before a wait starts, that wait passes at once.
   */
  private boolean netConnected = false;  //网络已连接
  private final Object netLock = new Object();   //用于实现同步等待相关对象

  //core status
  public volatile boolean cancelled = false;  //退出状态
  public AtomicBoolean retryPending = new AtomicBoolean(false);
  public volatile boolean waitingRetry = false;  //重试等待
  /**
   * Latch set by signalRetry and cleared by the worker after a retry wait, so a signal sent before
   * the wait is not lost.
   */
  private boolean retrySignaled  = false;  //重试信号
  private final Object retryLock = new Object();   //等待外界手动触发重试

  private OperationRegistry opStore;

  public AtomicBoolean started = new AtomicBoolean(false);
  public CopyOnWriteArrayList<SyncListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * flushPending fills this just before it submits null, so the onNullItem in that same submit
   * finds the entries.
   */
  private Map<String, Operation> pendingOps = new HashMap<>();

  public CopyOnWriteArrayList<OperationFilter> filters = new CopyOnWriteArrayList<>();
  public CopyOnWriteArrayList<ExclusiveFilter> exclusiveFilters = new CopyOnWriteArrayList<>();

  public CopyOnWriteArrayList<Object> observers = new CopyOnWriteArrayList<>();

  public DoubleMessageQueue<SyncTask> queue;

  /**
   * Pairs a Task with the EventSink that gets its local and remote results.
   */
  public static final class SyncTask {

    public Task op;

    public EventSink callback;

    public SyncTask(Task o, EventSink callback) {
      this.op = o;
      this.callback = callback;
    }

  }

  @Override
  public void onSubmit(Object task2) {

    // The queue calls this handler with raw Objects, so anything other than a SyncTask fails this
    // cast.
    SyncTask task = (SyncTask) task2;

    Task op = task.op;

    EventSink callback = task.callback;

    //根据本地数据判断 op 是否有效
    Operation[] ops = opStore.find(op.getNames());

    boolean localValid = op.canRun(ops);

    // Saved so that onProcess can tell a task that was invalid locally from one that only fails
    // the remote check.
    op.putExtra("KEY_LOCAL_VALID", localValid);

    //无效
    if (!localValid) {
      FileLogger.error(TAG, "local invalid op=" + op);
      reportResult(true, op, "local invalid! ", callback);
      return;
    }

    // A code of 0 counts as failure unless the task reports itself cancelled.
    int lCode = op.runAll(ops);

    if (lCode == 0 && !op.isCancelled()) {
      FileLogger.error(TAG, "local op fail! op=" + op);
      reportResult(true, op, "local op fail! ", callback);
      return;
    }

    FileLogger.debug(TAG, "local op success!op=" + op);

    // Passes postError true, like the failure reports above, so the callback only gets it when the
    // task is not cancelled and forceSync is off.
    reportSuccess(true, op, callback);

    for(Object observer : observers) {
    }

  }

  @Override
  public void onProcess(Object task2) {

    SyncTask ctask = (SyncTask) task2;

    Task op = ctask.op;

    EventSink callback = ctask.callback;

    // Uses findAll here, where onSubmit uses find.
    Operation[] matches = opStore.findAll(op.getNames());

    int lCode;
    //lCode：1=成功, 2=网络失败, 3=断线, 4=逻辑失败, 5=token 无效

    if (!op.canRun(matches)) {
      FileLogger.error(TAG, "remote invalid op=" + op);

      //远程无效，那本地呢？检查本地有效性

      Object localValid = op.getExtras().get("KEY_LOCAL_VALID");

      // A missing flag is not a Boolean, so that case falls through and is handled like a
      // local-valid mismatch.
      if (localValid instanceof Boolean && !((Boolean) localValid)) {
        //远程无效，本地也是无效，跳过不同步

        for (Object observer : observers) {
        }


        reportResult(false, op, "remote invalid!", callback);
        return;
      }

      FileLogger.error(TAG, "remote valid and local valid different!");
      // The first pass then goes straight to the logical-failure branch without a rollbackAll
      // call.
      lCode = 4;

    } else {
      lCode = 2;
    }

    // Read once, so setting cancelled later does not stop this task's loop.
    boolean cancel = this.cancelled;

    //等待结束后使用的状态码，出现逻辑失败后不再远程同步
    int nextCode = 2;
    int attempts = maxAttempts;

    while (!cancel && lCode != 1) {
      //网络失败或断线后重新远程同步
      if ((lCode == 2 || lCode == 3) && nextCode != 4) {
        // Example: rollbackAll returns 2, the worker waits for signalRetry, lCode becomes nextCode
        // (2), and the next pass calls rollbackAll again; a return of 1 then ends with
        // reportSuccess. Once nextCode is 4, this call is skipped.
        lCode = op.rollbackAll(matches);
      }

      if (lCode == 1) {
        //success==========
        FileLogger.info(TAG, "remote op success!op=" + op);
        // Clears the flag set after a retry wait, here and on the other final results.
        retryPending.compareAndSet(true, false);

        for (Object observer : observers) {
        }


        reportSuccess(false, op, callback);

        return;
      } else if (lCode == 5) {
        //token 无效 ===========
        retryPending.compareAndSet(true, false);

        for (Object observer : observers) {
        }

        reportResult(false, op, "remote token invalid!", callback);

        return;
      }

      if (lCode == 2) {
        //network fail
        FileLogger.error(TAG, "remote op fail!network fail! op=" + op);
        failedOps.addAll(Arrays.asList(op.getNames()));

        synchronized (retryLock) {
          try {
            while (!retrySignaled) {
              waitingRetry = true;
              FileLogger.debug(TAG, "waitUntilRetry() called");
              // onRetry is posted to the main thread before waiting. The wait releases retryLock
              // so signalRetry can get in.
              MainThreadUtil.runOnMainThread(() -> notifyRetry());
              retryLock.wait();
            }

            waitingRetry = false;

            // Consuming the signal makes the next network failure wait for a new signalRetry.
            retrySignaled = false;

          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        // Marks that the task went through a retry wait.
        retryPending.compareAndSet(false, true);
      } else if (lCode == 3) {
        //disconnect fail
        FileLogger.error(TAG, "remote op fail! disconnect! op=" + op);

        synchronized (netLock) {
          try {
            while (!netConnected) {
              disconnected = true;
              FileLogger.debug(TAG, "waitUntilNetConnect() called");
              MainThreadUtil.runOnMainThread(() -> notifyWaitingForNetwork());
              netLock.wait();
            }

            disconnected = false;

            // Consuming the latch makes a later disconnect code wait for the next onConnected.
            netConnected = false;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

      } else {
        //logical fail
        FileLogger.error(TAG, "remote op fail!logical fal! op=" + op);
        failedOps.addAll(Arrays.asList(op.getNames()));
        // The count from opStore replaces lCode. A count of 1 ends the task with a failure report.
        lCode = opStore.count(op.getNames());

        if (lCode == 1) {
          retryPending.compareAndSet(true, false);

          for (Object observer : observers) {
          }

          reportResult(false, op, "remote op fail!", callback);

          return;
        }

        // Both branches set nextCode to 4 and loop again. The exhausted branch also sets lCode to
        // 2, which sends the next pass into the network-wait branch.
        if (--attempts < 0) {
          FileLogger.error(TAG, "logical fail to much! op=" + op);
          lCode = 2;  //重试
          nextCode = 4;
          continue;
        }

        nextCode = 4;
        continue;
      }

      lCode = nextCode;
    }

    //cancelled==========
    if (cancel) {

      // The loop never leaves with lCode 1, because every path to 1 returns. So this point is
      // reached only when cancel was set on entry, and the task is then run with runAll against
      // the findAll matches.
      int rCode = op.runAll(matches);

      if (rCode == 0 && !op.isCancelled()) {
        FileLogger.error(TAG, "remote op fail! op=" + op);

        for (Object observer : observers) {
        }

        // Passes postError false, so this, like every remote report, reaches the callback only
        // when the task is cancelled or forceSync is set.
        reportResult(false, op, "remote op fail! ", callback);

        return;
      }

      FileLogger.debug(TAG, "remote op success!op=" + op);

      for (Object observer : observers) {
      }

      reportSuccess(false, op, callback);
    }

  }

  public GameSyncCore(OperationRegistry store) {
    opStore = store;
    queue = new DoubleMessageQueue(this);
  }

  public final void addFilter(OperationFilter filter) {
    if (filter == null) {
      throw new NullPointerException();
    }

    filters.add(filter);
  }

  public final void addExclusiveFilter(ExclusiveFilter filter) {
    if (filter == null) {
      throw new NullPointerException();
    }

    exclusiveFilters.add(filter);
  }

  /**
   * compareAndSet lets only the first caller start the queue, even across threads.
   */
  public final GameSyncCore start() {
    if ((started.compareAndSet(false, true))) {
      queue.start();
    }

    return this;
  }

  /**
   * Asks every filter without stopping at the first block. On a block, the callback gets event 4
   * with reason 10006 and true is returned, so callback must be non-null in that case.
   */
  public static <T extends OperationFilter> boolean applyFilters(CopyOnWriteArrayList<T> candidates, Task op, EventSink callback) {
    boolean filter = false;

    for (OperationFilter f : candidates) {
      if (f.blocks(op)) {
        filter = true;
      }
    }

    if (filter) {
      FileLogger.debug(TAG, "operation is filter! op=" + op);
      Map<String, Object> parms = new HashMap<>(1);
      parms.put("reason", 10006);
      callback.onEvent(4, "operation is filter! op=" + op, parms);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Read under retryLock so it agrees with signalRetry's update.
   */
  public final boolean isWaitingRetry() {
    synchronized (retryLock) {
      return waitingRetry;
    }
  }

  private void notifyRetry() {
    for (SyncListener listener : listeners) {
      listener.onRetry();
    }
  }

  /**
   * Setting retrySignaled before notifyAll covers a worker that has not started waiting yet: its
   * while loop sees the flag and skips the wait.
   */
  public final void signalRetry() {
    synchronized (retryLock) {
      FileLogger.debug(TAG, "singalRetry() called");

      retrySignaled = true;

      waitingRetry = false;

      MainThreadUtil.runOnMainThread(() -> notifyReset());

      retryLock.notifyAll();
    }
  }

  private void notifyReset() {
    for (SyncListener listener : listeners) {
      listener.onReset();
    }
  }

  public final boolean isDisconnected() {
    synchronized (netLock) {
      return disconnected;
    }
  }

  private void notifyWaitingForNetwork() {

    for(SyncListener listener : listeners) {
      listener.onNoNetwork();
    }
  }

  private void notifyConnectDone() {
    for (SyncListener listener : listeners) {
    }
  }

  /**
   * Runs on the main thread after onIdle posts it. The null submit makes onNullItem register these
   * operations in opStore.
   */
  private void flushPending(Map ops) {
    pendingOps.putAll(ops);

    queue.submit(null);
  }

  @Override
  public final void onNullItem() {
    // Runs inside submit while holding the queue lock.
    if (!pendingOps.isEmpty()) {
      opStore.registerAll(pendingOps);
      pendingOps.clear();
    }

    for (SyncListener listener : listeners) {
    }
  }

  /**
   * Runs on the worker while holding the queue lock. failedOps is copied and cleared first, so
   * names added later go to the next idle pass. Example: for failedOps {a, b} where b has no
   * match, fops ends up holding only a clone of a's first match.
   */
  public final void onIdle() {

    //收集同步失败的远程操作
    Map<String, Operation> fops = new HashMap<>();

    String[] failedOpsArr = new String[failedOps.size()];
    failedOps.toArray(failedOpsArr);
    failedOps.clear();

    for (int i = 0; i < failedOpsArr.length; i++) {
      Operation[] matches = opStore.findAll(failedOpsArr[i]);

      if (matches.length > 0 && matches[0] != null) {
        //拷贝原始数据
        fops.put(failedOpsArr[i], (Operation) matches[0].clone());
      }
    }

    MainThreadUtil.runOnMainThread(() -> flushPending(fops));
  }

  @Override
  public final void onConnected() {
    // notifyAll wakes a worker blocked in the disconnect branch. netConnected stays true until
    // that worker consumes it.
    synchronized (netLock) {
      FileLogger.debug(TAG, "singalNetConnect() called");

      netConnected = true;
      disconnected = false;

      MainThreadUtil.runOnMainThread(() -> notifyConnectDone());
      netLock.notifyAll();
    }

    MainThreadUtil.runOnMainThread(() -> notifyDisconnectDone());
  }

  private void notifyDisconnectDone() {
    for (SyncListener listener : listeners) {
    }
  }

  @Override
  public final void onDisconnected() {
    synchronized (netLock) {
      FileLogger.debug(TAG, "singalNetDisConnect() called");

      // Clearing the latch means a disconnect code that arrives later waits for the next
      // onConnected.
      netConnected = false;
      disconnected = true;
    }

    MainThreadUtil.runOnMainThread(() -> notifyNetworkLost());
  }

  private void notifyNetworkLost() {
    for(SyncListener listener : listeners) {
      listener.onNoNetwork();
    }
  }

  /**
   * Example: the local phase passes true, so it reports only when op.isCancelled() and forceSync
   * are both false. The remote phase passes false, so it reports only when one of them is true. A
   * null callback is skipped.
   */
  private void reportResult(boolean postError, Task op, String s, EventSink callback) {
    if (postError == (op.isCancelled() || forceSync)) {
      return;
    }

    if (callback != null) {
      callback.onEvent(0, s + " op=" + op, op.getExtras());
    }
  }

  private void reportSuccess(boolean postError, Task op, EventSink callback) {
    if (postError == (op.isCancelled() || forceSync)) {
      return;
    }

    if (callback != null) {
      callback.onEvent(op.getExtras());
    }
  }

}
