/*
 * Checks that BiReportUtil forwards passport events to a registered listener as nine strings: the
 * privacy-agreement event appears once across two calls, and a login-flow event gets an empty
 * eighth field with the SDK version appended.
 */
package com.dalmevia.kds.core;

import static org.junit.Assert.assertEquals;

import com.dalmevia.kds.core.listener.BiReportDataListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BiReportUtilTest {
    @After
    public void tearDown() {
        // Clearing the listener and the flag keeps this singleton's state from reaching later
        // tests.
        BiReportUtil.getInstance().initBiReportDataListener(null);
        BiReportUtil.getInstance().reportPrivacyTermsAgreed = false;
    }

    @Test
    public void passportEventsReachTheRegisteredListener() {
        final List<List<String>> passports = new ArrayList<>();
        BiReportUtil.getInstance().initBiReportDataListener(new BiReportDataListener() {
            public void OnReportPayment(String a, String b, String c, String d, String e, String f, String g, String h,
                                        String i, String j, String k, String l, String m, String n, String o) {
            }

            // Only passport callbacks are recorded, and each one keeps its nine arguments in order
            // for the list comparison.
            public void OnReportPassport(String a, String b, String c, String d, String e, String f, String g, String h, String i) {
                passports.add(Arrays.asList(a, b, c, d, e, f, g, h, i));
            }

            public void OnReportApiCost(String a, String b, String c, String d, String e, String f) {
            }

            public void OnReportProducts(String a, String b, String c, String d) {
            }

            public void OnReportAds(String adsJson) {
            }
        });
        BiReportUtil.getInstance().reportPrivacyTermsAgreed = false; // the singleton outlives other tests
        // The report is tried once with the flag false and once with it true, and the assertion
        // allows exactly one agreed event across both calls.
        BiReportUtil.getInstance().reportReportPrivacyTermsAgreedIfRequired();
        BiReportUtil.getInstance().reportPrivacyTermsAgreed = true;
        BiReportUtil.getInstance().reportReportPrivacyTermsAgreedIfRequired();
        // Seven arguments go in, and the listener sees them followed by an empty field and
        // "2.11.5".
        BiReportUtil.getInstance().reportCpsPassportEvent("start", "login_flow", "", "guest", "ok", "f1", "0");

        assertEquals(Arrays.asList(
                Arrays.asList("agreed", "privacy_statement_flow", "", "", "", "", "", "", "2.11.5"),
                Arrays.asList("start", "login_flow", "", "guest", "ok", "f1", "0", "", "2.11.5")), passports);
    }
}
