package tk.valmera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    @Test
    public void showsVersionCopyrightAndLicences() throws Exception {
        ActivityController<ActivityAbout> controller = Robolectric.buildActivity(ActivityAbout.class).setup();
        View page = controller.get().getWindow().getDecorView();
        assertNotNull(findText(page, "Version 1.3"));
        assertNotNull(findText(page, "© " + Calendar.getInstance().get(Calendar.YEAR) + " valmera.tk"));

        View licences = findText(page, "Open source licences");
        while (!licences.hasOnClickListeners()) {
            licences = (View) licences.getParent();
        }
        licences.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) find(dialog.getWindow().getDecorView(), v -> v instanceof WebView);
        File file = new File(shadowOf(webView).getLastLoadedUrl().substring("file://".length()));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Google Play services</h3><p>not available</p>"));
        assertFalse(html.contains("gpslicense"));

        controller.pause().stop().destroy();
        assertFalse(file.exists());
    }
}
