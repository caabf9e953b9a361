package app.core;

/**
 * What hosts the lifecycle callbacks, such as LifecycleFragment.
 */
public interface LifecycleHost {
}
