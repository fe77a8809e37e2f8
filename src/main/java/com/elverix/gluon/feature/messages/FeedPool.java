/*
 * Buffers items for a consumer. addAll appends to the main queue and tells every listener how many
 * arrived. get takes one item from the cached queue first, then from the main queue. size asks the
 * ProgressProvider for its state only while the two queues together hold fewer than capacity
 * items. Provider states 2 and 3 become onError calls with EndPageException and ErrorException.
 * Instances come only from FeedPoolBuilder.build, which insists on a dataSource.
 */
package com.elverix.gluon.feature.messages;

import java.util.LinkedList;
import java.util.List;

import com.elverix.framework.callback.DataSource;
import com.elverix.framework.callback.ProgressListener;
import com.elverix.framework.callback.ProgressProvider;

// 拉取数据的池子，负责具体的拉取工作，具体拉取的实现由 ProgressProvider 提供
public final class FeedPool<T> implements DataSource<T> {

  // 所有队列的长度和低于 capacity 时触发加载
  private int capacity;
  private ProgressProvider dataSource;
  private LinkedList<T> items;
  private LinkedList<T> cachedItems;
  private List<ProgressListener> listeners;

  private FeedPool(FeedPool.FeedPoolBuilder builder) {
    this.capacity = builder.maxSize;
    this.dataSource = builder.dataSource;
    this.items = new LinkedList<>();
    this.cachedItems = new LinkedList<>();
    this.listeners = new LinkedList<>();
  }

  @Override
  public void setListener(ProgressListener listener) {
    // Each listener is kept once, and a second registration of an equal listener is ignored and
    // gets no progress call.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
      // 如果目前池子已经有数据，先通知已有数量
      int readyCount = this.items.size() + this.cachedItems.size();
      if (readyCount > 0) {
        listener.onProgress(readyCount);
      }
    }
  }

  @Override
  public boolean addAll(List<T> items) {
    if (items != null && !items.isEmpty()) {
      int bSize = this.items.size();
      boolean result = this.items.addAll(items);
      // dSize is the actual growth of the queue: with 5 queued before and 8 after, each listener
      // gets onProgress(3).
      int dSize = this.items.size() - bSize;
      if (dSize > 0) {
        // 倒序通知
        for (int i = this.listeners.size() - 1; i >= 0; --i) {
          this.listeners.get(i).onProgress(dSize);
        }
      }
      return result;
    } else {
      // Null or empty input adds nothing and notifies no listener.
      return false;
    }
  }

  // 读取一个 item，从缓存或者主队列获取第一项
  @Override
  public T get() {
    T p;
    p = this.cachedItems.poll();
    // poll returns null on an empty queue, so a null from get means both queues are empty.
    if (p == null) {
      p = this.items.poll();
    }
    return p;
  }

  // 池子中的 item 不足 capacity 时触发加载并返回加载状态，否则返回 -1
  @Override
  public int size() {
    // For example, capacity 10 with 4 main items and 3 cached items asks the provider. Any state
    // other than 2 or 3 is returned without notifying listeners.
    if (this.cachedItems.size() + this.items.size() < this.capacity) {
      // 缓存和数据小于最大队列长度(capacity)时，触发加载
      int state = this.dataSource.getProgress();

      if (state == 2) {
        // 根据下一页的情况反馈异常(每多一种异常情况就需要这里相应处理)
        notifyError(new EndPageException());
      } else if (state == 3) {
        notifyError(new ErrorException());
      }
      return state;
    }
    // 此时不加载自然不包含进度变化
    return -1;
  }

  @Override
  public void clear() {
    this.items.clear();
    this.cachedItems.clear();
  }

  // 有异常情况的时候，通知各个监听者，根据 ProgressProvider 给出的反馈来定
  private void notifyError(final Exception e) {
    // 倒序通知
    for (int i = this.listeners.size() - 1; i >= 0; --i) {
      this.listeners.get(i).onError(e);
    }
  }

  @Override
  public String toString() {
    return "";
  }

  public static final class FeedPoolBuilder {

    // 触发加载的阈值
    int maxSize = 10;
    // 提供加载数据
    public ProgressProvider dataSource = null;
    // 池子名称
    public String name = "feed-pool-no-name";
    private int reserved = 0;

    public final <K> FeedPool<K> build() {
      if (this.dataSource == null) {
        throw new IllegalArgumentException("SimpleFeedPool has no dataSource");
      } else {
        return new FeedPool<>(this);
      }
    }
  }
}
