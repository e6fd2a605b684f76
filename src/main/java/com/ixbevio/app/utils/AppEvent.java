/*
 * Provides a process-wide event bus keyed by the Key enum. For each key, on() and remove()
 * maintain a concurrent map used as a set of listeners. emit() queues one task per listener on a
 * shared executor, so listeners run off the emitting thread, possibly after emit returns.
 * emitUserChange() publishes a user; when that user has a wallet, it also saves the balance in
 * AppSession and publishes it.
 */
package com.ixbevio.app.utils;

import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppEvent {

    private static ConcurrentMap<Key, ConcurrentMap<Listener, Boolean>> events = new ConcurrentHashMap<>();
    private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * With an unbounded queue, ThreadPoolExecutor never grows past its one core thread, so
     * listener tasks run one at a time in the order they were queued.
     */
    private static ExecutorService executorService = new ThreadPoolExecutor(1, 10, 30, TimeUnit.SECONDS, queue);

    public static void on(Key key, Listener listener) {
        if (key == null || listener == null) {
            return;
        }

        // Calling putIfAbsent before get lets concurrent first registrations for a key share one
        // inner map. A listener that is already registered is left as is, so registering it twice
        // still yields one call per emit.
        events.putIfAbsent(key, new ConcurrentHashMap<Listener, Boolean>());
        events.get(key).putIfAbsent(listener, true);
    }

    public static void emit(Key key) {
        emit(key, null);
    }

    public static void emit(final Key key, final Object data) {
        if (key == null) {
            return;
        }

        if (!events.containsKey(key)) {
            return;
        }

        for (final Listener listener : events.get(key).keySet()) {
            executorService.execute(new Runnable() {
                @Override public void run() {
                    listener.onEvent(data);
                }
            });
        }

    }

    public static void remove(Key key, Listener listener) {
        if (key == null || listener == null) {
            return;
        }

        if (!events.containsKey(key)) {
            return;
        }

        events.get(key).remove(listener);
    }

    public static void emitUserChange(User user) {
        Wallet wallet = user.getWallet();

        emit(AppEvent.Key.UserChange, user);

        if (wallet != null) {
            AppSession.putDouble(AppSession.Key.UserBalance, wallet.getBalance());

            emit(AppEvent.Key.UserBalanceChange, wallet.getBalance());
        }

    }

    public static interface Listener {
        void onEvent(Object data);
    }

    public static enum Key {
        UserChange("event.app.user.change"),
        UserBalanceChange("event.app.user.balance.change"),
        ShareResult("event.app.share.result");

        private String key;

        private Key(String key) {
            this.key = key;
        }

        @Override public String toString() {
            return key;
        }
    }

}
