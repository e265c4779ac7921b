package com.allatra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.allatra.android.spades.SpadesActivity;
import com.allatra.android.spades.SpadesGameService;
import com.allatra.android.spades.SpadesTableView;
import com.allatra.spades_ads.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part that Android does and Robolectric leaves to the run: it creates and binds the game
 * service, starts the app from the launcher intent, and gives the table a surface and window focus.
 */
public class Host {
    public static SpadesGameService service;

    public static ActivityController<SpadesActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        if (service == null) {
            service = Robolectric.buildService(SpadesGameService.class).create().get();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpadesGameService.class),
                service.onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SpadesActivity> c = Robolectric.buildActivity(SpadesActivity.class, launch).setup();
        giveSurface(c.get());
        ShadowLooper.idleMainLooper();
        return c;
    }

    public static void giveSurface(SpadesActivity a) {
        SpadesTableView table = a.findViewById(R.id.cardTable);
        SurfaceHolder holder = table.getHolder();
        int w = a.getWindow().getDecorView().getWidth(), h = a.getWindow().getDecorView().getHeight();
        table.surfaceCreated(holder);
        table.surfaceChanged(holder, 0, w > 0 ? w : 480, h > 0 ? h : 800);
        table.onWindowFocusChanged(true);
    }

    /** Draws the table's renderer into a bitmap, since the decor view does not hold the surface's pixels. */
    public static Bitmap tablePixels(SpadesActivity a) {
        SpadesTableView table = a.findViewById(R.id.cardTable);
        Bitmap b = Bitmap.createBitmap(Math.max(table.getWidth(), 1), Math.max(table.getHeight(), 1), Bitmap.Config.ARGB_8888);
        table.spriteRenderer.drawFrame(new Canvas(b), System.currentTimeMillis());
        return b;
    }
}
