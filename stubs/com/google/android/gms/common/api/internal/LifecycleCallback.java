// Stand-in for Play services' LifecycleCallback: what a LifecycleFragment keeps by name.
package com.google.android.gms.common.api.internal;

public class LifecycleCallback {
}
