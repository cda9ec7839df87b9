package net.tortavia.app.listener;

/**
 * 即 {@link net.tortavia.app.callback.DataCallback}
 */
public interface DataCallback extends net.tortavia.app.callback.DataCallback {
}
