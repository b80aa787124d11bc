/*
 * Drives the PushNotification service directly: each test creates it, hands it an intent through
 * onStartCommand, and reads its private fields and its worker thread's private methods by
 * reflection. The tests cover the notice posted and the activity it opens, the time windows and
 * day-long absence that gate notices, and the values saved at task removal for a restart that
 * brings no intent. Destroying the service ends the worker thread.
 */
package com.peldera.eightballking;

import static com.peldera.eightballking.LaunchTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The tick sleeps 20 real minutes, so its steps are reached through MessageThread's private members. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Only fields declared by the object's own class are found, not those of its superclasses.
     */
    private static Field field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object call(Thread thread, String name, Object... args) throws Exception {
        // The first declared method with that name is used whatever its parameters, so args must
        // fit its signature.
        for (Method method : thread.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(thread, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static ServiceController<PushNotification> start(Intent intent) {
        ServiceController<PushNotification> controller = Robolectric.buildService(PushNotification.class).create();
        // Called directly rather than through the controller, so a null intent can be passed as on
        // a restart by the system.
        controller.get().onStartCommand(intent, 0, 1);
        return controller;
    }

    private static Thread thread(ServiceController<PushNotification> controller) throws Exception {
        return (Thread) field(controller.get(), "messageThread").get(controller.get());
    }

    private static Intent stamina() {
        return new Intent(RuntimeEnvironment.getApplication(), PushNotification.class).putExtra(Debug.PhysicalKey, 7)
                .putExtra(Debug.TitleKey, "Title").putExtra(Debug.PhysicalStrengthIsFullKey, "Full")
                .putExtra(Debug.LeaveGameForLongTimeKey, "Day");
    }

    /** A default time zone that puts the clock half a minute into the given minute of the day. */
    private static void clockAt(int hour, int minute) {
        // floorMod keeps the gap between the wanted local time plus 30 s and the current UTC time
        // of day in 0 to DAY; with UTC at 10:00:00 and 12:01 wanted, the offset is 2 h 1 min 30 s
        // and local time reads 12:01:30.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis(), DAY);
        // Offsets over half a day turn negative, so 20 h becomes −4 h; the half minute leaves room
        // before the minute rolls over.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "clock"));
    }

    @Test
    public void fullStrengthNoticeOpensTheGame() throws Exception {
        ServiceController<PushNotification> controller = start(stamina());
        PushNotification service = controller.get();
        assertEquals(7, field(service, "mPhysicalStrength").get(service));
        assertEquals("Day", field(service, "mLeaveGameForLongTime").get(service));
        Thread thread = thread(controller);
        call(thread, "SendNotification", field(service, "mPhysicalStrengthIsFull").get(service));

        Notification notice = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals("Title", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());

        controller.destroy();
        // Destroying the service must end the worker thread within five seconds.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void noticesWaitForTheWindowsAndForADay() throws Exception {
        ServiceController<PushNotification> controller = start(stamina());
        Thread thread = thread(controller);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Only 12:01–13:59 and 18:01–19:59 count as inside; the whole hours at the window
            // edges and midnight count as outside.
            int[][] inside = {{12, 1}, {13, 59}, {18, 1}, {19, 59}};
            int[][] outside = {{11, 59}, {12, 0}, {14, 0}, {18, 0}, {20, 0}, {0, 0}};
            for (int[] time : inside) {
                clockAt(time[0], time[1]);
                assertTrue(time[0] + ":" + time[1], (Boolean) call(thread, "AtTime"));
            }
            for (int[] time : outside) {
                clockAt(time[0], time[1]);
                assertFalse(time[0] + ":" + time[1], (Boolean) call(thread, "AtTime"));
            }
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
        Field away = field(controller.get(), "mLeaveTimeInSeconds");
        // 86400 seconds is one day: one second short is still within the day, the full day is not.
        away.set(controller.get(), 86399);
        assertFalse((Boolean) call(thread, "OutOfTheDay"));
        away.set(controller.get(), 86400);
        assertTrue((Boolean) call(thread, "OutOfTheDay"));
        controller.destroy();
    }

    @Test
    public void restartRecoversWhatTheTaskRemovalSaved() throws Exception {
        // A null intent finds nothing saved yet and logs -1 and nulls, yet the worker thread still
        // runs.
        ServiceController<PushNotification> unsaved = start(null);
        assertTrue(log(Debug.TAG).contains("restart service. feich params : -1 , null , null , null"));
        assertTrue(thread(unsaved).isAlive());
        unsaved.destroy();

        ServiceController<PushNotification> removed = start(stamina());
        // Task removal keeps the intent's values, so the next start without an intent reads back
        // 7, the title, "Day" and "Full" in that order.
        removed.get().onTaskRemoved(null);
        removed.destroy();
        ServiceController<PushNotification> restarted = start(null);
        assertTrue(log(Debug.TAG).contains("restart service. feich params : 7 , Title , Day , Full"));
        assertTrue(thread(restarted).isAlive());
        restarted.destroy();
    }
}
