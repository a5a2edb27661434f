/*
 * Single callback through which TaskDispatcher receives a completed TabPagerMediator.
 */
package app.dispatch;

import tasks.TabPagerMediator;

public interface OnCompleteListener {
    void onComplete(TabPagerMediator task);
}
