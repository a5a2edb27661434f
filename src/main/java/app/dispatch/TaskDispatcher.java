/*
 * Delivers a finished TabPagerMediator to one listener on a given Executor. The constructor sets
 * mode from the listener type: 0 for TaskCallback, 1 for ErrorCallback, 2 for ResultCallback.
 * onComplete wraps the task in a DispatchTask with the same kind number, whose run() calls the
 * listener while holding lock. Mode 0 forwards every task, mode 1 only unsuccessful ones, and mode
 * 2 only successful ones.
 */
package app.dispatch;

import tasks.TabPagerMediator;

import java.util.concurrent.Executor;

public final class TaskDispatcher implements OnCompleteListener {

    // Lock object used to synchronize access to the event handler.
    public final Object lock;

    public final int mode;
    public final Object listener;
    public final Executor executor;

    public TaskDispatcher(Executor executor, TaskCallback success) {
        mode = 0;
        lock = new Object();
        this.executor = executor;
        this.listener = success;
    }

    public TaskDispatcher(Executor executor, ErrorCallback failure) {
        mode = 1;
        lock = new Object();
        this.executor = executor;
        this.listener = failure;
    }

    public TaskDispatcher(Executor executor, ResultCallback result) {
        mode = 2;
        lock = new Object();
        this.executor = executor;
        this.listener = result;
    }

    @Override
    public final void onComplete(TabPagerMediator task) {
        switch (mode) {
            case 0: {
                dispatchResult(task);
                break;
            }

            case 1: {
                dispatchFailure(task);
                break;
            }

            default: {
                if (task.isSuccessful()) {
                    // Entering and leaving lock waits until any delivery currently holding it
                    // returns before the next one is queued.
                    synchronized(lock) {}
                    executor.execute(new DispatchTask(this, 2, task));
                }
                break;
            }
        }
    }

    private void dispatchResult(TabPagerMediator task) {
        synchronized(lock) {}
        executor.execute(new DispatchTask(this, 0, task));
    }

    private void dispatchFailure(TabPagerMediator task) {
        // Do nothing if the Task is not failed.
        if (task.isSuccessful()) {
            return;
        }

        synchronized(lock) {}
        executor.execute(new DispatchTask(this, 1, task));
    }
}
