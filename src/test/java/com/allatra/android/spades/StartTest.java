package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.allatra.host.Host;
import com.allatra.spades_ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsEulaAndAcceptLeadsToTheMenu() {
        ActivityController<SpadesActivity> c = Host.start();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SpadesActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.local).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainView).getVisibility());
    }
}
