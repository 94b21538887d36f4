/*
 * Exercises AddressFinderService under Robolectric by sending it intents that carry an id, a
 * position and a ResultReceiver. The receiver records each answer as "code:address" in a list the
 * tests share, and waitFor holds each test until the expected number of answers has come in.
 * lookUp swaps in a canned geocoder answer through the service's geocoder field. The HeldGeocoder
 * shadow blocks every lookup on a latch, which lets a test see that requests for one id share a
 * lookup and are still answered after destroy.
 */
package com.meldelia.locationtracker.service;

import static com.meldelia.locationtracker.AppHost.address;
import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.meldelia.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AddressFinderServiceTest {
    /**
     * Each receiver appends to this list and the assertions read it; lookUp clears it before each
     * request, so a list holding exactly one entry means exactly one answer.
     */
    private final List<String> results = new ArrayList<>();

    /** A request as AddressFinder makes it, with a receiver of its own, less one extra. */
    private Intent request(long id, String without) {
        Intent intent = new Intent(app(), AddressFinderService.class).putExtra("_id", id).putExtra("lat", 48.0)
                .putExtra("lng", 2.0).putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // A bundle with no address prints as "null", which is how an invalid
                        // request shows up as "1:null".
                        results.add(resultCode + ":" + resultData.getString(AddressFinderService.OUT_ADDRESS));
                    }
                });
        // Callers pass null to keep every extra.
        intent.removeExtra(without);
        return intent;
    }

    private String lookUp(Address... answer) {
        results.clear();
        IntentServiceController<AddressFinderService> service =
                Robolectric.buildIntentService(AddressFinderService.class, request(1, null)).create();
        // Reaches the service's private field by the name geocoder through reflection, so renaming
        // that field breaks every lookUp. Passing no answers sets an empty list.
        shadowOf((Geocoder) ReflectionHelpers.getField(service.get(), "geocoder")).setFromLocation(List.of(answer));
        service.handleIntent().destroy();
        waitFor(() -> results.size() == 1);
        return results.get(0);
    }

    @Test
    public void addressIsBuiltFromGeocoderPartsOrIsUnknown() {
        Address full = address("France", "Île-de-France", "Paris");
        full.setThoroughfare("Rue de Rivoli");
        full.setFeatureName("1");
        // The expected text puts country and region on the first line, joined by ", ", then
        // locality, thoroughfare and feature name on the second line, joined by spaces.
        assertEquals("0:France, Île-de-France\nParis Rue de Rivoli 1", lookUp(full));
        // Null parts are dropped with their separators, so a country alone leaves no trailing
        // comma or line break.
        assertEquals("0:France", lookUp(address("France", null, null)));

        // Code 0 with the unknown_location text is expected both for an Address with no parts and
        // for an empty geocoder answer.
        String unknown = "0:" + app().getString(R.string.unknown_location);
        assertEquals(unknown, lookUp(new Address(Locale.US)));
        assertEquals(unknown, lookUp());
    }

    @Test
    public void requestWithoutIdOrPositionIsAnsweredInvalid() {
        AddressFinderService service = Robolectric.buildIntentService(AddressFinderService.class).create().get();
        service.onHandleIntent(request(1, "_id"));
        service.onHandleIntent(request(1, "lat"));
        // Without a receiver there is nowhere to answer, so only the first two requests can
        // produce an answer, each with code 1.
        service.onHandleIntent(request(1, "receiver"));

        waitFor(() -> results.size() == 2);
        assertEquals(List.of("1:null", "1:null"), results);
    }

    /** The device's geocoder, answering only when the test lets it. */
    @Implements(Geocoder.class)
    public static class HeldGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself. Once released, the latch
         * lets every later lookup pass straight through.
         */
        static final CountDownLatch release = new CountDownLatch(1);
        static final AtomicInteger calls = new AtomicInteger();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max)
                throws InterruptedException {
            // Counted before blocking, so lookups that are still waiting are included in the
            // count.
            calls.incrementAndGet();
            release.await();
            return List.of(address("Chile", null, null));
        }
    }

    @Test
    @Config(shadows = HeldGeocoder.class)
    public void requestsForOneIdShareOneLookupThatAnswersAfterDestroy() throws Exception {
        IntentServiceController<AddressFinderService> service =
                Robolectric.buildIntentService(AddressFinderService.class, request(7, null)).create().handleIntent();
        // A second request for id 7 arrives while the first lookup is still blocked on the latch.
        service.get().onHandleIntent(request(7, null));
        // Taken before destroy, so the test can check later that the executor winds down once its
        // work is done.
        ExecutorService pool = ReflectionHelpers.getField(service.get(), "executorService");
        service.destroy();

        HeldGeocoder.release.countDown();
        waitFor(() -> results.size() == 2);
        assertEquals(List.of("0:Chile", "0:Chile"), results);
        // One geocoder call for two answers shows that both requests shared a single lookup.
        assertEquals(1, HeldGeocoder.calls.get());
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }
}
