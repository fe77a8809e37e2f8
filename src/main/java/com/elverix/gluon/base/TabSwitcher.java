/*
 * Holds an ordered list of tab callbacks and passes the host component's lifecycle on to them.
 * Every tab is created and destroyed together with the host, but only the tab at currentIndex is
 * started and stopped. The index starts at -1, so onStartContent and onStopContent do nothing
 * until selectTab or switchTab picks a tab. Tabs are addressed by the position in which addTab
 * appended them.
 */
package com.elverix.gluon.base;

import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleCallbacks;
import com.elverix.framework.lifecycle.LifecycleComponent;

import java.util.ArrayList;
import java.util.List;

public class TabSwitcher extends LifecycleComponent {
    private List<LifecycleCallbacks> tabs = new ArrayList<>(3);
    /**
     * -1 means no tab is selected, and getCurrent throws an index exception while the field holds
     * it.
     */
    private int currentIndex = -1;

    @Override
    public void onCreateContent(Bundle bundle) {
        for (LifecycleCallbacks lifecycleCallbacks : this.tabs) {
            lifecycleCallbacks.onCreate(bundle);
        }
    }

    @Override // com.elverix.framework.lifecycle.LifecycleComponent
    public void onStartContent() {
        if (this.currentIndex >= 0) {
            this.tabs.get(this.currentIndex).onStart();
        }
    }

    @Override // com.elverix.framework.lifecycle.LifecycleComponent
    public void onStopContent() {
        if (this.currentIndex >= 0) {
            this.tabs.get(this.currentIndex).onStop();
        }
    }

    @Override // com.elverix.framework.lifecycle.LifecycleComponent
    public void onDestroyContent() {
        for (LifecycleCallbacks lifecycleCallbacks : this.tabs) {
            lifecycleCallbacks.onDestroy();
        }
    }

    /**
     * Records the index and starts that tab without stopping the tab selected before, unlike
     * switchTab.
     */
    public final void selectTab(int i) {
        this.currentIndex = i;
        this.tabs.get(i).onStart();
    }

    // Starts the newly selected tab and stops the previously selected one.
    public final void switchTab(int i) {
        int previous = this.currentIndex;
        if (previous != i) {
            int index = 0;
            // The loop walks by position, so when i is below previous the new tab starts before
            // the old one stops. For example, switching from 2 to 0 calls onStart on tab 0 and
            // then onStop on tab 2. Passing the current index again does nothing.
            while (index < this.tabs.size()) {
                if (index == i) {
                    this.currentIndex = i;
                    this.tabs.get(index).onStart();
                } else if (index == previous) {
                    this.tabs.get(index).onStop();
                }
                index++;
            }
        }
    }

    /**
     * Stops the tab without changing currentIndex, so if it is the current tab a later
     * onStopContent stops it again.
     */
    public final void pauseTab(int i) {
        this.tabs.get(i).onStop();
    }

    public final void addTab(LifecycleCallbacks lifecycleCallbacks) {
        this.tabs.add(lifecycleCallbacks);
    }

    public final LifecycleCallbacks getCurrent() {
        return this.tabs.get(this.currentIndex);
    }
}
