/*
 * Bundles many unrelated deferred actions into one Runnable: kind selects the branch run() takes,
 * and target and payload carry its two operands, which each branch casts to the types it expects.
 * TaskDispatcher builds kinds 0, 1 and 2 and hands them to its Executor to deliver a task outcome.
 * Kind 6 reposts itself on a view's animation frames until a drag stops settling. Any kind without
 * its own case falls to the default branch, which finishes a DelayedTask. Supplying operands of
 * the wrong types for a kind fails with ClassCastException when run() executes.
 */
package app.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.emoji2.text.w_2;
import androidx.lifecycle.z_2;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.internal.play_billing.n3_2;
import com.google.android.gms.internal.play_billing.r_2;
import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.material.behavior.SwipeDismissBehavior;

import tasks.TabPagerMediator;

import gps.ils.vor.glasscockpit.tools.AcknowledgeListener;

import events.ClientConnection;
import events.PendingPost;
import events.PostConsumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Future;

import billing.ActionHandler;
import billing.ButtonSwipeListener;
import billing.ListResultListener;

import apiclient.ActivityResultHost;
import apiclient.ConnectionFailure;
import apiclient.LifecycleHelper;
import apiclient.PackageAddedReceiver;
import apiclient.SignInCoordinator;

import arch.ArchExecutor;

import common.AccountAccessor;
import common.AccountAccessorStub;
import common.Constants;
import common.Preconditions;

import compat.LifecycleStage;
import compat.TypefaceCallback;

import core.Scheduler;

import fonts.FontCallbackHolder;

import functions.ValueConsumer;

import loading.DelayedTask;

import recreate.RecreationCallbacks;
import recreate.RecreationHelper;

import services.PackageUtils;

import signin.SignInResponse;

import widget.DragHelper;

public final class DispatchTask implements Runnable {
    /**
     * Second operand of the action, cast in run() according to kind; for kind 5 it is the holder
     * created by the single-argument constructor.
     */
    public final Object payload;
    /**
     * Selects the branch of run(); fixed at construction. Values 0 to 20 have their own cases, and
     * every other value, including negatives, runs the default DelayedTask completion.
     */
    public final int kind;
    /**
     * First operand of the action, usually the object whose callback or state run() acts on.
     */
    public final Object target;

    /**
     * Kind-6 constructor: target is the behavior and payload the view, so run() can keep settling
     * the behavior's drag helper on the view's animation frames.
     */
    public DispatchTask(SwipeDismissBehavior behavior, View view, boolean shouldPost) {
        kind = 6;
        target = behavior;
        payload = view;
    }

    @Override
    public void run() {
        // Each case casts target and payload to the types its kind expects and ends with break,
        // except kind 5, which throws when there is nothing to consume.
        switch (kind) {
            case 19:
                ((Application) payload).unregisterActivityLifecycleCallbacks((RecreationCallbacks) target);
                break;
            case 20:
                // Kind 20 stops an activity by reflection: target is passed as the first argument
                // and payload is the object the method is invoked on. The variant that takes a
                // reason string is used when present; otherwise the two-argument method is called.
                Object token = target;
                Object activityThread = payload;
                try {
                    Method stopMethod = RecreationHelper.stopWithReasonMethod;
                    if (stopMethod != null) {
                        stopMethod.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationHelper.stopMethod.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException runtimeException) {
                    // Only a plain RuntimeException whose message begins "Unable to stop" is
                    // rethrown. Other RuntimeExceptions end here without logging, while any other
                    // Throwable, including the InvocationTargetException that Method.invoke wraps
                    // around a failure in the invoked method, is logged.
                    if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null && runtimeException.getMessage().startsWith("Unable to stop")) {
                        throw runtimeException;
                    }
                } catch (Throwable throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
                break;
            case 18:
                ((RecreationCallbacks) payload).activity = target;
                break;
            case 17:
                // Kind 17 replays lifecycle calls on the helper up to the stage recorded in
                // target, in the order onCreate, onStart, onResume, onStop. Example: stage 3 gives
                // onCreate (with the saved bundle's nested "ConnectionlessLifecycleHelper" bundle,
                // or null), then started = true and onStart, then onResume; stage 0 or less gives
                // no calls.
                LifecycleHelper lifecycleHelper = (LifecycleHelper) payload;
                LifecycleStage lifecycleStage = (LifecycleStage) target;
                if (lifecycleStage.stage > 0) {
                    Bundle bundle = (Bundle) lifecycleStage.savedState;
                    lifecycleHelper.onCreate(bundle != null ? bundle.getBundle("ConnectionlessLifecycleHelper") : null);
                }
                if (lifecycleStage.stage >= 2) {
                    // handleConnectionResult does nothing until started is true, so this flag
                    // gates every later kind-16 run for the helper.
                    lifecycleHelper.started = true;
                    lifecycleHelper.onStart();
                }
                if (lifecycleStage.stage >= 3) {
                    lifecycleHelper.onResume();
                }
                if (lifecycleStage.stage >= 4) {
                    lifecycleHelper.onStop();
                    break;
                }
                break;
            case 16:
                handleConnectionResult();
                break;
            case 15:
                // Kind 15 finishes a sign-in. Each failure goes to connection.onFailure, and
                // coordinator.completer.complete() runs after whichever branch was taken, unless
                // checkNotNull throws first.
                SignInCoordinator coordinator = (SignInCoordinator) target;
                SignInResponse response = (SignInResponse) payload;
                services.ErrorResult connectionResult = response.connectionResult;
                if (connectionResult.isSuccess()) {
                    common.BinderRequest resolveAccountResponse = response.accountRequest;
                    // A successful outer result must carry an account request; a null one throws
                    // here, and complete() is then never reached.
                    Preconditions.checkNotNull(resolveAccountResponse);
                    common.BinderRequest resolveAccountResponse2 = resolveAccountResponse;
                    services.ErrorResult connectionResult2 = resolveAccountResponse2.error;
                    if (connectionResult2.isSuccess()) {
                        ClientConnection connection = coordinator.connection;
                        IBinder iBinder = resolveAccountResponse2.binder;
                        AccountAccessor accountAccessor;
                        // A null binder yields a null accessor, which is reported below as failure
                        // code 4.
                        if (iBinder == null) {
                            accountAccessor = null;
                        } else {
                            int accessorCode = Constants.CODE;
                            // queryLocalInterface returns the binder's own implementation when it
                            // lives in this process; otherwise calls go through a stub proxy built
                            // on the binder with the same descriptor.
                            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof AccountAccessor) {
                                accountAccessor = (AccountAccessor) queryLocalInterface;
                            } else {
                                accountAccessor = new AccountAccessorStub(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
                            }
                        }
                        Set scopes = coordinator.scopes;
                        connection.getClass();
                        // Both the accessor and the scopes are required; if either is missing, the
                        // connection fails with code 4 and keeps neither value.
                        if (accountAccessor == null || scopes == null) {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            connection.onFailure(new services.ErrorResult(4, null, null));
                        } else {
                            // Storing the values lets kind 14 pass them to the client once the
                            // connection becomes ready; if it is ready already, f is called right
                            // away.
                            connection.accountAccessor = accountAccessor;
                            connection.scopes = scopes;
                            if (connection.ready) {
                                ((com.google.android.gms.common.api.c_2) connection.client).f(accountAccessor, scopes);
                            }
                        }
                    } else {
                        String valueOf = String.valueOf(connectionResult2);
                        Exception exc = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(valueOf), exc);
                        coordinator.connection.onFailure(connectionResult2);
                    }
                } else {
                    coordinator.connection.onFailure(connectionResult);
                }
                // Runs after the success and failure paths alike.
                coordinator.completer.complete();
                break;
            case 14:
                // Kind 14 handles the connection result for the client connection in target.
                // Nothing happens when the manager's clients map has no record for the
                // connection's key.
                services.ErrorResult errorResult = (services.ErrorResult) payload;
                ClientConnection clientConnection = (ClientConnection) target;
                com.google.android.gms.common.api.c_2 apiClient = (com.google.android.gms.common.api.c_2) clientConnection.client;
                apiclient.GoogleApiManager apiManager = (apiclient.GoogleApiManager) clientConnection.manager;
                apiclient.ClientRecord clientRecord = (apiclient.ClientRecord) apiManager.clients.get((apiclient.ApiKey) clientConnection.key);
                if (clientRecord != null) {
                    if (errorResult.isSuccess()) {
                        // ready is set before anything else, so a kind-15 sign-in that arrives
                        // later calls f directly instead of only storing the accessor and scopes.
                        clientConnection.ready = true;
                        // When m() is true, f receives the accessor and scopes stored by kind 15
                        // and is skipped if no accessor has arrived yet; otherwise f is called
                        // with null and a().
                        if (apiClient.m()) {
                            if (clientConnection.ready) {
                                common.AccountAccessor accessor = (common.AccountAccessor) clientConnection.accountAccessor;
                                if (accessor != null) {
                                    apiClient.f(accessor, (Set) clientConnection.scopes);
                                }
                            }
                        } else {
                            try {
                                apiClient.f(null, apiClient.a());
                            } catch (SecurityException securityException) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", securityException);
                                apiClient.c("Failed to get service from broker.");
                                clientRecord.sendFailure(new services.ErrorResult(10, null, null), null);
                            }
                        }
                    } else {
                        // A failed result goes unchanged to the client record.
                        clientRecord.sendFailure(errorResult, null);
                    }
                }
                break;
            case 13:
                // Kind 13 logs a page that failed to load, with its page number and cause.
                PDFView pdfView = ((pdf.PdfViewHolder) target).view;
                exceptions.PageLoadException pageError = (exceptions.PageLoadException) payload;
                support.TaskHolder callbacks = pdfView.x;
                pageError.getCause();
                callbacks.getClass();
                Log.e("PDFView", "Cannot open page " + pageError.getPage(), pageError.getCause());
                break;
            case 12:
                // Kind 12 receives a rendered page (payload) for the view held by target.
                pdf.PdfViewHolder viewHolder = (pdf.PdfViewHolder) target;
                PDFView pdfView2 = viewHolder.view;
                render.RenderedPage renderedPage = (render.RenderedPage) payload;
                // Q moves from 2 to 3 here; pages delivered later see 3 and skip this block.
                if (pdfView2.Q == 2) {
                    pdfView2.Q = 3;
                    support.TaskHolder callbacks2 = pdfView2.x;
                    int pageCount = pdfView2.n.c;
                    callbacks2.getClass();
                }
                // Cacheable pages go into list k, which is bounded to 8 entries; any other page is
                // handed to k.b.
                if (renderedPage.cacheable) {
                    w_2 cacheManager = pdfView2.k;
                    ArrayList cachedPages = (ArrayList) cacheManager.k;
                    // The list serves as both lock and storage, so eviction, lookup and insertion
                    // form one step for every thread that locks it.
                    synchronized (cachedPages) {
                        // Eviction runs before the duplicate check and removes from the front,
                        // which holds the oldest insertion, recycling each evicted bitmap.
                        // Example: with 8 entries one is evicted, leaving 7, and the new page
                        // makes 8 again; if the new page equals an entry, the list stays at 7.
                        while (((ArrayList) cacheManager.k).size() >= 8) {
                            ((render.RenderedPage) ((ArrayList) cacheManager.k).remove(0)).bitmap.recycle();
                        }
                        ArrayList list = (ArrayList) cacheManager.k;
                        int size = list.size();
                        boolean exists = false;
                        int index = 0;
                        // Linear search using RenderedPage.equals; the first match ends the scan.
                        while (true) {
                            if (index < size) {
                                Object cached = list.get(index);
                                index++;
                                if (((render.RenderedPage) cached).equals(renderedPage)) {
                                    exists = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (exists) {
                            // An equal page is already kept, so the new bitmap is recycled and the
                            // new page is not stored.
                            renderedPage.bitmap.recycle();
                        } else {
                            list.add(renderedPage);
                        }
                    }
                } else {
                    pdfView2.k.b(renderedPage);
                }
                // Requests a redraw so the new page is shown.
                pdfView2.invalidate();
                break;
            case 11:
                // Kinds 11, 9 and 7 share a pattern: call scheduleTimeout on the client with
                // reason EXECUTE_ASYNC_TIMEOUT, a kind-specific code (7, 3 or 9) and
                // ActionHandler.DEFAULT_RESULT, then give the waiting listener that default result
                // or the static value w_2.l.
                billing.ClientCore billingClient = (billing.ClientCore) payload;
                ButtonSwipeListener swipeListener = (ButtonSwipeListener) target;
                n3_2 timeoutReason = n3_2.EXECUTE_ASYNC_TIMEOUT;
                billing.BillingResult timeoutResult = ActionHandler.DEFAULT_RESULT;
                billingClient.scheduleTimeout(timeoutReason, 7, timeoutResult);
                // Reads the field so that its class is initialized.
                com.google.android.gms.internal.play_billing.p_2 swipeInitHolder = s_2.b;
                com.google.android.gms.internal.play_billing.w_2 emptyValue = com.google.android.gms.internal.play_billing.w_2.l;
                // The swipe listener gets the default result together with a ResultConverter built
                // from code 15 and w_2.l.
                swipeListener.onSwipe(timeoutResult, new core.ResultConverter(15, emptyValue));
                break;
            case 10:
                // Kind 10 cancels the future only if it has not finished when this runs; a future
                // that is already done, which includes a cancelled one, is left alone, and the
                // runnable is then not run.
                Future<?> future = (Future) payload;
                if (!(future.isDone() || future.isCancelled())) {
                    Runnable runnable = (Runnable) target;
                    // cancel(true) lets the thread running the future be interrupted; the runnable
                    // in target then runs on the current thread if it is non-null.
                    future.cancel(true);
                    r_2.h("BillingClient", "Async task is taking too long, cancel it!");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                break;
            case 9:
                // Kind 9 uses code 3 and passes only the default result to the acknowledge
                // listener.
                billing.ClientCore acknowledgeClient = (billing.ClientCore) payload;
                AcknowledgeListener acknowledgeListener = (AcknowledgeListener) target;
                n3_2 acknowledgeReason = n3_2.EXECUTE_ASYNC_TIMEOUT;
                billing.BillingResult acknowledgeResult = ActionHandler.DEFAULT_RESULT;
                acknowledgeClient.scheduleTimeout(acknowledgeReason, 3, acknowledgeResult);
                acknowledgeListener.onAcknowledged(acknowledgeResult);
                break;
            case 8:
                // Kind 8 forwards the result in target to the broadcast listener with a null
                // second argument; with no listener set it only logs.
                billing.ClientCore broadcastClient = (billing.ClientCore) payload;
                billing.BillingResult broadcastResult = (billing.BillingResult) target;
                if (broadcastClient.broadcast.listener != null) {
                    broadcastClient.broadcast.listener.dispatch(broadcastResult, null);
                } else {
                    r_2.h("BillingClient", "No valid listener is set in BroadcastManager");
                }
                break;
            case 7:
                // Kind 7 uses code 9 and gives the list listener w_2.l.
                billing.ClientCore listClient = (billing.ClientCore) payload;
                ListResultListener listListener = (ListResultListener) target;
                n3_2 listReason = n3_2.EXECUTE_ASYNC_TIMEOUT;
                billing.BillingResult listResult = ActionHandler.DEFAULT_RESULT;
                listClient.scheduleTimeout(listReason, 9, listResult);
                // Reads the field so that its class is initialized.
                com.google.android.gms.internal.play_billing.p_2 listInitHolder = s_2.b;
                listListener.onListResult(com.google.android.gms.internal.play_billing.w_2.l);
                break;
            case 6:
                // Kind 6 keeps the drag helper settling: while continueSettling returns true, this
                // DispatchTask posts itself again for the view's next animation frame, so the loop
                // ends once settling stops or the helper is null.
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
                DragHelper dragHelper = swipeDismissBehavior.a;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    View view = (View) payload;
                    view.postOnAnimation(this);
                    break;
                }
                break;
            case 5:
                // Kind 5 takes one pending post from the holder and passes it to the consumer; an
                // empty holder makes it throw IllegalStateException.
                PendingPost pendingPost = ((support.TaskHolder) payload).takePendingPost();
                if (pendingPost != null) {
                    ((PostConsumer) target).consume(pendingPost);
                    break;
                } else {
                    throw new IllegalStateException("No pending post available");
                }
            case 4:
                ((ValueConsumer) payload).accept(target);
                break;
            case 3:
                // Kind 3 delivers the typeface in target to the holder's callback and does nothing
                // when no callback is set.
                FontCallbackHolder fontHolder = (FontCallbackHolder) payload;
                Typeface typeface = (Typeface) target;
                TypefaceCallback typefaceCallback = (TypefaceCallback) fontHolder.callback;
                if (typefaceCallback != null) {
                    typefaceCallback.onTypefaceLoaded(typeface);
                    break;
                }
                break;
            case 2:
                // Kinds 2, 1 and 0 are created by TaskDispatcher to deliver a task outcome on its
                // executor.
                deliverResult();
                break;
            case 1:
                deliverFailure();
                break;
            case 0:
                deliverTask();
                break;
            default:
                // Any other kind completes the DelayedTask in target with payload as its result. A
                // cancelled task, or one that is not the scheduler's running task, only removes
                // itself from pendingTask (followed by flush) when it is there. The running task,
                // unless the scheduler is paused, clears runningTask and publishes the result.
                // state becomes 3 on every path.
                DelayedTask delayedTask = (DelayedTask) target;
                Object result = payload;
                boolean pendingWasUnset = false;
                if (delayedTask.cancelled.get()) {
                    Scheduler scheduler = delayedTask.scheduler;
                    if (scheduler.pendingTask == delayedTask) {
                        SystemClock.uptimeMillis();
                        scheduler.pendingTask = null;
                        scheduler.flush();
                    }
                } else {
                    Scheduler activeScheduler = delayedTask.scheduler;
                    if (activeScheduler.runningTask != delayedTask) {
                        if (activeScheduler.pendingTask == delayedTask) {
                            SystemClock.uptimeMillis();
                            activeScheduler.pendingTask = null;
                            activeScheduler.flush();
                        }
                    } else if (!activeScheduler.paused) {
                        SystemClock.uptimeMillis();
                        activeScheduler.runningTask = null;
                        z_2 liveData = activeScheduler.liveData;
                        if (liveData != null) {
                            // On the main looper the result is passed straight to i.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveData.i(result);
                            } else {
                                Object dataLock = liveData.a;
                                // Off the main thread the result is stored in f under lock a, and
                                // j is posted to the main thread only if f held z_2.k before the
                                // store. Results arriving while f holds some other value overwrite
                                // f without posting again.
                                synchronized (dataLock) {
                                    Object pending = liveData.f;
                                    if (pending == z_2.k) {
                                        pendingWasUnset = true;
                                    }
                                    liveData.f = result;
                                }
                                if (pendingWasUnset) {
                                    ArchExecutor.getInstance().postToMainThread(liveData.j);
                                }
                            }
                        }
                    }
                }
                delayedTask.state = 3;
                break;
        }
    }

    /**
     * General constructor taking (target, kind, payload); the four-argument constructor takes them
     * in the order (payload, target, kind).
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind-5 constructor: the payload is a new TaskHolder built with 12 and false, and run() takes
     * a pending post from it.
     */
    public DispatchTask(PostConsumer postConsumer) {
        this.kind = 5;
        this.target = postConsumer;
        this.payload = new support.TaskHolder(12, false);
    }

    /**
     * Argument order is (payload, target, kind), unlike the three-argument constructor.
     */
    public DispatchTask(Object payload, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Kind 0 passes the task to the TaskCallback held by the dispatcher in target, holding the
     * dispatcher's lock while the callback runs.
     */
    private void deliverTask() {
        TabPagerMediator task = (TabPagerMediator) this.payload;
        synchronized (((TaskDispatcher) this.target).lock) {
            ((TaskCallback) ((TaskDispatcher) this.target).listener).onSuccess(task);
        }
    }

    /**
     * Kind 1 reports the task's exception to the ErrorCallback. TaskDispatcher creates this kind
     * only for unsuccessful tasks, and a null exception throws before the callback runs.
     */
    private void deliverFailure() {
        TabPagerMediator task = (TabPagerMediator) this.payload;
        synchronized (((TaskDispatcher) this.target).lock) {
            ErrorCallback errorCallback = (ErrorCallback) ((TaskDispatcher) this.target).listener;
            Exception exception = task.getException();
            Preconditions.checkNotNull(exception);
            errorCallback.onFailure(exception);
        }
    }

    /**
     * Kind 2 passes getResult() to the ResultCallback; TaskDispatcher creates this kind only for
     * successful tasks.
     */
    private void deliverResult() {
        TabPagerMediator task = (TabPagerMediator) this.payload;
        synchronized (((TaskDispatcher) this.target).lock) {
            ((ResultCallback) ((TaskDispatcher) this.target).listener).onResult(task.getResult());
        }
    }

    /**
     * Kind 16 reacts to the connection failure in payload for the helper in target, and only once
     * the helper has started. A nonzero code with a pending intent launches GoogleApiActivity.
     * Otherwise, a resolution offered by apiAvailability is started; code 18 shows a progress
     * dialog and watches for package installs; any other code clears pendingRequest and goes to
     * manager.handleFailure.
     */
    private void handleConnectionResult() {
        if (((LifecycleHelper) this.target).started) {
            int resolveResult = ((ConnectionFailure) this.payload).connectionResult.connectionResult;
            // Example: code 4 with a pending intent takes the else branch below; code 0, or any
            // code without a pending intent, goes on to the resolution checks.
            if (resolveResult == 0 || ((ConnectionFailure) this.payload).connectionResult.pendingIntent == null) {
                LifecycleHelper helper = (LifecycleHelper) this.target;
                Activity activity = helper.getActivity();
                if (helper.apiAvailability.getErrorResolutionIntent(((ConnectionFailure) this.payload).connectionResult.connectionResult, activity, null) != null) {
                    LifecycleHelper resolvingHelper = (LifecycleHelper) this.target;
                    resolvingHelper.apiAvailability.startResolution(resolvingHelper.getActivity(), (ActivityResultHost) resolvingHelper.client, ((ConnectionFailure) this.payload).connectionResult.connectionResult, (LifecycleHelper) this.target);
                    return;
                } else if (((ConnectionFailure) this.payload).connectionResult.connectionResult != 18) {
                    LifecycleHelper failedHelper = (LifecycleHelper) this.target;
                    int clientId = ((ConnectionFailure) this.payload).clientId;
                    failedHelper.pendingRequest.set(null);
                    failedHelper.manager.handleFailure(((ConnectionFailure) this.payload).connectionResult, clientId);
                    return;
                } else {
                    LifecycleHelper dialogHelper = (LifecycleHelper) this.target;
                    services.ApiAvailability availability = dialogHelper.apiAvailability;
                    Activity dialogActivity = dialogHelper.getActivity();
                    availability.getClass();
                    // An indeterminate spinner is shown as the dialog's view next to the message
                    // for code 18.
                    ProgressBar progressBar = new ProgressBar(dialogActivity, null, 16842874);
                    progressBar.setIndeterminate(true);
                    progressBar.setVisibility(0);
                    AlertDialog updatingDialog = new AlertDialog.Builder(dialogActivity).setView(progressBar).setMessage(common.ErrorStrings.getErrorString(dialogActivity, 18)).setPositiveButton("", (DialogInterface.OnClickListener) null).create();
                    services.ApiAvailability.showDialog(dialogActivity, updatingDialog, "GooglePlayServicesUpdatingDialog", dialogHelper);
                    Context applicationContext = ((LifecycleHelper) this.target).getActivity().getApplicationContext();
                    // The holder ties this DispatchTask and the dialog to the receiver created
                    // below.
                    support.TaskHolder dialogCallback = new support.TaskHolder(this, updatingDialog, 23, false);
                    LifecycleHelper receiverHelper = (LifecycleHelper) this.target;
                    receiverHelper.apiAvailability.getClass();
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                    intentFilter.addDataScheme("package");
                    final PackageAddedReceiver receiver = new PackageAddedReceiver(dialogCallback);
                    // From API 33 the flags overload of registerReceiver is used, passing 2.
                    if (Build.VERSION.SDK_INT >= 33) {
                        applicationContext.registerReceiver(receiver, intentFilter, Build.VERSION.SDK_INT >= 33 ? 2 : 0);
                    } else {
                        applicationContext.registerReceiver(receiver, intentFilter);
                    }
                    // The receiver records the context it was registered with, so it can be
                    // unregistered from that same context.
                    receiver.context = applicationContext;
                    // If the check fails at once, the request is cleared, message 3 is sent to the
                    // manager's handler, the dialog is dismissed and the receiver is unregistered.
                    if (!PackageUtils.isPackageInstalled(applicationContext)) {
                        LifecycleHelper cancelledHelper = (LifecycleHelper) this.target;
                        cancelledHelper.pendingRequest.set(null);
                        Handler handler = cancelledHelper.manager.handler;
                        handler.sendMessage(handler.obtainMessage(3));
                        if (updatingDialog.isShowing()) {
                            updatingDialog.dismiss();
                        }
                        // Under the receiver's lock, unregistration happens only if context is
                        // still set and then context is cleared, so a second attempt following the
                        // same pattern finds null and skips it.
                        synchronized (receiver) {
                            Context context = receiver.context;
                            if (context != null) {
                                context.unregisterReceiver(receiver);
                            }
                            receiver.context = null;
                        }
                    }
                    return;
                }
            } else {
                LifecycleHelper resultHelper = (LifecycleHelper) this.target;
                Object resultHost = resultHelper.client;
                Activity hostActivity = resultHelper.getActivity();
                // The pending intent, the failing client id and notify_manager=false are sent as
                // extras to GoogleApiActivity, which is started through the host with request code
                // 1.
                PendingIntent pendingIntent = ((ConnectionFailure) this.payload).connectionResult.pendingIntent;
                Preconditions.checkNotNull(pendingIntent);
                int clientId = ((ConnectionFailure) this.payload).clientId;
                int activityCode = GoogleApiActivity.b_2;
                Intent intent = new Intent(hostActivity, GoogleApiActivity.class);
                intent.putExtra("pending_intent", pendingIntent);
                intent.putExtra("failing_client_id", clientId);
                intent.putExtra("notify_manager", false);
                ((ActivityResultHost) resultHost).startActivityForResult(1, intent);
                return;
            }
        }
    }
}
