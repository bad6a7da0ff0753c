/*
 * Two hooks that LifeCycleObserver calls when its owner starts and stops.
 */
package co.selvevia.poli.lifecycleManager;

public interface LifecycleCallbacks {
    void onForeground();
    void onBackground();
}
