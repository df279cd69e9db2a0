package com.eltavel.nslm;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Launches the app on Robolectric, its host here: `mvn -q test -Dtest=Start`. */
public class Start extends AppTest {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        launch();
        System.out.println("WebView loaded: " + lastUrl());
    }
}
