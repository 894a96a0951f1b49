/*
 * Runs the rewards screens against a CloudServer holding one account with unit 4242 and one
 * server-defined sign-up field. Setup logs in, fetches boxes and waits until the unit has a
 * current user. Each test then drives a screen with the type and click helpers and checks what
 * reached the cloud: sign-up fields, enrolment, the bill upload request or the unit's zip code.
 * The chooser test checks only result intents. The environment test points the app at a second
 * server through EnvironmentSwitcher, fetches from it, then switches back to production. Gallery
 * serves the file behind the bill URI that the sign-up picker result points at.
 */
package com.renlario.juicebox.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.network.ApiEndpoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Rewards sign-up, zip code, the list chooser and the environment switcher, against the cloud stand-in. */
public class RewardsJobsTest extends CoreTestBase {

    /**
     * A new server is started for each test and stopped after it.
     */
    private CloudServer cloud;
    /**
     * The unit every screen here is opened for, taken from the fetched list.
     */
    private Charger box;

    @Before
    public void linkAccountWithOneUnit() throws Exception {
        cloud = CloudServer.start(0);
        // The unit is already owned by acct-1, so logging in gives an account with this one unit.
        cloud.addUnit("acct-1", "4242", "Garage");
        // A field the server asks the sign-up form to collect; it is checked later under its key
        // utility_account.
        cloud.addSignupField("utility_account", "Utility account number");
        logIn(cloud, "acct-1");
        // The fetch result is kept only to label the assertion, so a failed fetch shows why the
        // unit is missing.
        Object fetched = fetchBoxes();
        box = JuiceBoxApp.getBoxes().getBoxById("4242");
        assertNotNull(String.valueOf(fetched), box);
        // The screens below need the unit's current user, which arrives after the fetch, so setup
        // waits for it.
        waitFor(() -> box.getCurrentUser() != null);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void signUpRefusesABadEmailThenSendsTheFormAndTheBillToTheCloud() throws Exception {
        Activity activity = Robolectric.buildActivity(RewardsSignUpActivity.class,
                new Intent().putExtra("box.id", "4242")).setup().get();
        // The inputs live in a step fragment, so they are polled for rather than expected right
        // after setup.
        waitFor(() -> activity.findViewById(R.id.first_name_input) != null);
        type(activity, R.id.first_name_input, "Ada");
        type(activity, R.id.last_name_input, "Lovelace");
        // With no at sign, this email is rejected on the first Next.
        type(activity, R.id.email_input, "ada-at-example");
        type(activity, R.id.phone_input, "4155550100");
        type(activity, R.id.address_input, "1 Main St");
        type(activity, R.id.city_input, "San Jose");
        type(activity, R.id.postcode_input, "95112");

        click(activity, R.id.next_btn);
        assertEquals(text(R.string.rewards_invalid_email), ShadowToast.getTextOfLatestToast());
        // The sign-up button belongs to step two, so its absence shows the screen stayed on step
        // one.
        assertNull("still on step 1", activity.findViewById(R.id.signup_btn));

        type(activity, R.id.email_input, "ada@example.com");
        click(activity, R.id.next_btn);
        waitFor(() -> activity.findViewById(R.id.signup_btn) != null);
        // No state was typed, so step two carries the default state from resources.
        assertEquals(text(R.string.rewards_default_state), ((RewardsSignUpActivity) activity).getSignUpInfo().getState());

        // the extra field the server defines, then a bill picked from the gallery
        type(activity, R.id.field_input, "UA-77");
        ((android.widget.CheckBox) activity.findViewById(R.id.terms)).setChecked(true);
        // Points at the Gallery provider below. The MIME mapping and provider registration make
        // the URI resolvable and typed as image/jpeg.
        Uri bill = Uri.parse("content://" + Gallery.AUTHORITY + "/bill.jpg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        SignUpStep2Fragment step2 = (SignUpStep2Fragment) activity.getFragmentManager().findFragmentById(R.id.step_container);
        // Delivers the picker's result directly to the step-two fragment with request code 2 and
        // RESULT_OK.
        step2.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(bill));
        // The picked file is taken in after the result, so the test waits until exactly one file
        // is selected.
        waitFor(() -> step2.getSelectedFiles().size() == 1);

        click(activity, R.id.signup_btn);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CloudServer.Account account = cloud.account("acct-1");
        assertEquals("ada@example.com", account.signup.get("email").getAsString());
        assertEquals("95112", account.signup.get("post_code").getAsString());
        assertEquals("UA-77", account.signup.get("utility_account").getAsString());
        assertTrue(cloud.unit("4242").enrolled);
        // A get_utilitybill_url command in the log shows the bill upload was requested.
        assertTrue(cloud.log.contains("get_utilitybill_url"));
    }

    @Test
    public void zipCodeIsSavedOnTheUnit() throws Exception {
        Activity activity = Robolectric.buildActivity(SetZipCodeActivity.class,
                new Intent().putExtra("box.id", "4242")).setup().get();
        click(activity, R.id.next_btn);
        // An empty zip is refused with a toast before any request is sent.
        assertEquals(text(R.string.rewards_blank_alert), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.zip_code_input, "94105");
        click(activity, R.id.next_btn);
        waitFor(activity::isFinishing);
        // The zip ends up in the cloud unit's info under the key zip.
        assertEquals("94105", cloud.unit("4242").info.get("zip").getAsString());
    }

    @Test
    public void chooserReturnsTheStateOrTheCountryWithItsCode() {
        // Without the country flag the chooser lists the states from resources, one row per entry.
        ChooserActivity states = Robolectric.buildActivity(ChooserActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList(states.getResources().getStringArray(R.array.statesList)).size(),
                states.getListView().getAdapter().getCount());
        shadowOf(states.getListView()).performItemClick(1);
        // Position 1 is the second state, Alaska. A state pick carries no country code, so that
        // result is null.
        assertEquals("Alaska", ChooserActivity.getResultValue(shadowOf(states).getResultIntent()));
        assertNull(ChooserActivity.getCountryCodeResult(shadowOf(states).getResultIntent()));

        ChooserActivity countries = Robolectric.buildActivity(ChooserActivity.class,
                new Intent().putExtra("is_country_selector", true)).setup().get();
        ListView list = countries.getListView();
        // Germany's row is found by scanning, so the test does not depend on list order.
        int germany = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Germany".equals(list.getAdapter().getItem(i))) germany = i;
        }
        shadowOf(list).performItemClick(germany);
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // A country pick returns RESULT_OK and its code, here DE.
        assertEquals("DE", ChooserActivity.getCountryCodeResult(shadowOf(countries).getResultIntent()));
    }

    @Test
    public void aChosenEnvironmentIsTheServerTheAppThenTalksTo() throws Exception {
        // A second server holding another unit for the same account; finding that unit later shows
        // requests moved to it.
        CloudServer other = CloudServer.start(0);
        try {
            other.addUnit("acct-1", "5151", "Cabin");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // An array so the lambdas can count refresh calls.
            final int[] refreshed = {0};
            EnvironmentSwitcher.showEnvironmentPicker(activity, () -> {
                refreshed[0]++;
                // what JuiceBoxApp.reload does for the app's refreshers, less the restart
                app().initManager();
            });
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText api = dialog.findViewById(R.id.api_link_field);
            // The dialog opens showing the current API base, which is the first server's URL.
            assertEquals(cloud.baseUrl(), api.getText().toString());
            // The trailing slash is stripped before entry. The saved value is later compared with
            // the slashed URL, so the switcher adds the slash back.
            api.setText(other.baseUrl().replaceAll("/$", ""));
            ((EditText) dialog.findViewById(R.id.rewards_link_field)).setText("http://rewards.test");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the OK button posted to the main looper before the checks.
            ShadowLooper.idleMainLooper();

            assertEquals(1, refreshed[0]);
            assertEquals(other.baseUrl(), app().getSettings().getTestServerValue());
            assertEquals("http://rewards.test/RewardProgram/", RewardsLinks.getRewardProgramUrl());
            final List<Object> fetched = new ArrayList<>();
            // A fresh fetch through the reinitialised manager must find unit 5151, which only the
            // second server has.
            JuiceBoxApp.getBoxes().fetchBoxes(new BoxManager.FetchListener() {
                public void onError(String errorMessage) { fetched.add(errorMessage); }
                public void onBoxesFetched(List<Charger> boxes) { fetched.add(boxes); }
            });
            waitFor(() -> !fetched.isEmpty());
            assertNotNull(JuiceBoxApp.getBoxes().getBoxById("5151"));

            // production clears both overrides
            EnvironmentSwitcher.showEnvironmentPicker(activity, () -> refreshed[0]++);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.use_prod_button).performClick();
            assertFalse(app().getSettings().isTestServerEnabled());
            assertEquals(ApiEndpoint.getDefaultUrl(), ApiEndpoint.baseUrl());
            assertEquals("https://home.example/", RewardsLinks.getRewardsUrl());
            assertEquals(2, refreshed[0]);
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    /** The picker's side: a gallery that hands out one small JPEG. */
    public static class Gallery extends ContentProvider {
        /**
         * Must match both the authority in the bill URI and the one the provider is registered
         * under.
         */
        static final String AUTHORITY = "com.example.gallery";

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Each open writes a new temp file with a few fixed bytes and returns it read-only. An I/O
         * failure becomes the FileNotFoundException the signature allows.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("gallery", ".jpg");
                Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }
        /**
         * Queries and writes are not supported; they return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so the work it posted, such as toasts and step
     * changes, has run before the caller checks.
     */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

}
