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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part that Android does and Robolectric leaves to the run: it creates and binds the game
 * service, starts the app from the launcher intent, and gives the table a surface and window focus.
 */
public class Host {
    static {
        // SAXParserFactory.newInstance reads this system property, so every parser the app asks
        // for in this JVM comes from the namespace-aware factory below.
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSAXParserFactory.class.getName());
    }

    /**
     * Android's SAX parser gives each element its local name, which the app's SVG loader reads; the JVM's
     * parser gives it only when namespace aware.
     */
    public static class NamespaceAwareSAXParserFactory extends SAXParserFactory {
        /**
         * newDefaultInstance ignores the system property; newInstance here would build this class
         * again, and each constructor would recurse.
         */
        final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        /**
         * setNamespaceAware and setValidating are not overridden: they set this wrapper's own
         * fields, so the delegate stays namespace aware whatever a caller asks.
         */
        public NamespaceAwareSAXParserFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }

    public static SpadesGameService service;
    static ActivityController<SpadesActivity> current;
    static Application serviceApp;

    public static ActivityController<SpadesActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // one service while the app lives and the service has not stopped itself, as Android keeps it
        if (serviceApp != app || shadowOf(service).isStoppedBySelf()) {
            service = Robolectric.buildService(SpadesGameService.class).create().get();
            serviceApp = app;
        }
        // Robolectric answers bindService for this component with this binder; binding is set
        // before the activity is built, so its bind finds the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpadesGameService.class),
                service.onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SpadesActivity> c = Robolectric.buildActivity(SpadesActivity.class, launch).setup();
        current = c;
        // The surface is given after setup, and idling then runs the work the start posted.
        giveSurface(c.get());
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The user leaves the app: its activity is paused, its window hides and takes the table's surface, then it is stopped and destroyed. */
    public static void leave() {
        // Order as on Android: pause, the window takes the surface, then stop and destroy.
        current.pause();
        SpadesTableView left = current.get().findViewById(R.id.cardTable);
        left.surfaceDestroyed(left.getHolder());
        current.stop().destroy();
        // The service is destroyed only when it stopped itself; otherwise it is kept for the next
        // start, matching start's check.
        if (shadowOf(service).isStoppedBySelf()) {
            service.onDestroy();
        }
    }

    /** The table on screen, whose surface the host shows. */
    static SpadesTableView table;
    static Bitmap surface;

    public static void giveSurface(SpadesActivity a) {
        table = a.findViewById(R.id.cardTable);
        SurfaceHolder holder = table.getHolder();
        // The decor view may not be laid out yet; a zero size falls back to 480x800.
        int w = a.getWindow().getDecorView().getWidth(), h = a.getWindow().getDecorView().getHeight();
        table.surfaceCreated(holder);
        table.surfaceChanged(holder, 0, w > 0 ? w : 480, h > 0 ? h : 800);
        table.onWindowFocusChanged(true);
    }

    /**
     * Shows a frame of the table: draws its renderer into a bitmap, as the surface would, since
     * Robolectric's surface gives no canvas to draw on and the decor view does not hold its pixels.
     */
    public static Bitmap frame() {
        // Returns null until the table has a renderer and a nonzero width.
        if (table == null || table.spriteRenderer == null || table.getWidth() == 0) {
            return null;
        }
        // The bitmap is reused while the table's size is unchanged.
        if (surface == null || surface.getWidth() != table.getWidth() || surface.getHeight() != table.getHeight()) {
            surface = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Holds the renderer's lock, so the frame is not drawn while others holding that lock
        // change it.
        synchronized (table.spriteRenderer) {
            table.spriteRenderer.drawFrame(new Canvas(surface), 16);
        }
        return surface;
    }

    /** What shows: the table's surface, the activity's views over it, and an open dialog on top. */
    public static void screenshot(SpadesActivity a, String file) throws java.io.IOException {
        android.view.View content = a.findViewById(android.R.id.content);
        // The content view must have been laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(android.graphics.Color.BLACK);
        Bitmap table = frame();
        if (table != null) {
            canvas.drawBitmap(table, 0, 0, null);
        }
        // The activity's views are drawn over the table's frame.
        content.draw(canvas);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            android.view.View d = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog's window is centred on the shot.
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless; the quality value has no effect on it.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
