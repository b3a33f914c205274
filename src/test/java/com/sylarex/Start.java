package com.sylarex;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start of the app under Robolectric, its host here (see README): opens the launcher through
 * the package manager's launch intent, runs the update check that it starts against the
 * replacement server, and prints what the screen shows. Not part of the test run.
 */
public class Start extends AppTestCase {

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        CloseGuard.setEnabled(false);
        MainActivity main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Robolectric.buildService(CheckUpdatesService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
        System.out.println("Update check asked the content server for " + server.requests);
        System.out.println("The screen shows:");
        print(main.getWindow().getDecorView());
    }
}
