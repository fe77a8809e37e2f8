/*
 * Four lifecycle hooks, with onCreate taking a Bundle, for components to implement.
 */
package com.elverix.framework.lifecycle;

import android.os.Bundle;

public interface LifecycleCallbacks {

    void onCreate(Bundle process);

    void onStart();

    void onStop();

    void onDestroy();
}
