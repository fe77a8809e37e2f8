package com.elverix.gluon.feature.othergames.host;

import android.os.Build;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Stack;

/**
 * Owns the activity's content view: the constructor replaces it with one root FrameLayout that
 * every pushed page is stacked into.
 */
public final class GameNavigator {

    public FragmentActivity activity;

    /**
     * Manage the stack of Fragments in Activity. Each page is hosted in a FrameLayout,
     * so this stack is actually a FrameLayout stack. The task of this class is to push
     * and pop the Fragments together with their host.
     */
    public NavigationStack stack;

    /**
     * @param activity the activity to be hosted
     */
    public GameNavigator(FragmentActivity activity) {
        this.activity = activity;

        // An AppCompat activity hides its action bar if it has one; others request no title bar,
        // which Android accepts only before content is set, so this must stay ahead of
        // setContentView.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            if (compatActivity.getSupportActionBar() != null) {
                compatActivity.getSupportActionBar().hide();
            }
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        FrameLayout root = new FrameLayout(activity);
        this.activity.setContentView(root);

        stack = new NavigationStack(activity.getSupportFragmentManager(), root);
    }

    public static final class StackEntry {

        public StackEntry(FrameLayout container, BaseGameFragment fragment) {
            this.container = container;
            this.fragment = fragment;
        }

        FrameLayout container;
        public BaseGameFragment fragment;
    }

    /**
     * Manage the stack of Fragments hosted by GameNavigator. The elements in the stack
     * can only be the hosting Fragments of GameNavigator.
     */
    public static final class NavigationStack extends Stack<StackEntry> {

        private FragmentManager fragmentManager;
        private FrameLayout container;

        NavigationStack(FragmentManager fragmentManager, final FrameLayout container) {
            super();

            this.fragmentManager = fragmentManager;
            this.container = container;
        }

        @Override
        public final StackEntry push(StackEntry hostEntry) {
            return addFragment(hostEntry);
        }

        @Override
        public final StackEntry pop() {
            return removeTop();
        }

        /**
         * Add a new page to the top of the navigation stack.
         */
        public final StackEntry addFragment(StackEntry hostEntry) {
            // The -1, -1 arguments make the page's FrameLayout match the root in both dimensions.
            // It is attached before the fragment is placed by its id, so that id must be set and
            // distinct from other pages.
            container.addView(hostEntry.container, -1, -1);

            fragmentManager.beginTransaction()
                    .add(hostEntry.container.getId(), hostEntry.fragment,
                            hostEntry.hashCode() + "-" + hostEntry.fragment.hashCode() + "-" +
                                    hostEntry.container.hashCode())
                    .commit();

            return super.push(hostEntry);
        }

        /**
         * Remove and return the top page on the navigation stack.
         */
        public final synchronized StackEntry removeTop() {
            // Throws EmptyStackException on an empty stack before any view or fragment is touched.
            StackEntry top = super.pop();

            fragmentManager.beginTransaction()
                    .remove(top.fragment)
                    .commit();

            container.removeView(top.container);

            return top;
        }
    }

    /**
     * Check if it is a supported normal mode.
     * If not supported, downgrade the mode.
     *
     * @param mode requested mode
     */
    public final void applyMode(int mode) {
        // mode 65536 is not supported below API 19
        if (Build.VERSION.SDK_INT < 19 && mode == 65536) {
            mode = 65537;
        }

        // 65536 selects immersive mode, 65538 full screen, and any other value normal mode.
        switch (mode) {
            case 65536:
                GameBridge.applyImmersiveMode(activity);
                break;
            case 65538:
                GameBridge.applyFullScreenMode(activity);
                break;
            default:
                GameBridge.applyNormalMode(activity);
                break;
        }
    }

    /**
     * Applies the window mode requested by the given fragment.
     */
    public final void navigateTo(BaseGameFragment target) {
        // Only keeping the screen on (128 is FLAG_KEEP_SCREEN_ON) depends on activity; the mode is
        // still applied when it is null.
        if (activity != null) {
            activity.getWindow().addFlags(128);
        }

        applyMode(target.containerMode);
    }
}
