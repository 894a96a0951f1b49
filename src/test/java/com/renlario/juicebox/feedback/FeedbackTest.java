/*
 * Drives the feedback screen end to end: it opens from the dashboard's side menu, fills in the
 * form, attaches a gallery image and sends to a local support server, whose received requests are
 * then checked. The JVM's http.proxyPort routes the app's plain HTTP to that server for each test
 * and is reset afterwards. The helpers open an activity and let posted work run, fill fields, and
 * fire the send menu action straight at the form fragment. A second test checks that a form
 * without a description is refused locally.
 */
package com.renlario.juicebox.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renlario.juicebox.PagesTestBase;
import com.renlario.juicebox.R;
import com.renlario.juicebox.unit_details.UnitDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.support.SupportServer;

/** Feedback from the dashboard's side menu to the support stand-in, reached through the JVM's proxy setting. */
public class FeedbackTest extends PagesTestBase {
    /**
     * Started fresh for each test; its requests list is what the assertions read.
     */
    SupportServer support;

    @Before
    public void startSupport() throws Exception {
        // Port 0 lets the server take any free port, which the proxy setting then uses.
        support = SupportServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(support.port()));
    }

    @After
    public void stopSupport() {
        // The proxy port is moved off the support server before it stops, so later tests don't
        // send to it.
        System.setProperty("http.proxyPort", "9");
        support.stop();
    }

    /** The dashboard's side menu item opens the feedback screen. */
    FeedbackActivity openFromDashboard() throws Exception {
        Activity dashboard = Robolectric.buildActivity(UnitDetailActivity.class,
                new Intent(app(), UnitDetailActivity.class).putExtra("box.id", UNIT)).setup().get();
        ViewGroup menu = dashboard.getWindow().getDecorView().findViewById(R.id.layout_right_menu);
        // Every child of the side menu is cast to TextView, and each item whose text matches the
        // feedback option is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(text(R.string.send_feedback_option))) {
                menu.getChildAt(i).performClick();
            }
        }
        // The click only records the started intent; it must target FeedbackActivity, and it is
        // then launched by hand.
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        return open(opened);
    }

    static FeedbackActivity open(Intent intent) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // Runs work the activity posted during setup, such as the form fragment's first load.
        ShadowLooper.idleMainLooper();
        return feedback;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void send(Activity a) {
        // Calls the fragment's option handler directly with a fake send_feedback item, which needs
        // the form fragment to be in frame_layout.
        a.getFragmentManager().findFragmentById(R.id.frame_layout).onOptionsItemSelected(new RoboMenuItem(R.id.send_feedback));
    }

    @Test
    public void feedbackWithAnImageReachesSupportWithBoth() throws Exception {
        FeedbackActivity feedback = openFromDashboard();
        type(feedback, R.id.name_input, "Ann Driver");
        type(feedback, R.id.email_input, "ann@example.com");
        type(feedback, R.id.description_input, "The charger stops at night");

        // the gallery hands back a picture
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload button opens a popup; its gallery entry starts a picker for a result.
        feedback.findViewById(R.id.upload_image).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.from_gallery).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The picture is written to external storage and returned through the app's FileProvider
        // URI, as a picker's result would be.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/garage.png");
        photo.getParentFile().mkdirs();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(photo.toPath(), png);
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app(), "com.renlario.juicebox.provider", photo)));
        FeedbackViewModel form = ((FeedbackFragment) feedback.getFragmentManager().findFragmentById(R.id.frame_layout)).getViewModel();
        // Waits for one uploaded attachment token, so the image is sent before the form is.
        waitFor(() -> form.getUploadedAttachmentTokens().size() == 1);

        send(feedback);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the form waits up to 10 s for the app log's upload
        // The request reaches the server on another thread, so the test polls for it.
        waitFor(() -> !support.requests.isEmpty());
        SupportServer.Request request = support.requests.get(0);
        assertEquals("The charger stops at night", request.description());
        SupportServer.Upload image = request.uploads.stream().filter(u -> u.contentType.equals("image/*")).findFirst().get();
        assertArrayEquals(png, image.data);
        // After a successful send the activity finishes and shows the success toast.
        waitFor(feedback::isFinishing);
        assertEquals(text(R.string.feedback_success_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyDescriptionIsRefusedByTheForm() throws Exception {
        // Opened straight from an intent, without the dashboard, since only local validation is
        // tested.
        FeedbackActivity feedback = open(new Intent(app(), FeedbackActivity.class));
        type(feedback, R.id.name_input, "Ann Driver");
        type(feedback, R.id.email_input, "ann@example.com");
        send(feedback);
        ShadowLooper.idleMainLooper();
        send(feedback); // a second tap while the first message may still show
        ShadowLooper.idleMainLooper();
        // Both taps end in the fill-form toast, nothing reaches the server, and the screen stays
        // open.
        assertEquals(text(R.string.feedback_fill_form_message), ShadowToast.getTextOfLatestToast());
        assertTrue(support.requests.isEmpty());
        assertFalse(feedback.isFinishing());
    }
}
