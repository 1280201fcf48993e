package com.elvanix.marutiaircouriers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Helpers of the register tests: reading a register's table and moving between its screens. */
public abstract class RegisterTest extends AppTest {

    /** Each row's cells without the spacer cells, joined with "|". */
    static List<String> rows(Activity screen, int tableId) {
        return cells((TableLayout) screen.findViewById(tableId)).stream()
                .map(r -> r.stream().filter(c -> !" ".equals(c)).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    /** Waits until no progress dialog is showing: the screen's fetches are done and drawn. */
    static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Clicks the button and starts, and waits for, the screen it opens. */
    static <A extends Activity> A open(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        A next = next(screen);
        settle();
        return next;
    }

    /** Clicks the filter's Show button and returns the screen it asks for, without starting that screen. */
    static Intent request(Activity filter, int buttonId) {
        filter.findViewById(buttonId).performClick();
        return waitFor(() -> shadowOf(filter).getNextStartedActivity());
    }

    /** Taps the table's link with this text and starts the screen it opens. */
    static <A extends Activity> A tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof TextView && v.hasOnClickListeners()).findFirst().orElseThrow().performClick();
        A next = next(screen);
        settle();
        return next;
    }

    /** Starts the screen as its caller does, with these extras (name, value, ...), after signing in as branch1. */
    <A extends Activity> A start(Class<A> screen, String... extras) {
        globalData().setRegCode("MAC001");
        Intent intent = new Intent(globalData(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
