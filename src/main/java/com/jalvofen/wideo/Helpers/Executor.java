/*
 * One-method callback; its only user here dismisses the new-movie dialog from it.
 */
package com.jalvofen.wideo.Helpers;

/**
 * A callback the ad helpers run once an ad step is over.
 */
public interface Executor {
    void execute();
}
