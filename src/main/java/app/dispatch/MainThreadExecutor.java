/*
 * Runs each runnable in one of two ways: the no-argument constructor (mode 0) posts it to a
 * MainHandler on the main looper, and the ExecutorService constructor (mode 1) passes it, wrapped
 * in j_2 with code 16, to that service.
 */
package app.dispatch;

import android.os.Looper;

import androidx.activity.j_2;

import handler.MainHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class MainThreadExecutor implements Executor {

    public final int mode;
    public final Object target;

    public MainThreadExecutor(ExecutorService executor) {
        mode = 1;
        target = executor;
    }

    public MainThreadExecutor() {
        mode = 0;
        MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
        target = mainHandler;
        Looper.getMainLooper();
    }

    @Override
    public final void execute(Runnable runnable) {
        switch(mode) {
            case 0: {
                ((MainHandler)target).post(runnable);
                break;
            }

            // Any mode other than 0 treats target as an Executor.
            default: {
                ((Executor)target).execute(new j_2(16, runnable));
                break;
            }
        }
    }
}
