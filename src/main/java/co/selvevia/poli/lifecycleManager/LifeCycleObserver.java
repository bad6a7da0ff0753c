/*
 * Turns the start and stop events of the lifecycle owner it is registered with into calls on a
 * LifecycleCallbacks, with ON_START mapped to onForeground and ON_STOP to onBackground.
 */
package co.selvevia.poli.lifecycleManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class LifeCycleObserver implements LifecycleObserver {
    private static final String TAG = "Life cycle observer";
    /**
     * Must be non-null; a null value fails at the first event.
     */
    private LifecycleCallbacks callbacks;

    public LifeCycleObserver (LifecycleCallbacks callbacks){
        this.callbacks = callbacks;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeGround()
    {
        callbacks.onForeground();
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground()
    {
        callbacks.onBackground();

    }
}
