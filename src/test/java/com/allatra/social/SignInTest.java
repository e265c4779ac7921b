/*
 * Walks the sign-in flow of the Spades app's menu. Each test starts the app, accepts the EULA,
 * opens the sign-in dialog, picks a provider and checks the social bar. loginDialog clicks the
 * sign-in button, waits for the "log_in" fragment and returns one of its dialog's buttons.
 * assertSignedInAs waits until the social bar has replaced the sign-in bar, then checks the
 * greeting, the provider icon and the id prefix. Further tests sign out again or open the profile
 * to change the alias.
 */
package com.allatra.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatra.android.spades.SpadesActivity;
import com.allatra.gameengine.R;
import com.allatra.host.Drive;
import com.allatra.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * This field is set afresh before each test, because JUnit makes a new instance for every test
     * method.
     */
    SpadesActivity a;

    @Before
    public void startAndAcceptEula() {
        // Host.start binds the game service and launches the app from its launcher intent. The
        // latest dialog is then the EULA, and its positive button accepts it.
        a = Host.start().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    boolean shows(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    View loginDialog(int button) throws InterruptedException {
        a.findViewById(R.id.sign_in_button).performClick();
        // Drive.until idles the main looper between checks, which lets the fragment transaction
        // run before the dialog's views are read.
        Drive.until("the sign-in dialog", () -> a.getSupportFragmentManager().findFragmentByTag("log_in") != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("log_in")).getDialog().findViewById(button);
    }

    void assertSignedInAs(String name, int icon, String idPrefix) throws InterruptedException {
        // Waiting on both bars means the sign-in has finished on screen before the text, the icon
        // and the id are read.
        Drive.until("the social bar", () -> shows(R.id.social_bar) && !shows(R.id.sign_in_bar));
        assertEquals("Hello " + name, ((TextView) a.findViewById(R.id.name)).getText().toString());
        // The icon is compared by the resource id Robolectric records for the drawable, not by its
        // pixels.
        assertEquals(icon, shadowOf(((ImageView) a.findViewById(R.id.provider_icon)).getDrawable()).getCreatedFromResId());
        // The id itself is the failure message, so a wrong prefix shows the whole id.
        assertTrue(a.socialService.getId(), a.socialService.getId().startsWith(idPrefix));
    }

    @Test
    public void anonymously() throws Exception {
        loginDialog(R.id.sign_in_anon).performClick();
        assertSignedInAs("Anon", R.drawable.ic_contact_picture, "anonId/");
    }

    @Test
    public void withGoogle() throws Exception {
        loginDialog(R.id.google_sign_in_button).performClick();
        assertSignedInAs("Play G.", R.drawable.gplus_icon, "googleplay/");
    }

    @Test
    public void withFacebook() throws Exception {
        loginDialog(R.id.facebook_login_button).performClick();
        assertSignedInAs("Facebook", R.drawable.facebook_icon, "facebook/");
        a.findViewById(R.id.sign_out_button).performClick();
        assertTrue(shows(R.id.sign_in_bar) && !a.socialService.isAuthenticated());
    }

    @Test
    public void signOutBringsTheSignInBarBackAndForgetsTheAnonymousName() throws Exception {
        // A saved anonymous profile name takes the place of the default "Anon" in the greeting.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("anon_profilename", "Kim").commit();
        loginDialog(R.id.sign_in_anon).performClick();
        assertSignedInAs("Kim", R.drawable.ic_contact_picture, "anonId/");
        a.findViewById(R.id.sign_out_button).performClick();
        assertTrue(shows(R.id.sign_in_bar) && !shows(R.id.social_bar));
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(a).contains("anon_profilename"));
    }

    @Test
    public void tappingTheNameOpensTheProfileWhoseSavedAliasIsShown() throws Exception {
        loginDialog(R.id.sign_in_anon).performClick();
        assertSignedInAs("Anon", R.drawable.ic_contact_picture, "anonId/");
        a.findViewById(R.id.name).performClick();
        // The wait needs both the fragment and its view, because the alias field and the accept
        // button are reached through getView.
        Drive.until("the profile", () -> a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null
                && a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView() != null);
        View profile = a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        ((EditText) profile.findViewById(R.id.aliasText)).setText("Zed");
        profile.findViewById(R.id.acceptButton).performClick();
        // The greeting is read with no wait after the accept click, so it must already hold the
        // new alias.
        assertEquals("Hello Zed", ((TextView) a.findViewById(R.id.name)).getText().toString());
    }
}
