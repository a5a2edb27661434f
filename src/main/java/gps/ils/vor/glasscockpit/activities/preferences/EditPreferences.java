package gps.ils.vor.glasscockpit.activities.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import compat.ContextCompatHelper;
import eventbus.EventBus;
import eventbus.EventBusException;
import eventbus.FindState;
import eventbus.Subscribe;
import eventbus.SubscriberMethod;
import eventbus.SubscriberMethodFinder;
import eventbus.Subscription;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import logging.Logger;
import platform.InsetsController;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

/**
 * Hosts one preference page fragment chosen by the launch intent and updates its title bar from
 * page events posted on the EventBus.
 */
public class EditPreferences extends BaseActivity {
    public static final int ACTION_BACKUP_PREFERENCES = 0;

    public static final int ACTION_DELETE_DATA = 4;
    public static final int ACTION_GOOGLE_DATA_BACKUP = 10;
    public static final int ACTION_GOOGLE_DATA_RESTORE = 11;
    public static final String ACTION_KEY = "action";
    public static final int ACTION_LAUNCH_SUBSCRIPTION = 6;
    public static final int ACTION_MANAGE_SUBSCRIPTION = 9;
    public static final int ACTION_REBUILD_INDEXES = 3;
    public static final int ACTION_REGISTER_ICAO_INT = 7;
    public static final int ACTION_REMOVE_PROMO_CODE = 8;
    public static final int ACTION_RESET_PREFERENCES = 2;
    public static final int ACTION_RESTORE_PREFERENCES = 1;

    /**
     * Action ids are returned to the caller as the "action" extra of the result intent.
     */
    public static final int ACTION_FREE = -1;
    public static final int ACTION_SHARE_PREFERENCES = 12;
    /**
     * Android 12 (API 31) introduced runtime Bluetooth scan, connect and advertise permissions.
     */
    private static final int MIN_API_FOR_BLUETOOTH_PERMISSION = 31;
    public static final String NEED_RESTART = "need_restart";
    public static final int OPEN_BACKUP_RESTORE = 3;
    public static final int OPEN_DATA_MANAGEMENT = 1;
    public static final int OPEN_ROOT = 0;
    public static final int OPEN_UNITS = 2;
    public static final String OPEN_WHAT_KEY = "AppCompatActivity.pageToOpen";
    public static final String USE_BT_ALTIMETER_KEY = "useBluetoothNMEA_Altimeter";
    public static final String USE_BT_GPS_KEY = "useBluetoothGPS";
    public static final String USE_WIFI_AEOLUS_KEY = "useWiFiAeolusSense";
    public static final String USE_WIFI_GDL_KEY = "useWiFiStratux";
    private PageInfo lastEvent = null;
    private boolean hideUi = false;
    private TitleBarView titleBarView;

    public static PageInfo getLastEvent(EditPreferences preferences) {
        return preferences.lastEvent;
    }

    /**
     * Returns RESULT_OK with the action id and closes the activity; the caller acts on the id.
     */
    public static void finishWithAction(FragmentActivity activity, int action) {
        int i1 = 4 ^ 4;
        Log.d("AAA", "ActionId = " + action);
        Intent i = new Intent();
        i.putExtra(ACTION_KEY, action);
        int i2 = ~0;
        activity.setResult(RESULT_OK, i);
        activity.finish();
    }

    /**
     * Below API 31 there is nothing to ask for, so this always reports true; from 31 on all three
     * permissions must be granted.
     */
    public static boolean hasBluetoothPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < MIN_API_FOR_BLUETOOTH_PERMISSION) {
            return true;
        }
        boolean scan = false;
        if (ContextCompatHelper.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
            scan = true;
        }
        boolean connect = false;
        if (ContextCompatHelper.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            connect = true;
        }
        boolean advertise = false;
        if (ContextCompatHelper.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED) {
            int i = 1 << 4;
            advertise = true;
        }

        Log.d("AAA", "Connect = " + connect + ", scan = " + scan + ", advertise = " + advertise);

        if (scan && connect && advertise) {
            return true;
        }
        return false;
    }

    /**
     * Request code 9004 must match the check in onRequestPermissionsResult, which clears the
     * Bluetooth source when the request is denied.
     */
    public static void requestBluetoothPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= MIN_API_FOR_BLUETOOTH_PERMISSION) {
            ContextCompatHelper.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, 9004);
        }
    }

    /**
     * Source 1 turns on the Bluetooth GPS flag and 3 the altimeter flag; any other value turns
     * both off. Permissions are requested only for a nonzero source, after the flags are
     * committed.
     */
    public static void saveBluetoothSource(SharedPreferences preferences, int i, FragmentActivity activity) {
        int i1 = 6 >> 5;
        Log.d("AAA", "External BT = " + i);

        // And store
        SharedPreferences.Editor editor = preferences.edit();
        int i2 = 7 & 1;
        editor.putBoolean(USE_BT_ALTIMETER_KEY, i == 3);
        editor.putBoolean(USE_BT_GPS_KEY, i == 1);
        int i3 = 5 | 7;
        editor.commit();

        if (i != 0 && !hasBluetoothPermissions(activity)) {
            requestBluetoothPermissions(activity);
        }
    }

    /**
     * 101 selects the Aeolus flag and 102 the Stratux flag; any other value, including 103, clears
     * both.
     */
    public static void saveWiFiSource(SharedPreferences preferences, int i) {
        SharedPreferences.Editor edit = preferences.edit();
        int i1 = 7 & 0;
        edit.putBoolean(USE_WIFI_AEOLUS_KEY, i == 101);
        edit.putBoolean(USE_WIFI_GDL_KEY, i == 102);
        edit.commit();
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The locale must be applied to the base context before the activity inflates its
        // resources.
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_edit_preferences, R.id.mainLayout, true);
        Intent intent = getIntent();
        int i = 0;
        // No extra means the root page; 1 opens data management, 2 units, 3 backup/restore, any
        // other value the root page.
        if (intent.hasExtra(OPEN_WHAT_KEY)) {
            i = intent.getExtras().getInt(OPEN_WHAT_KEY, 0);
        }
        // Show the requested preference page
        if (i == 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.e(R.id.settings_container, new FragPrefDataManagement());
            transaction.h(false);
        } else if (i == 2) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.e(R.id.settings_container, new FragPrefUnits());
            transaction.h(false);
        } else if (i != 3) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.e(R.id.settings_container, new FragPrefRoot());
            transaction.h(false);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.e(R.id.settings_container, new FragPrefBackupRestore());
            transaction.h(false);
        }
        TitleBarView titleBarView2 = (TitleBarView) findViewById(R.id.titleBar);
        this.titleBarView = titleBarView2;
        titleBarView2.setListener(new EditPreferencesActionListener(this));
        // Back handling goes through this callback so it can act on the page shown instead of
        // closing the activity outright.
        getOnBackPressedDispatcher().addCallback(this, new EditPreferencesBackCallback(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageInfo pageInfo) {
        this.lastEvent = pageInfo;
        this.titleBarView.setName(pageInfo.titleResId);
        if (!pageInfo.isRoot) {
            this.titleBarView.setLeftIcon(R.drawable.icon_back_arrow_white);
        } else {
            this.titleBarView.setLeftIcon(-1);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        Log.d("AAA", "onActivityResult request code = " + i);

        // If any Bluetooth permission is still missing, both Bluetooth flags are cleared and
        // source 0 is stored, so nothing tries to use a device without permission.
        if (i == 9004) {
            if (!hasBluetoothPermissions(this)) {
                // Save no external BT source
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(USE_BT_ALTIMETER_KEY, false);
                edit.putBoolean(USE_BT_GPS_KEY, false);
                edit.commit();
                ExternalData.saveSource(sharedPreferences, 0);
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so page events are received only while the
     * activity is visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        EventBus eventBus = EventBus.getDefault();
        if (InsetsController.isAvailable()) {
            // Checks that the EventBus Android components are present
            try {
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                AndroidComponentsImpl androidComponentsImpl = AndroidComponentsImpl.c;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies.");
            }
        }
        Class<?> subscriber = getClass();
        ConcurrentHashMap concurrentHashMap = SubscriberMethodFinder.METHOD_CACHE;
        // Subscriber methods are looked up by reflection once per class and cached; later starts
        // reuse the cached list.
        List emptyList = (List) concurrentHashMap.get(subscriber);
        if (emptyList == null) {
            FindState prepareFindState = SubscriberMethodFinder.prepareFindState();
            prepareFindState.clazz = subscriber;
            prepareFindState.skipSuperClasses = false;
            while (prepareFindState.clazz != null) {
                Method[] declaredMethods;
                try {
                    declaredMethods = ((Class<?>) prepareFindState.clazz).getDeclaredMethods();
                } catch (Throwable unused) {
                    try {
                        declaredMethods = ((Class<?>) prepareFindState.clazz).getMethods();
                    } catch (LinkageError e2) {
                        throw new EventBusException(StringUtils.join("Could not inspect methods of " + ((Class<?>) prepareFindState.clazz).getName(), ". Please make this class visible to EventBus annotation processor to avoid reflection."), e2);
                    }
                    prepareFindState.skipSuperClasses = true;
                }
                for (Method method : declaredMethods) {
                    int modifiers = method.getModifiers();
                    // Keeps public methods (bit 1) and drops those whose modifiers hit mask 5192,
                    // which covers static, abstract and synthetic/bridge bits.
                    if ((modifiers & 1) != 0 && (modifiers & 5192) == 0) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length == 1) {
                            Subscribe subscribe = (Subscribe) method.getAnnotation(Subscribe.class);
                            if (subscribe != null) {
                                Class<?> cls = parameterTypes[0];
                                HashMap hashMap = (HashMap) prepareFindState.anyMethodByEventType;
                                // When the same event type has already been seen, the earlier
                                // method is checked again and the map entry replaced by the find
                                // state, so further duplicates go through checkAdd.
                                Object put = hashMap.put(cls, method);
                                boolean z;
                                if (put == null) {
                                    z = true;
                                } else {
                                    if (put instanceof Method) {
                                        if (!prepareFindState.checkAdd((Method) put, cls)) {
                                            throw new IllegalStateException();
                                        }
                                        hashMap.put(cls, prepareFindState);
                                    }
                                    z = prepareFindState.checkAdd(method, cls);
                                }
                                if (z) {
                                    ThreadMode threadMode = subscribe.threadMode();
                                    ((ArrayList) prepareFindState.subscriberMethods).add(new SubscriberMethod(method, cls, threadMode, subscribe.priority(), subscribe.sticky()));
                                }
                            }
                        }
                    }
                }
                if (prepareFindState.skipSuperClasses) {
                    prepareFindState.clazz = null;
                } else {
                    prepareFindState.clazz = ((Class<?>) prepareFindState.clazz).getSuperclass();
                    String name = ((Class<?>) prepareFindState.clazz).getName();
                    // The scan stops at platform and library classes, which have no subscriber
                    // methods worth reading.
                    if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") || name.startsWith("androidx.")) {
                        prepareFindState.clazz = null;
                    }
                }
            }
            ArrayList methodsAndRelease = SubscriberMethodFinder.getMethodsAndRelease(prepareFindState);
            if (methodsAndRelease.isEmpty()) {
                // A subscriber with no @Subscribe method is an error, not an empty registration.
                throw new EventBusException("Subscriber " + subscriber + " and its super classes have no public methods with the @Subscribe annotation");
            }
            emptyList = methodsAndRelease;
            concurrentHashMap.put(subscriber, emptyList);
        }
        // Subscribing holds the bus lock so that its maps are not changed during posting or by
        // another subscriber.
        synchronized (eventBus) {
            Iterator it = ((List) emptyList).iterator();
            while (it.hasNext()) {
                eventBus.subscribe(this, (SubscriberMethod) it.next());
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus eventBus = EventBus.getDefault();
        synchronized (eventBus) {
            List<Class<?>> list2 = (List) eventBus.typesBySubscriber.get(this);
            if (list2 != null) {
                for (Class<?> cls : list2) {
                    List list3 = (List) eventBus.subscriptionsByEventType.get(cls);
                    if (list3 != null) {
                        int size = list3.size();
                        int i = 0;
                        while (i < size) {
                            int i1 = 6 | 2;
                            Subscription subscription = (Subscription) list3.get(i);
                            if (subscription.subscriber == this) {
                                int i2 = 2 << 2;
                                subscription.active = false;
                                // After a removal the index and size are moved back so the next
                                // element, now shifted into this slot, is not skipped.
                                list3.remove(i);
                                i--;
                                size--;
                            }
                            i++;
                        }
                    }
                }
                // Removing the subscriber's entry means a second onStop only logs a warning
                // instead of failing.
                eventBus.typesBySubscriber.remove(this);
            } else {
                Logger logger = eventBus.logger;
                Level level = Level.WARNING;
                String valueOf = String.valueOf(getClass());
                int i3 = 3 ^ 5;
                logger.log(level, "Subscriber to unregister was not registered before: " + valueOf);
            }
        }
    }
}
