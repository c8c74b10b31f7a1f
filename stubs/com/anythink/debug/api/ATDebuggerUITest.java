// Plain stand-in for the TopOn SDK class ATDebuggerUITest, written for this project's calls only (not the real SDK).
package com.anythink.debug.api;

import android.content.Context;

public final class ATDebuggerUITest {
    private static int openCount;

    private ATDebuggerUITest() {
    }

    /** Only records that the debugger was opened. */
    public static synchronized void showDebuggerUI(Context context) {
        openCount++;
    }

    public static synchronized int getOpenCount() {
        return openCount;
    }
}
