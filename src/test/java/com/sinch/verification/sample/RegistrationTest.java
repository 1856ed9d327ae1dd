/*
 * Walks through registration one screen at a time under Robolectric: the phone-number screen with
 * its disclaimer, the missed-call and PIN verification screens, and the account step that
 * registers the user and hands over to sign-in and the first contact sync. Each test builds one
 * screen with the extras the previous screen would send (verificationExtras) and asserts the next
 * started activity and its extras. The verification screens print the service's answers to
 * System.out. startCapturing records that output while a screen starts, and answer pulls the
 * dialing number or the PIN out of it, so tests can ring from the right or a wrong number and
 * enter the right or a wrong PIN.
 */
package com.sinch.verification.sample;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.login.LoginActivity;
import com.brivano.android.ui.contact.PhoneContactSynchronizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration, from the phone-number screen to the first contact sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Initialised before setUp runs, so it must not depend on anything setUp prepares.
     */
    private final Context context = TestSupport.context();

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        // The device, and the install-time permissions of the app's target SDK.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(TestSupport.application()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void phoneNumberScreenOpensTheVerificationWithTheNumber() {
        // The gb SIM is what selects United Kingdom and 44 below, which are checked after the
        // disclaimer is accepted.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        Activity screen = Robolectric.buildActivity(RegistrationMain.class).setup().get();
        // The disclaimer dialog opens with the screen; accepting it stores the flag checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(context.getSharedPreferences("PREF_DISCLAIMER", 0).getBoolean("accepted", false));
        assertEquals("United Kingdom", ((Spinner) screen.findViewById(R.id.countryname_spinner)).getSelectedItem());
        assertEquals("44", ((TextView) screen.findViewById(R.id.codeNumber)).getText().toString());
        TextView phone = (TextView) screen.findViewById(R.id.phoneNumber);
        // The field drops the leading 0, so 07700900123 reads back as 7700900123 and the extras
        // carry the number without it.
        phone.setText("07700900123");
        assertEquals("7700900123", phone.getText().toString());

        // Despite its id, this button starts the missed-call verification screen, and the number
        // screen finishes.
        screen.findViewById(R.id.smsVerificationButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegistrationMissedCallVerification.class.getName(), next.getComponent().getClassName());
        assertEquals("7700900123", next.getStringExtra("phonenumber"));
        assertEquals("44", next.getStringExtra("country_code_number"));
        assertEquals("United Kingdom", next.getStringExtra("country_name"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyPhoneNumberIsRefusedAndDisagreeCloses() {
        Activity screen = Robolectric.buildActivity(RegistrationMain.class).setup().get();
        // Nothing is typed and the disclaimer is still open: the empty number is refused with a
        // toast and no screen starts.
        screen.findViewById(R.id.smsVerificationButton).performClick();
        assertEquals("Please input a phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callFromTheServiceNumberOpensTheAccountStep() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Activity screen = startCapturing(out, RegistrationMissedCallVerification.class, verificationExtras());
        // The verifying number is shown as + followed by the phonenumber extra alone, without the
        // country code.
        assertEquals("+7700900123", ((TextView) screen.findViewById(R.id.verifyingNumber)).getText().toString());

        // Rings from the number the screen printed as dialing_number, which the screen must accept
        // as the service's call.
        ring(answer(out, "dialing_number"));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegistrationVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7700900123", next.getStringExtra("phonenumber"));
        assertEquals("44", next.getStringExtra("country_code_number"));
    }

    @Test
    public void callFromAnotherNumberIsNotTakenAndRetryGoesBack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Activity screen = startCapturing(out, RegistrationMissedCallVerification.class, verificationExtras());
        String dialing = answer(out, "dialing_number");
        // Replaces the last three digits with 000, or with 001 when they already are 000, so the
        // caller id always differs: ...123 becomes ...000.
        String other = dialing.substring(0, dialing.length() - 3) + (dialing.endsWith("000") ? "001" : "000");

        ring(other);

        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.retryNumber).performClick();
        assertEquals(RegistrationMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAppsBroadcastAndWithheldOrShortCallerIdsOpenNothing() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Activity screen = startCapturing(out, RegistrationMissedCallVerification.class, verificationExtras());

        // A broadcast with this action and no extras, a ring with no caller id and a two-digit
        // caller id must all be ignored.
        context.sendBroadcast(new Intent("REGISTRATION_VERIFICATION_INTENT"));
        TestSupport.idle();
        ring(null);
        ring("12");

        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void rightPinOpensTheAccountStepAndAWrongOneIsShown() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Activity screen = startCapturing(out, RegistrationPINVerificationActivity.class, verificationExtras());
        String pin = answer(out, "pin");
        TextView pinEntry = (TextView) screen.findViewById(R.id.txt_pin_entry);

        // A wrong PIN that always differs from the right one: 1111 if the right one is 0000,
        // otherwise 0000.
        pinEntry.setText(pin.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.pinVerificationButton).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pinMessage).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        pinEntry.setText(pin);
        screen.findViewById(R.id.pinVerificationButton).performClick();
        TestSupport.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegistrationVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7700900123", next.getStringExtra("phonenumber"));
        assertEquals("44", next.getStringExtra("country_code_number"));
    }

    @Test
    public void newUserIsRegisteredSignedInAndTakenToTheContactSync() {
        // Started directly with the verified number's extras; the account step registers the
        // number on the server and then starts sign-in.
        Activity account = Robolectric.buildActivity(RegistrationVerificationActivity.class, verificationExtras()).setup().get();
        TestSupport.idle();
        Intent login = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The uid joins the country code and the number, 44 and 7700900123 giving 447700900123,
        // with a suffix; the mobile_numbers entry keyed by the same joined number points to it.
        String uid = "447700900123_messenger";
        assertEquals(uid, TestSupport.read("PROD/mobile_numbers/447700900123_brivano/uid"));
        assertEquals("447700900123", TestSupport.read("PROD/users/" + uid + "/phonenumber"));

        Activity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        TestSupport.idle();

        // Signing in stores the account locally under that uid.
        assertEquals(uid, new AccountDao(context).getAccountUser().getUid());
        Intent sync = shadowOf(signIn).getNextStartedActivity();
        assertEquals(PhoneContactSynchronizeActivity.class.getName(), sync.getComponent().getClassName());
        // invokeMain true makes the sync screen go on to the main screen, as the contact-sync
        // tests check.
        assertTrue(sync.getBooleanExtra("invokeMain", false));
    }

    private static Intent verificationExtras() {
        Intent intent = new Intent();
        intent.putExtra("phonenumber", "7700900123");
        intent.putExtra("country_code_number", "44");
        intent.putExtra("country_name", "United Kingdom");
        intent.putExtra("method", "sms");
        return intent;
    }

    /** Starts a screen, keeping what it prints of the verification service's answers. */
    private static Activity startCapturing(ByteArrayOutputStream out, Class<? extends Activity> screen, Intent intent) {
        // System.out is swapped only while the screen starts and idles, and finally restores it
        // even if setup throws; autoflush keeps each println in the buffer.
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            TestSupport.idle();
            return activity;
        } finally {
            System.setOut(console);
        }
    }

    private static String answer(ByteArrayOutputStream out, String field) {
        // Takes the first field=digits in the captured output, so pin=4821 gives 4821; if it is
        // missing, the assertion fails with the whole output as its message.
        Matcher matcher = Pattern.compile(field + "=(\\d+)").matcher(out.toString());
        assertTrue(out.toString(), matcher.find());
        return matcher.group(1);
    }

    /** The phone rings with this caller id, as the system broadcasts it. */
    private void ring(String number) {
        // A phone-state broadcast in the ringing state; a null number leaves the caller id extra
        // without a number, like a withheld call, and idle delivers the broadcast to the
        // receivers.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(ringing);
        TestSupport.idle();
    }

}
