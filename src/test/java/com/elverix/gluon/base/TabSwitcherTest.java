/*
 * Checks how TabSwitcher passes its own lifecycle to its tabs. Every added tab is created and
 * destroyed, but only the selected tab is started and stopped. Re-selecting the current tab does
 * nothing, and getCurrent fails before any tab is selected.
 */
package com.elverix.gluon.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.elverix.framework.lifecycle.LifecycleCallbacks;

import org.junit.Test;

/** The rules the main screen's and the game's tabs rest on. */
public class TabSwitcherTest {

    /**
     * Each callback appends the tab's name and a marker (+c, +s, -s, -c) to one shared log, so the
     * order across tabs can be checked as a single string.
     */
    static final class Tab implements LifecycleCallbacks {
        final StringBuilder log;
        final String name;

        Tab(StringBuilder log, String name) {
            this.log = log;
            this.name = name;
        }

        public void onCreate(Bundle state) { log.append(name).append("+c "); }
        public void onStart() { log.append(name).append("+s "); }
        public void onStop() { log.append(name).append("-s "); }
        public void onDestroy() { log.append(name).append("-c "); }
    }

    @Test
    public void onlyTheSelectedTabStartsAndStops() {
        StringBuilder log = new StringBuilder();
        TabSwitcher tabs = new TabSwitcher();
        Tab a = new Tab(log, "a");
        Tab b = new Tab(log, "b");
        tabs.addTab(a);
        tabs.addTab(b);

        tabs.onCreate(null);
        tabs.onStart();
        tabs.switchTab(1);
        tabs.switchTab(1);
        tabs.switchTab(0);
        tabs.onStop();
        tabs.onDestroy();

        // Trace: both tabs are created. onStart starts nothing because none is selected yet.
        // switchTab(1) starts b, and the repeated switchTab(1) adds nothing. switchTab(0) starts a
        // before stopping b. Then onStop stops only a, and onDestroy destroys both.
        assertEquals("a+c b+c b+s a+s b-s a-s a-c b-c ", log.toString());
        assertSame(a, tabs.getCurrent());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void noCurrentTabBeforeOneIsSelected() {
        TabSwitcher tabs = new TabSwitcher();
        tabs.addTab(new Tab(new StringBuilder(), "a"));
        // addTab alone selects nothing, so getCurrent throws IndexOutOfBoundsException.
        tabs.getCurrent();
    }
}
