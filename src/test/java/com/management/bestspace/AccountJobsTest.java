/*
 * Drives the account screens end to end under Robolectric. Each test creates or checks accounts
 * with direct requests built on Global.SIGNIN_SIGNUP_API, then types into the real activity views,
 * clicks their buttons and waits for dialogs, finishing activities or stored preferences. Clicks
 * start work off the main thread, so await polls a condition while draining the main looper, and
 * awaitDialog and signIn are built on it. Outcomes are checked in the preferences read through
 * PreferenceData and Utility, and by asking the server whether the expected credentials now sign
 * in. Each test uses its own phone numbers, so accounts made in one test do not meet those of
 * another.
 */
package com.management.bestspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.management.bestspace.sm_fragments.SigninFragment;
import com.management.bestspace.sm_fragments.SignupFragment;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.stubs.StubServers;
import com.management.bestspace.util.IabHelper;
import com.management.bestspace.utilities.JSONParser2;
import com.management.bestspace.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J01-J07, the account: sign in / up with the SMS code, subscriber account, change / forgotten password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** An account made on the web API stand-in directly, as an earlier sign-up would have. */
    private static void account(String phone, String password) {
        // Fails the test unless the answer carries Error 0; optInt falls back to 1 when the key is
        // missing, so a malformed answer also fails. The password is URL-encoded because the test
        // passwords contain '#', '&', '+' and spaces, which would otherwise cut or split the query
        // string.
        assertEquals(0, new JSONParser2(ctx()).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=" + phone
                + "&passcode=" + Uri.encode(password), 1, null).optInt("Error", 1));
    }

    /**
     * The same request with type=signin. Returns true only when Error is explicitly 0, and is used
     * after a sign-up or password change to prove the server holds the new password.
     */
    private static boolean serverSignsIn(String phone, String password) {
        return new JSONParser2(ctx()).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signin&email=" + phone
                + "&passcode=" + Uri.encode(password), 1, null).optInt("Error", 1) == 0;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 15 seconds. Each round idles the main looper so posted
        // results such as onPostExecute and dialogs get to run, and a condition that never turns
        // true fails with "timed out" instead of hanging the test.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next dialog shown that is not a progress dialog. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog and is shown while a request runs, so it is
        // skipped; the wait ends only once a later, non-progress dialog is showing.
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        // The message is read before the dialog is dismissed, so the next awaitDialog cannot stop
        // early on this dialog, which is no longer showing.
        String text = String.valueOf(shadowOf(d).getMessage());
        d.dismiss();
        return text;
    }

    /** The intent a started for class c, or null. */
    private static Intent started(Activity a, Class<?> c) {
        ShadowActivity s = shadowOf(a);
        // Each call drains the queue of started intents up to the match. Intents for other classes
        // seen on the way are consumed and lost to later calls, and null is returned once the
        // queue is empty.
        for (Intent i; (i = s.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        }
        return null;
    }

    private static CloudSignupSMActivity accountScreen(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // and their views exist when this returns.
        return Robolectric.buildActivity(CloudSignupSMActivity.class, intent).setup().get();
    }

    private static View tab(CloudSignupSMActivity a, Class<? extends Fragment> c) {
        // Returns the view of the first attached fragment that is an instance of c, and throws
        // when none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        throw new AssertionError(c + " not shown");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Intent signInScreen() {
        // The sign-in tests open the screen with tab_type "0" and with disableSignup set to true.
        return new Intent(ctx(), CloudSignupSMActivity.class).putExtra("tab_type", "0").putExtra("disableSignup", true);
    }

    /** Signs in on the sign-in tab of the account screen that intent opens; wrongPassword first, when given. */
    private static void signIn(Intent intent, String typedPhone, String password, String wrongPassword) throws InterruptedException {
        // In the wrong-password round, message() dismisses the error dialog before the real
        // attempt, so the second awaitDialog waits for the new answer and not the old one.
        CloudSignupSMActivity a = accountScreen(intent);
        View signin = tab(a, SigninFragment.class);
        type(signin, R.id.edittext_email, typedPhone);
        if (wrongPassword != null) {
            type(signin, R.id.edittext_password, wrongPassword);
            signin.findViewById(R.id.button_signin).performClick();
            assertEquals("The phone number or password is wrong.", message(awaitDialog()));
        }
        type(signin, R.id.edittext_password, password);
        signin.findViewById(R.id.button_signin).performClick();
        AlertDialog done = awaitDialog();
        assertEquals(a.getString(R.string.successfull_login), String.valueOf(shadowOf(done).getMessage()));
        // After the neutral button of the success dialog is pressed, the method returns only once
        // the activity is finishing, so callers can read the preferences the sign-in saved.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(a::isFinishing);
    }

    /** The last code the web API stand-in "sent" to phone by SMS. */
    private static String code(String phone) {
        try {
            // The checked IOException is wrapped because code() is also called inside await
            // lambdas, and BooleanSupplier cannot throw checked exceptions. A null result means no
            // code exists yet, which j02 polls for.
            return StubServers.lastCode(phone);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertSignedIn(String phone) {
        // A signed-in state means amazon_folder is a non-empty number equal to the saved user id,
        // the saved phone is the digits-only number and sign_out is false. Integer.parseInt fails
        // the test when the folder is not a number.
        String folder = PreferenceData.getStringPref("amazon_folder", ctx());
        assertFalse(folder.isEmpty());
        assertEquals(Integer.parseInt(folder), Utility.getUserId(ctx()));
        assertEquals(phone, Utility.getPhoneNumber(ctx()));
        assertFalse(PreferenceData.getBooleanPref("sign_out", ctx()));
    }

    @Test
    public void j01SignIn() throws Exception {
        account("31611110001", "secret1");
        // The typed "+31 6-1111 0001" differs from the stored "31611110001", so the later
        // assertions show the screen strips '+', spaces and dashes. A wrong password is tried
        // first and must produce the exact error text.
        signIn(signInScreen(), "+31 6-1111 0001", "secret1", "wrong1");
        assertSignedIn("31611110001");
        assertTrue(PreferenceData.getBooleanPref("need_refresh", ctx()));
        assertEquals("secret1", Utility.getPassword(ctx()));
    }

    @Test
    public void j02j03SignUpWithTheSmsCode() throws Exception {
        // tab_type "1" opens SignupFragment. "1234" is rejected with the phone_number_invalid
        // error set on the field itself.
        CloudSignupSMActivity a = accountScreen(new Intent(ctx(), CloudSignupSMActivity.class).putExtra("tab_type", "1"));
        View signup = tab(a, SignupFragment.class);
        type(signup, R.id.edittext_email, "1234");
        type(signup, R.id.edittext_password, "Sun#2 &+");
        type(signup, R.id.edittext_confirm_password, "Sun#2 &+");
        signup.findViewById(R.id.button_signup).performClick();
        assertEquals(a.getString(R.string.phone_number_invalid),
                String.valueOf(((EditText) signup.findViewById(R.id.edittext_email)).getError()));

        // the phone-number hint picked from Play services fills the field
        ShadowActivity.IntentForResult hint = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", hint.intent.getAction());
        // Returning a Credential whose id is "+31 6-2222 0002" fills the field with the digits
        // only, 31622220002.
        shadowOf(a).receiveResult(hint.intent, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+31 6-2222 0002").build()));
        assertEquals("31622220002", ((EditText) signup.findViewById(R.id.edittext_email)).getText().toString());

        // The second click signs up and finishes this screen. OTPActivity is then built from the
        // intent it started, and the SMS code is polled from the server until it exists and is
        // typed in.
        signup.findViewById(R.id.button_signup).performClick();
        await(a::isFinishing);
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, started(a, OTPActivity.class)).setup().get();
        await(() -> code("31622220002") != null);
        type(otp.getWindow().getDecorView(), R.id.edittext_code, code("31622220002"));
        otp.findViewById(R.id.button_verify).performClick();
        await(otp::isFinishing);
        assertSignedIn("31622220002");
        assertTrue(PreferenceData.getBooleanPref("need_refresh", ctx()));
        // A password holding '#', '&', '+' and a space must survive sign-up, as a fresh
        // server-side sign-in shows.
        assertTrue(serverSignsIn("31622220002", "Sun#2 &+"));
    }

    @Test
    public void j05ChangePassword() throws Exception {
        account("31655550005", "Rain#7 &+x");
        signIn(signInScreen(), "31655550005", "Rain#7 &+x", null);
        // upgrading while signed in keeps the account's own number and password
        PaidUser.buy(new IabHelper.Purchase("", "", "", "", true));
        SettingsNewSMActivity settings = Robolectric.buildActivity(SettingsNewSMActivity.class).setup().get();
        // The settings screen shows the signed-in account's own number after the purchase.
        assertEquals("31655550005", ((TextView) settings.findViewById(R.id.text_phone_number)).getText().toString());
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        type(root, R.id.edittext_new_password, "Sea&9 #+z");
        type(root, R.id.edittext_confirm_password_signup, "Sea&9 #+z");
        // The first click leaves the old password empty and sets the hint_old_password error on
        // that field.
        a.findViewById(R.id.button_update_password).performClick();
        assertEquals(a.getString(R.string.hint_old_password),
                String.valueOf(((EditText) a.findViewById(R.id.edittext_old_password)).getError()));

        type(root, R.id.edittext_old_password, "Rain#7 &+x");
        a.findViewById(R.id.button_update_password).performClick();
        await(a::isFinishing);
        // Success is reported by a toast once the screen finishes, and the server then accepts the
        // new password.
        assertEquals(a.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(serverSignsIn("31655550005", "Sea&9 #+z"));
    }

    @Test
    public void j06ForgotPassword() throws Exception {
        account("31666660006", "secret6");
        CloudSignupSMActivity signin = accountScreen(signInScreen());
        // The forgotten-password link starts ForgotpasswordActivity, which is built from the
        // intent it started.
        tab(signin, SigninFragment.class).findViewById(R.id.textview_forgot_password).performClick();
        ForgotpasswordActivity a = Robolectric.buildActivity(ForgotpasswordActivity.class,
                started(signin, ForgotpasswordActivity.class)).setup().get();
        // "+31 6 6666 0006" is matched to the account 31666660006, and the last SMS sent to it
        // carries the account's password.
        type(a.getWindow().getDecorView(), R.id.edittext_phoneNo, "+31 6 6666 0006");
        a.findViewById(R.id.button_ok).performClick();
        assertEquals("Your PIN has been sent to you by SMS.", message(awaitDialog()));
        assertEquals("secret6", code("31666660006"));
    }

    @Test
    public void j04SubscribersAutomaticAccount() throws Exception {
        // a Google Play (wallet) subscriber without an account is sent to sign up
        PaidUser.buy(new IabHelper.Purchase("", "", "", "", true));
        // MainActivity must start CloudSignupSMActivity with isFree true; getBooleanExtra defaults
        // to false, so a missing extra also fails.
        assertTrue(started(Robolectric.buildActivity(MainActivity.class).setup().get(), CloudSignupSMActivity.class)
                .getBooleanExtra("isFree", false));
        // a subscriber gets an account with the number and PIN the purchase's answer carries
        PaidUser.buy(new IabHelper.Purchase("31644440004", "pin#4 4", "", "", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // By the time the dialog shows, the app is already signed in as that number and the server
        // accepts the PIN shown in it.
        AlertDialog prompt = awaitDialog();
        assertTrue(String.valueOf(shadowOf(prompt).getMessage()).contains("31644440004"));
        assertTrue(String.valueOf(shadowOf(prompt).getMessage()).contains("pin#4 4"));
        assertSignedIn("31644440004");
        assertTrue(serverSignsIn("31644440004", "pin#4 4"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await calls started() again on each round until ChangePasswordActivity has been started
        // from MainActivity.
        await(() -> started(main, ChangePasswordActivity.class) != null);
    }

    @Test
    public void j07SignOutAndBackIn() throws Exception {
        account("31677770007", "secret7");
        PaidUser.buy();
        signIn(signInScreen(), "31677770007", "secret7", null);
        SettingsNewSMActivity settings = Robolectric.buildActivity(SettingsNewSMActivity.class).setup().get();
        // The same row view is kept and read again after sign-out, so its text is shown switching
        // from signout to sign_in without rebuilding the activity.
        TextView row = settings.findViewById(R.id.Edittxt_sign_out);
        assertEquals(settings.getString(R.string.signout), row.getText().toString());

        settings.findViewById(R.id.relative_sign_out).performClick();
        AlertDialog sure = awaitDialog();
        assertEquals(settings.getString(R.string.sure_to_sign_out), String.valueOf(shadowOf(sure).getMessage()));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out sets sign_out to true, resets the user id to 0 and clears the phone and
        // amazon_folder to empty strings.
        await(() -> PreferenceData.getBooleanPref("sign_out", ctx()));
        assertEquals(0, Utility.getUserId(ctx()));
        assertEquals("", Utility.getPhoneNumber(ctx()));
        assertEquals("", PreferenceData.getStringPref("amazon_folder", ctx()));
        assertEquals(settings.getString(R.string.sign_in), row.getText().toString());

        settings.findViewById(R.id.relative_sign_out).performClick();
        // Clicking the same row while signed out starts CloudSignupSMActivity, and that intent is
        // reused to sign back in.
        signIn(started(settings, CloudSignupSMActivity.class), "31677770007", "secret7", null);
        assertSignedIn("31677770007");
    }

    @Test
    public void accountScreensClosedMidRequestOrWithoutANumberStayUp() throws Exception {
        account("31688880008", "secret8");
        // the screen is closed (or turned) before the sign-in and the sign-up check answer
        ActivityController<CloudSignupSMActivity> signin = Robolectric.buildActivity(CloudSignupSMActivity.class,
                signInScreen()).setup();
        View tab = tab(signin.get(), SigninFragment.class);
        type(tab, R.id.edittext_email, "31688880008");
        type(tab, R.id.edittext_password, "secret8");
        tab.findViewById(R.id.button_signin).performClick();
        // Each screen is destroyed right after its click, while the request is still in flight,
        // and its answer must then arrive without any sign-in being stored.
        signin.pause().stop().destroy();
        ActivityController<CloudSignupSMActivity> signup = Robolectric.buildActivity(CloudSignupSMActivity.class,
                new Intent(ctx(), CloudSignupSMActivity.class).putExtra("tab_type", "1")).setup();
        tab = tab(signup.get(), SignupFragment.class);
        type(tab, R.id.edittext_email, "31688880009");
        type(tab, R.id.edittext_password, "secret9");
        type(tab, R.id.edittext_confirm_password, "secret9");
        tab.findViewById(R.id.button_signup).performClick();
        signup.pause().stop().destroy();
        CountDownLatch answered = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs
        // only after tasks queued on it earlier. The later idle then delivers their results to the
        // destroyed screens.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // A user id of 0 shows that the destroyed sign-in screen saved nothing from its answer.
        assertEquals(0, Utility.getUserId(ctx()));

        // the code screen opened with no number saved offers the number picker instead of failing
        PreferenceData.setStringPref("userEmail", ctx(), "");
        // viewType "1" is the extra this test and j36 open the code screen with, here while
        // userEmail is empty.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                new Intent(ctx(), OTPActivity.class).putExtra("viewType", "1")).setup().get();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER",
                shadowOf(otp).getNextStartedActivityForResult().intent.getAction());
    }
}
