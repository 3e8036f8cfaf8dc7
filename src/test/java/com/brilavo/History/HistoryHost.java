/*
 * Helpers shared by the history and info screen tests. They create rows through direct backend
 * calls and copy a home-page response into the preferences that the stored-list screens read. They
 * also read or drive the list, the date fields and the search of an opened screen. A test usually
 * signs in, seeds data with call, opens a screen and passes it through shown before it reads rows
 * with row. search chains typing, the search tap and shown, because a search finishes the screen
 * and opens a new instance.
 */
package com.brilavo.History;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.AppHost;
import com.brilavo.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** What the history and info tests share: rows made through the stand-in, the lists' views, the date fields. */
public abstract class HistoryHost extends AppHost {

    /**
     * YESTERDAY is derived from TODAY, and both are fixed once, so the two are always exactly one
     * day apart.
     */
    protected static final LocalDate TODAY = LocalDate.now(), YESTERDAY = TODAY.minusDays(1);

    /** Calls a stand-in endpoint directly, as the app's other screens do, to make rows for the lists. */
    protected String call(String query) throws IOException {
        // Only spaces are escaped, so "e=12 34" is sent as "e=12%2034"; every other character goes
        // through unchanged.
        return get(backend.domain() + "API_TEER/" + query.replace(" ", "%20"));
    }

    /** Stores the NewHome answer under the keys Home.Dashboard_Filler writes (Home.java:312-313, 339-348, 372-373). */
    protected void storeHome() throws Exception {
        JSONObject home = new JSONObject(call("NewHome.php?a=1&b=demo1"));
        // Each serialized array has ",null" cut out, so ["a",null] is stored as ["a"]. The unseen
        // count, though, comes from the unfiltered Notifications length. commit writes
        // synchronously, so a screen opened next already sees these keys.
        app.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
                .putString("winnersjson", home.get("Winners").toString().replace(",null", ""))
                .putString("notifyjson", home.get("Notifications").toString().replace(",null", ""))
                .putString("UnseenNotificationCount", Integer.toString(home.getJSONArray("Notifications").length()))
                .putString("gamesjson", home.get("Games").toString().replace(",null", ""))
                .commit();
    }

    /** Waits until the list has been drawn: the loading text hidden by a row, or showing the empty message. */
    protected <T extends Activity> T shown(T screen) {
        TextView loading = screen.findViewById(R.id.loading);
        // Passes once the loading text is hidden, as when rows replace it. It also passes once
        // that text no longer starts with "Loading", as with an empty-result message.
        assertTrue("list never loaded", await(() -> loading.getVisibility() != View.VISIBLE
                || !loading.getText().toString().startsWith("Loading")));
        return screen;
    }

    protected static ViewGroup list(Activity screen) {
        return screen.findViewById(R.id.ntcontainer);
    }

    /** The visible texts of row i of the list, one per line. */
    protected static String row(Activity screen, int i) {
        return texts(list(screen).getChildAt(i));
    }

    /** The app's date form (MainActivity.indate). */
    protected static String dmy(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Sets a date field through its date picker, as a user does. */
    protected static void pick(Activity screen, int field, LocalDate d) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so a LocalDate month of 3 is passed as 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fills the range (typed, as the picker would leave it), taps search and returns the screen it reopens. */
    protected <T extends Activity> T search(T screen, LocalDate from, LocalDate to) {
        type(screen, R.id.from, dmy(from));
        type(screen, R.id.to, dmy(to));
        screen.findViewById(R.id.search).performClick();
        // The search tap finishes this screen and starts a new one of the same class, so next
        // waits for this runtime class.
        @SuppressWarnings("unchecked") Class<T> cls = (Class<T>) screen.getClass();
        return shown(next(cls));
    }
}
