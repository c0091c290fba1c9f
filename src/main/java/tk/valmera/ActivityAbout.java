package tk.valmera;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class ActivityAbout extends AppCompatActivity {

    /**
     * Set by createLicencesFile on each click, which first deletes the file of the click before;
     * the last one is deleted in onDestroy.
     */
    private File licencesFile;//file with open source licences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole page is one view built by this chain and installed as the content view; the
        // version is fixed at "1.3" and formatted into the version string resource.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setDescription(getString(R.string.app_description))
                .setImage(R.drawable.ic_launcher)
                .addItem(new Element().setTitle(String.format(getString(R.string.version), "1.3")))
                .addEmail(getString(R.string.email_support))
                .addWebsite(getString(R.string.website))
                .addPlayStore("tk.valmera")
                .addItem(getLicencesElement())
                .addItem(getCopyRightsElement())
                .create();
        setContentView(aboutPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until the licences item is first tapped, so leaving the screen without tapping it
        // has nothing to delete.
        if (licencesFile != null) {
            licencesFile.delete();
        }
    }

    Element getLicencesElement() {
        Element licencesElement = new Element();
        licencesElement.setTitle(getString(R.string.licences));
        licencesElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog layout is inflated again on each tap, so every dialog gets its own
                // WebView with no parent yet.
                WebView webView = (WebView) LayoutInflater.from(ActivityAbout.this).inflate(R.layout.dialog_licenses, null);
                // Runs on every click, so each tap writes a fresh temp file in place of the last
                // one.
                createLicencesFile();
                // When no file was ever created, the WebView loads nothing but the dialog still
                // opens.
                if (licencesFile != null) {
                    webView.loadUrl("file:///" + licencesFile.getAbsolutePath());
                }
                // A null listener on the OK button means it only dismisses the dialog.
                new AlertDialog.Builder(ActivityAbout.this)
                        .setTitle(getString(R.string.licences))
                        .setView(webView)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
        return licencesElement;
    }

    /**
     * Write the licenses asset file to a temp file, with the Google API license notice inserted
     * */
    private void createLicencesFile() {
        try {
            File outputDir = getCacheDir();
            // Deleting the file of the previous tap first keeps repeated taps from piling up files
            // in the cache.
            if (licencesFile != null) {
                licencesFile.delete();
            }
            // createTempFile adds a unique part between "licences" and ".html", so each call gets
            // a new file name.
            licencesFile = File.createTempFile("licences", ".html", outputDir);
            String licenses = readLicensesFile();
            String googleNotice = GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(this);
            BufferedWriter out = new BufferedWriter(new FileWriter(this.licencesFile));
            // String.replace swaps every "gpslicense" token in the asset; when Play services gives
            // no notice, the text "not available" goes in its place.
            if (googleNotice != null) {
                out.write(licenses.replace("gpslicense", googleNotice));
            } else {
                out.write(licenses.replace("gpslicense", "not available"));
            }
            // Closing flushes the buffered writer; until then the file may hold nothing of what
            // was written.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get string from file with all licenses
     * */
    private String readLicensesFile() {
        // readLine drops line endings and none are added back, so the asset comes back as its
        // lines joined end to end.
        StringBuilder buf = new StringBuilder();
        InputStream inputStream;
        try {
            inputStream = this.getAssets().open("open_source_licenses.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    Element getCopyRightsElement() {
        Element copyRightsElement = new Element();
        Calendar calendar = Calendar.getInstance();
        String copyrights = String.format(getString(R.string.copyright), calendar.get(Calendar.YEAR));
        copyRightsElement.setTitle(copyrights);
        copyRightsElement.setIconDrawable(R.drawable.copyright_icon);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setGravity(Gravity.CENTER);
        return copyRightsElement;
    }
}
