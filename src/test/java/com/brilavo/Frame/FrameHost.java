/*
 * Adds helpers to AppHost for tests that need Home and the app frame. home() opens a focused Home
 * and waits for its game list. started() drains Robolectric's started-activity record into a queue
 * and hands intents back oldest first, one per call, skipping permission requests. settle(),
 * frame() and pullDown() move app time, drawing and touch forward where Robolectric does not do it
 * itself. count() walks a view tree to check that an id is unique.
 */
package com.brilavo.Frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brilavo.AppHost;
import com.brilavo.Home;
import com.brilavo.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Helpers for the Home and frame tests: other users' logins, a focused Home, and the system's drawing Robolectric skips. */
public abstract class FrameHost extends AppHost {

    /**
     * Holds intents already taken from Robolectric but not yet returned, so one drain can serve
     * several later calls in start order.
     */
    private final Deque<Intent> started = new ArrayDeque<>();

    /** Opens Home as the front, focused window and waits for its games. */
    protected Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().windowFocusChanged(true).get();
        // A filled games container shows that Home's dashboard has answered; the await result is
        // not checked, so Home is returned whether or not games arrived.
        await(() -> ((ViewGroup) home.findViewById(R.id.ntcontainer)).getChildCount() > 0);
        return home;
    }

    /** The app's started activities in the order started (Robolectric hands out the latest first), without the system's permission requests. */
    protected Intent started() {
        List<Intent> latest = new ArrayList<>();
        // Inserting each intent at the front reverses Robolectric's latest-first order: if A then
        // B were started, B comes out first and is stored at index 1, giving A, B.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            latest.add(0, i);
        }
        for (Intent i : latest) {
            // Permission requests are dropped so that tests see only the app's own screens.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                started.add(i);
            }
        }
        // poll returns null when nothing is queued, which tests use to assert that a tap started
        // nothing.
        return started.poll();
    }

    /** Lets one second of app time pass, with short real waits for the app's background work (Volley, Glide). */
    protected void settle() {
        // The end is taken from the app clock rather than the wall clock, so the wait lasts one
        // second of app time however long the real waits take.
        long end = SystemClock.uptimeMillis() + 1000;
        await(() -> SystemClock.uptimeMillis() >= end);
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Draws the window once at the current time, as the system does each frame (drawer and view animations advance only when drawn). */
    protected static void frame(View window) {
        // Views take their animation time from AttachInfo's drawing time; setting it to now makes
        // this draw advance animations to the current app time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // The bitmap is only a target for the draw; its side effects are what matter, and a window
        // of zero width or height would make createBitmap throw.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger pulls the list down; the spinner's settle animation then ends (the view hook Robolectric's animation runner does not call). */
    protected void pullDown(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the top, moves in 30 px steps from y 30 to 450, with event
        // times t+30 to t+450, and lifts at t+500, a pull long enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 450; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 450, 0));
        // 300 ms of app time lets the release animation run before its end hook is called by hand.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Calling onAnimationEnd on the spinner view stored in the mCircleView field stands in for
        // the hook that never fires here, so the refresh the pull began is reported.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
    }

    /** How many views under root carry the id. */
    protected static int count(View root, int id) {
        // The root counts itself, and the recursion visits every descendant, so an id repeated in
        // nested or included layouts is counted each time.
        int n = root.getId() == id ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += count(((ViewGroup) root).getChildAt(i), id);
            }
        }
        return n;
    }
}
