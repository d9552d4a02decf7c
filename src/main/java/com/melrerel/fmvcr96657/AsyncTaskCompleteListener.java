/*
 * Callback pair for an HTTP task: one call starts it, the other receives its result.
 */
package com.melrerel.fmvcr96657;

interface AsyncTaskCompleteListener<T> {
    public void launchNewHttpTask();

    public void onTaskComplete(T result);
}
