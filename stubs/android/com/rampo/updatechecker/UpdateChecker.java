/*
 * Stand-in for com.rampo.updatechecker.UpdateChecker (the Play Store update checker), which no
 * registry here serves. The store it stands in for answers that no newer version exists, so
 * nothing is shown.
 */
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public static void start() {
        // no newer version: nothing to show
    }
}
