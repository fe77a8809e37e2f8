/*
 * Checks the list view and its load-more adapter under Robolectric. A small CommonListView
 * subclass over a plain list shows which overlay (loading, empty or error) is visible after each
 * call, and counts retries. A paged DataSource feeds a LoadMoreAdapter in a RecyclerView, and
 * scrolling to the end pulls the next page, then the end-of-list footer.
 */
package com.elverix.framework.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.R;
import com.elverix.framework.callback.DataSource;
import com.elverix.framework.callback.ProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonListViewTest {

    /** A list over a plain item list; it counts the retries it is asked for. */
    static final class NameListView extends CommonListView<String> {
        final List<String> items = new ArrayList<>();
        /**
         * When false, startLoopAnimation answers false whatever the items; one test turns it off.
         */
        boolean overlays = true;
        /**
         * Incremented on each onRetry call, so tests can count retry clicks.
         */
        int retries;

        NameListView(Activity activity) {
            super(activity);
        }

        @Override protected void setItems(List<String> list) { items.clear(); items.addAll(list); }
        @Override protected void addItems(List<String> list) { items.addAll(list); }
        /**
         * True only while overlays is on and no item is held.
         */
        @Override protected boolean startLoopAnimation() { return overlays && items.isEmpty(); }
        /**
         * Always reports the retry as handled.
         */
        @Override protected boolean onRetry(int mode) { retries++; return true; }
    }

    /** Job: the list shows its loading view, then the empty view, then the error view, and retries. */
    @Test
    public void showsLoadingEmptyAndErrorViews() {
        // setup() takes the activity through create, start and resume before the list is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NameListView list = new NameListView(activity);
        activity.setContentView(list);
        // The list is built in code, not inflated, so onFinishInflate is called by hand; after it
        // the loading view is visible.
        list.onFinishInflate();
        assertEquals(View.VISIBLE, list.loadingView2.getVisibility());

        list.setData(Collections.<String>emptyList());
        assertEquals(View.GONE, list.loadingView2.getVisibility());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        // Retry on the empty view counts one retry and brings back the loading view.
        list.emptyView.findViewById(R.id.bt_retry).performClick();
        assertEquals(1, list.retries);
        assertEquals(View.VISIBLE, list.loadingView2.getVisibility());

        // The list is still empty, so the error shows as the error view and the empty view is
        // hidden.
        list.showErrorMessage("offline");
        assertEquals(View.GONE, list.emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.errorView.getVisibility());
        // The error view's retry counts the second retry and hides the error view.
        list.errorView.findViewById(R.id.bt_retry).performClick();
        assertEquals(2, list.retries);
        assertEquals(View.GONE, list.errorView.getVisibility());

        // Two items hide the loading, error and empty views alike.
        list.setData(Arrays.asList("a", "b"));
        assertEquals(View.GONE, list.loadingView2.getVisibility());
        assertEquals(View.GONE, list.errorView.getVisibility());
        assertEquals(View.GONE, list.emptyView.getVisibility());
    }

    /** Loading shown again while its hide still shrinks the spinner keeps the spinner at full size. */
    @Test
    public void loadingShownAgainRightAfterItsHideStaysVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NameListView list = new NameListView(activity);
        list.overlays = false;
        activity.setContentView(list);
        // Show, hide and show again in one go, before any animation has run; idling 300 ms
        // afterwards lets them all finish.
        list.showLoadingView();
        list.hideLoadingView();
        list.showLoadingView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first child, the spinner, ends at full scale 1, not shrunk by the earlier hide.
        assertEquals(1f, list.getChildAt(0).getScaleX(), 0.01f);
    }

    /** With items on screen an error is a toast, and no overlay is inflated. */
    @Test
    public void errorOverFilledListIsAToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NameListView list = new NameListView(activity);
        // The list holds an item, so the error below is a toast and the error view is never
        // inflated, staying null.
        list.setData(Arrays.asList("a"));
        list.showErrorMessage("offline");
        assertNull(list.errorView);
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }

    /** Pages of names: asked for its state at the list's end, it loads the next page or says "end". */
    static final class PagedNames implements DataSource<String> {
        final List<List<String>> pages;
        final LinkedList<String> queue = new LinkedList<>();
        ProgressListener listener;

        /**
         * The pages are copied because the given list may not support remove, as the singletonList
         * used here does not.
         */
        PagedNames(List<List<String>> pages) { this.pages = new ArrayList<>(pages); }

        @Override public String get() { return queue.poll(); }
        @Override public void setListener(ProgressListener l) { listener = l; }
        @Override public void clear() { queue.clear(); }
        /**
         * Each added page is also reported to the listener with its size, so setListener must be
         * called first.
         */
        @Override public boolean addAll(List<String> data) {
            queue.addAll(data);
            listener.onProgress(data.size());
            return true;
        }
        /**
         * While pages remain, it loads the next one and answers 1; once none are left it answers
         * 2. With one page, the first call adds "x" and "y" and the second returns 2.
         */
        @Override public int size() {
            if (pages.isEmpty()) {
                return 2;
            }
            addAll(pages.remove(0));
            return 1;
        }
    }

    /** Job: the adapter shows the first page, scrolling to the end loads the next one, then the end. */
    @Test
    public void loadMoreAdapterLoadsNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> first = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            first.add("name" + i);
        }
        PagedNames source = new PagedNames(Collections.singletonList(Arrays.asList("x", "y")));
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<String>(source) {
            @Override
            public ItemViewHolder<String> createItemViewHolder(ViewGroup parent) {
                return new ItemViewHolder<String>(new TextView(parent.getContext())) {
                    @Override public void bindItem(String item) { ((TextView) itemView).setText(item); }
                };
            }
        };
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        // The first page of 20 names goes straight to the adapter, not through the source.
        adapter.loadData(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, adapter.getDataSize());
        assertEquals("name0", ((TextView) recycler.getChildAt(0)).getText().toString());

        // Scrolling to the last position, the footer, and idling 5 s lets the source add its page:
        // 20 + 2 = 22 items, plus the footer makes 23.
        recycler.smoothScrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(22, adapter.getDataSize());
        assertEquals(23, adapter.getItemCount());

        // No page is left, so the source answers 2 and the footer shows the page-end text with its
        // spinner hidden.
        recycler.smoothScrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView footerText = adapter.footerHolder.itemView.findViewById(R.id.tv_loading);
        assertEquals(activity.getString(R.string.page_end), footerText.getText().toString());
        assertEquals(View.VISIBLE, footerText.getVisibility());
        assertFalse(adapter.footerHolder.itemView.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE);
        assertTrue(source.pages.isEmpty());
    }
}
