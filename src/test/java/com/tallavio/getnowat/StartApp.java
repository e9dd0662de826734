/*
 * Walks the app's start path under Robolectric and prints what it reaches instead of asserting
 * anything. A place is stored in the session only when both lat and long are given. The splash
 * screen is launched, and the code waits for one of three outcomes: a started service, a started
 * activity, or a hidden progress bar. A service the splash starts is run by hand, since
 * Robolectric only records it. If an activity follows, Home is built from its intent and its
 * title, place, any showing dialog, the visible panels and the shop groups are printed.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.tallavio.getnowat.gcm.StoreGcmOnServerIntentService;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.tallavio.getnowat.ShopServer.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would and prints the screen it reaches (not one of the tests):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlat=12.97 -Dlong=77.59]
 * It does the host's part only: starts the shop server replacement when nothing answers, saves the
 * given place as the places screen's "use current location" saves it, launches the launcher, and
 * runs what it starts (the IntentService, then the next activity).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication phone = shadowOf(app);
        // The place is saved only when both properties are given; a value that is not a number
        // makes Double.parseDouble throw NumberFormatException.
        if (System.getProperty("lat") != null && System.getProperty("long") != null) {
            LocationModel place = new LocationModel();
            place.latitude = Double.parseDouble(System.getProperty("lat"));
            place.longitude = Double.parseDouble(System.getProperty("long"));
            // Stores the place as JSON under LOCATION_DATA, so the screens that read the session
            // find it already set when the splash starts.
            new SessionData(app).setObjectAsString(Utils.LOCATION_DATA, new Gson().toJson(place, LocationModel.class));
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View splashProgress = splash.findViewById(R.id.splash_pb);
        // The splash can start the registration service, go straight to an activity, or stop with
        // a message and hide its progress bar; the wait ends on whichever comes first.
        ShopServer.until(() -> phone.peekNextStartedService() != null || phone.peekNextStartedActivity() != null
                || splashProgress.getVisibility() != View.VISIBLE);
        Intent service = phone.getNextStartedService();
        if (service != null) {
            // Robolectric records a started service without running it, so the IntentService is
            // built and given the intent through startCommand; the next activity appears only
            // after it finishes.
            Robolectric.buildIntentService(StoreGcmOnServerIntentService.class, service).create().startCommand(0, 1);
            ShopServer.until(() -> phone.peekNextStartedActivity() != null);
        }
        Intent next = phone.getNextStartedActivity();
        // No started activity means the splash stayed on screen, so its message is the whole
        // output.
        if (next == null) {
            System.out.println("== SplashActivity ==\n" + text(splash.getWindow().getDecorView(), R.id.splash_txt));
            return;
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View screen = home.getWindow().getDecorView();
        // Home hides its loading panel once its data has come back; only then do the panels below
        // reflect the server's answer.
        ShopServer.until(() -> screen.findViewById(R.id.home_act_loadingPanel).getVisibility() == View.GONE);
        String title = text(screen, R.id.toolbar_title);
        // An empty toolbar title falls back to the activity's label from the manifest.
        System.out.println("== " + home.getClass().getSimpleName() + ": "
                + (title.isEmpty() ? app.getPackageManager().getActivityInfo(home.getComponentName(), 0)
                .loadLabel(app.getPackageManager()) : title) + " ==");
        System.out.println("Place: " + text(screen, R.id.user_name_location));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return null or a dialog of another type; instanceof is false for
        // both, and a dismissed dialog is skipped too.
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            MaterialDialog shown = (MaterialDialog) dialog;
            System.out.println("Dialog: " + shown.getTitleView().getText() + " - " + shown.getContentView().getText());
        }
        // Each panel is checked on its own, so more than one line can print if several are
        // visible.
        if (screen.findViewById(R.id.home_act_no_data).getVisibility() == View.VISIBLE) {
            System.out.println(text(screen, R.id.home_act_changeloc_btn) + " (no stores for this place)");
        }
        if (screen.findViewById(R.id.home_act_no_internet).getVisibility() == View.VISIBLE) {
            System.out.println("No internet connection");
        }
        if (screen.findViewById(R.id.home_act_retry_rel).getVisibility() == View.VISIBLE) {
            System.out.println(text(screen, R.id.home_act_retry_btn) + " (could not reach the server)");
        }
        if (screen.findViewById(R.id.home_act_container).getVisibility() == View.VISIBLE) {
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.home_act_lv);
            ExpandableListAdapter groups = list.getExpandableListAdapter();
            // Each group prints as "Category: Shop A, Shop B", with a space before the first shop
            // and commas after; a group with no children prints only "Category:".
            for (int g = 0; g < groups.getGroupCount(); g++) {
                StringBuilder line = new StringBuilder(
                        text(groups.getGroupView(g, false, null, list), R.id.home_adp_grp_maincat_name) + ":");
                for (int c = 0; c < groups.getChildrenCount(g); c++) {
                    line.append(c == 0 ? " " : ", ")
                            .append(text(groups.getChildView(g, c, false, null, list), R.id.home_adp_chd_shop_name));
                }
                System.out.println(line);
            }
        }
    }
}
