/*
 * Sets up each test: a Robolectric Activity, an AccountServiceStub on the port named in the
 * service URL resource, the token "t", and a manager whose callback appends "code msg" to results.
 * The service is stopped after each test.
 */
package app.ui.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.account.R;
import app.api.AccountApi;
import app.controller.ViewControllerManager;
import app.stub.AccountServiceStub;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game's Activity and screens, its player signed in, and the account service. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    final List<String> results = new ArrayList<>();
    Activity activity;
    ViewControllerManager manager;
    AccountServiceStub service;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // The stub listens on the port that bdp_account_service_url names, so AccountApi's
        // requests reach it.
        service = new AccountServiceStub(URI.create(activity.getString(R.string.bdp_account_service_url)).getPort());
        AccountApi.setToken("t");
        manager = new ViewControllerManager(activity, (code, msg, data) -> results.add(code + " " + msg));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Idles the main thread until done. */
    public static void await(BooleanSupplier done) {
        // Runs up to 500 rounds of 10 ms, about 5 s in all. Parking lets worker threads run, and
        // idling the main looper runs the answers they posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
