/*
 * Checks the launch screen under Robolectric. With AppServer up, it hands over to SoltavoView and
 * finishes. With the server down, it shows a refresh button that retries the check. Its font views
 * use FontTon's typefaces.
 */
package com.soltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soltavo.Tools.FontButton;
import com.soltavo.Tools.FontTextView;
import com.soltavo.Tools.FontTon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;
import standin.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void siteUpOpensMainScreen() throws Exception {
        AppServer.start();
        Activity splash = AppStart.launch();

        // next waits for the activity the splash starts and opens it.
        assertTrue(AppStart.next(splash) instanceof SoltavoView);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void siteDownShowsRefreshAndRefreshRetries() throws Exception {
        // Stopping the server makes the launch check fail.
        AppServer.stop();
        try {
            Activity splash = AppStart.launch();
            View refresh = splash.findViewById(R.id.refresh);
            // Polled, because the check's outcome arrives after launch returns.
            assertTrue(AppStart.waitFor(() -> refresh.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, splash.findViewById(R.id.spinner).getVisibility());

            AppServer.start();
            // The click must retry the check, now against the running server.
            refresh.performClick();
            assertTrue(AppStart.next(splash) instanceof SoltavoView);
        } finally {
            // The server is static, so it is started again, even when the test fails, for the
            // tests that follow.
            AppServer.start();
        }
    }

    @Test
    public void fontViewsTakeTheAppFonts() throws Exception {
        AppServer.start();
        ViewGroup root = (ViewGroup) AppStart.launch().findViewById(android.R.id.content);
        // The first label inside the layout's first child, expected to carry the bold face.
        FontTextView title = (FontTextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        FontTextView refreshLabel = (FontTextView) ((ViewGroup) root.findViewById(R.id.refresh)).getChildAt(0);

        assertNotNull(FontTon.face);
        // Regular and bold must be distinct typeface objects.
        assertNotSame(FontTon.face, FontTon.faceBold);
        assertEquals(FontTon.faceBold, title.getTypeface());
        assertEquals(FontTon.face, refreshLabel.getTypeface());
        // A FontButton built in code also gets the regular face.
        assertEquals(FontTon.face, new FontButton(root.getContext()).getTypeface());
    }
}
