/*
 * Prints screens instead of asserting. start resets the stub server, sets up LoginActivity and
 * dumps its visible text. Only when the phone property is set does it fill both fields, click sign
 * in, and wait until the activity finishes or a toast appears. If no activity was started, it
 * prints the login screen again with the toast. Otherwise it sets up MainActivity from the started
 * intent, waits for its calls to be answered, and prints that screen.
 */
package com.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tjhd.LoginActivity;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would (README): the server stand-in, then the launcher activity under
 * Robolectric pointed at it, and prints what the screen shows. With -Dphone and -Dpassword it
 * signs in and prints the next screen too. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print("LoginActivity", login);
        String phone = System.getProperty("phone");
        if (phone == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.activity_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(System.getProperty("password"));
        login.findViewById(R.id.activity_login_button).performClick();
        TestSupport.idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // peek leaves the intent in place for the getNextStartedActivity call below.
        if (Shadows.shadowOf(login).peekNextStartedActivity() == null) {
            print("LoginActivity", login);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity next = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        TestSupport.idleUntilAnswered();
        print(next.getClass().getSimpleName(), next);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " ====");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // GONE or INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; with neither, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                // Newlines become spaces so each view stays on one output line.
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
