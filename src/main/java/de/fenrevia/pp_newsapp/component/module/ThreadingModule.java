/*
 * Supplies the RxJava schedulers for background I/O and the Android main thread, plus one cached
 * thread pool shared by all callers.
 */
package de.fenrevia.pp_newsapp.component.module;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadingModule {

    /**
     * Threads are created on demand and reused while idle.
     */
    public final ExecutorService executorService = Executors.newCachedThreadPool();

    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
