/*
 * Runs the phone login flows end to end under Robolectric against the GameServer, opening each
 * screen the app starts and typing into it. setUp resets the server and the logged-in state and
 * sets the default locale to English in India, so the dial code is 91; tearDown puts back the
 * locale saved when the test object was built. The cases cover a code login for a new user, wrong
 * input, the country picker, password registration and login, a phone barred from more codes, the
 * guest and social buttons, the welcome path and switching accounts.
 */
package com.elverix.framework.login;

import static com.elverix.framework.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.R;
import com.elverix.framework.login.flow.LoginParams;
import com.elverix.framework.login.ui.account.FillPhoneActivity;
import com.elverix.framework.login.ui.account.whatsapp.WhatsAppFillPhoneActivity;
import com.elverix.framework.login.ui.account.whatsapp.WhatsAppWelcomeActivity;
import com.elverix.framework.login.ui.country.SelectCountryActivity;
import com.elverix.framework.login.ui.password.PasswordLoginActivity;
import com.elverix.framework.login.ui.password.PasswordRegisterActivity;
import com.elverix.framework.login.ui.vrcode.VerifyPhoneCodeActivity;
import com.elverix.framework.login.ui.vrcode.whatsapp.WhatsappVerifyPhoneCodeActivity;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.login.LoginConfigFactory;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.editprofile.EditProfileActivity;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.stubserver.FarmPaths;
import com.elverix.stubserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private GameServer server;
    /**
     * Read when the test object is built, before setUp changes the locale, so that tearDown can
     * restore it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        server = server();
        Locale.setDefault(new Locale("en", "IN"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private FillPhoneActivity fillPhone(LoginParams params) {
        // The phone screen is opened directly, with the login params passed under the
        // "INTENT_CONTEXT" extra.
        return open(FillPhoneActivity.class, new Intent().putExtra("INTENT_CONTEXT", params));
    }

    /** Types the phone and taps Continue: the code is requested, the code screen opens. */
    private VerifyPhoneCodeActivity requestCode(FillPhoneActivity screen, String phone) {
        type(screen, R.id.etPhoneNum, phone);
        clickSendingCode(screen, R.id.btn_continue);
        VerifyPhoneCodeActivity verify = follow(VerifyPhoneCodeActivity.class);
        // The code screen shows the phone with the locale's dial code, for India "+91 " before the
        // number.
        assertEquals("+91 " + phone, ((TextView) verify.findViewById(R.id.tv_phone_num)).getText().toString());
        return verify;
    }

    @Test
    public void phoneAndCodeLogANewUserIn() {
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        VerifyPhoneCodeActivity verify = requestCode(screen, "9876543210");
        // The server keeps each sent code under "login.code." plus the dial code, a dash and the
        // number, and code() waits until it is there.
        type(verify, R.id.ev_code, code(server, "91-9876543210"));
        click(verify, R.id.btn_continue);

        // A new user is sent on to the profile editing screen.
        started(EditProfileActivity.class);
        assertTrue(loggedIn());
        assertEquals("91-9876543210", server.users.get(UserManager.getInstance().getUserId()).optString("phone"));
        // Both login screens finish once the user is logged in.
        assertTrue(verify.isFinishing() && screen.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheInlineErrorAndAnEmptyPhoneIsRefused() {
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        type(screen, R.id.etPhoneNum, "98765");
        // Five digits are too few: Continue stays disabled, the hint asks for 10 digits and the
        // server gets no code request.
        assertFalse(screen.findViewById(R.id.btn_continue).isEnabled());
        assertEquals("Enter 10 digits", ((TextView) screen.findViewById(R.id.tv_error_tips)).getText().toString());
        assertEquals(0, server.hits("user/vercode"));

        VerifyPhoneCodeActivity verify = requestCode(screen, "9876543211");
        String right = code(server, "91-9876543211");
        // Types a code sure to differ from the right one: "1111" when the right code is "0000",
        // otherwise "0000".
        type(verify, R.id.ev_code, right.equals("0000") ? "1111" : "0000");
        click(verify, R.id.btn_continue);
        // The server answers asynchronously, so the test waits for the inline error.
        waitFor(() -> shown(verify, R.id.layout_error_tips));
        assertEquals("Wrong code", ((TextView) verify.findViewById(R.id.tv_error_tips)).getText().toString());
        assertFalse(loggedIn());
    }

    @Test
    public void pickedCountryShowsItsDialCodeAndFlag() {
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        // Rows 1 and 6 of the country list, whose dial codes are 92 and 86.
        for (int row : new int[]{1, 6}) {
            click(screen, R.id.country_select_layout);
            Intent request = started(SelectCountryActivity.class);
            // The picker is built from the intent the phone screen sent, since started only
            // returns that intent.
            SelectCountryActivity picker = open(SelectCountryActivity.class, request);
            RecyclerView list = picker.findViewById(R.id.country_list_layout);
            waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            assertTrue(picker.isFinishing());
            // The picker's result is handed back to the phone screen by hand, because the two
            // screens were built separately.
            shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            String dial = row == 1 ? "92" : "86";
            assertEquals(dial, ((TextView) screen.findViewById(R.id.tvCountryNo)).getText().toString());
            // The flag image arrives later than the dial code, so the test waits for it.
            waitFor(() -> ((ImageView) screen.findViewById(R.id.ivCountryIcon)).getDrawable() != null);
        }
    }

    @Test
    public void registeredPhoneLogsInWithPasswordAndANewOneSetsOne() throws Exception {
        // The locale is switched to Pakistan, dial code 92, where an 11-digit number is accepted.
        Locale.setDefault(new Locale("en", "PK"));
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        type(screen, R.id.etPhoneNum, "30012345678");
        clickSendingCode(screen, R.id.btn_continue);
        // This phone has no account, so the app opens password registration rather than the code
        // screen.
        PasswordRegisterActivity register = follow(PasswordRegisterActivity.class);
        type(register, R.id.ev_password, "secret1");
        type(register, R.id.ev_re_password, "secret2");
        // The two passwords differ, so Continue is disabled and the error tips show.
        assertFalse(register.findViewById(R.id.btn_continue).isEnabled());
        assertTrue(shown(register, R.id.layout_error_tips));
        type(register, R.id.ev_re_password, "secret1");
        click(register, R.id.btn_continue);
        started(EditProfileActivity.class);
        String userId = UserManager.getInstance().getUserId();
        // The new user's phone is stored as "92-30012345678", the dial code and number joined by a
        // dash.
        assertEquals("92-30012345678", server.users.get(userId).optString("phone"));

        // The same phone again: registered, so the password login screen opens.
        screen = fillPhone(LoginConfigFactory.createLoginConfig());
        type(screen, R.id.etPhoneNum, "30012345678");
        clickSendingCode(screen, R.id.btn_continue);
        PasswordLoginActivity login = follow(PasswordLoginActivity.class);
        type(login, R.id.ev_password, "secret9");
        click(login, R.id.btn_continue);
        waitFor(() -> shown(login, R.id.layout_error_tips));
        // A wrong password shows the inline error and leaves the screen open for another try.
        assertEquals("Incorrect password", ((TextView) login.findViewById(R.id.tv_error_tips)).getText().toString());
        type(login, R.id.ev_password, "secret1");
        click(login, R.id.btn_continue);
        started(MainActivity.class);
        // The right password leads to the main screen for the same user id registered above.
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    @Test
    public void phoneThatMayGetNoMoreCodesIsOfferedItsPassword() throws Exception {
        // Seeds user 900 with this phone, a stored password under "login.pwd.900", and the phone
        // on the server's blacklist.
        server.user("900").put("user_id", "900").put("phone", "91-9876500000");
        server.state.put("login.pwd.900", "hash");
        server.state.put("login.blacklist", Collections.singleton("91-9876500000"));
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        type(screen, R.id.etPhoneNum, "9876500000");
        clickSendingCode(screen, R.id.btn_continue);
        TextView next = screen.findViewById(R.id.btn_continue);
        // Instead of opening the code screen, the app relabels Continue and shows the error tips;
        // the test waits because the server answers later.
        waitFor(() -> "Log in with password".contentEquals(next.getText()));
        assertTrue(shown(screen, R.id.layout_error_tips));
        // A second click on the relabeled button opens the password login.
        clickSendingCode(screen, R.id.btn_continue);
        follow(PasswordLoginActivity.class);
    }

    @Test
    public void guestAndFacebookButtonsLogIn() {
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        click(screen, R.id.guest_login_btn);
        started(EditProfileActivity.class);
        String guest = UserManager.getInstance().getUserId();
        // The guest login logs in, opens profile editing and finishes the phone screen.
        assertTrue(loggedIn() && screen.isFinishing());

        // The LoginManager's static signInUserId sets the id that its sign-in reports for the
        // button clicked below.
        com.facebook.login.LoginManager.signInUserId = "fb-42";
        screen = fillPhone(LoginConfigFactory.createLoginConfig());
        click(screen, R.id.facebook_login_btn);
        started(EditProfileActivity.class);
        JSONObject user = server.users.get(UserManager.getInstance().getUserId());
        assertEquals("fb-42", user.optString("open_id"));
        // The social login makes a new server user holding "fb-42" as its open_id, not the guest's
        // user.
        assertFalse(guest.equals(user.optString("user_id")));
    }

    @Test
    public void whatsAppWelcomePhoneAndCodeLogIn() {
        WhatsAppWelcomeActivity welcome = open(WhatsAppWelcomeActivity.class,
                new Intent().putExtra("INTENT_CONTEXT", LoginConfigFactory.createLoginConfig()));
        // The agree button on the welcome screen opens that path's phone screen.
        click(welcome, R.id.argee_btn);
        WhatsAppFillPhoneActivity fill = follow(WhatsAppFillPhoneActivity.class);
        type(fill, R.id.etPhoneNum, "9876543212");
        clickSendingCode(fill, R.id.btn_continue);
        WhatsappVerifyPhoneCodeActivity verify = follow(WhatsappVerifyPhoneCodeActivity.class);
        // Typing the code alone is enough here; unlike the other code screen, no Continue click is
        // needed.
        type(verify, R.id.ev_code, code(server, "91-9876543212"));
        started(EditProfileActivity.class);
        assertTrue(loggedIn());
        // All three screens of the path finish after login.
        assertTrue(welcome.isFinishing() && fill.isFinishing() && verify.isFinishing());
    }

    @Test
    public void loggingInAnotherAccountLogsTheOldOneOut() throws Exception {
        FillPhoneActivity screen = fillPhone(LoginConfigFactory.createLoginConfig());
        click(screen, R.id.guest_login_btn);
        started(EditProfileActivity.class);
        String guest = UserManager.getInstance().getUserId();
        // While the guest is logged in, the registry holds a FriendService keyed by the guest's
        // id.
        assertNotNull(ObjectRegistry.Holder.get().getWithKey(FriendService.class, guest));

        // Binding a phone opens the phone login for the guest account; the phone has its own user.
        FarmPaths.user(server, "phone-owner").put("phone", "91-9876543213");
        LoginParams params = LoginConfigFactory.createLoginConfig();
        // These params carry the guest's account id; resetPassword with them opens a phone screen,
        // which is followed below.
        params.accountId = guest;
        router().resetPassword(screen, params);
        VerifyPhoneCodeActivity verify = requestCode(follow(FillPhoneActivity.class), "9876543213");
        type(verify, R.id.ev_code, code(server, "91-9876543213"));
        click(verify, R.id.btn_continue);
        started(MainActivity.class);
        // The guest's FriendService leaves the registry only once the switch completes, so the
        // test waits for it; its absence shows the guest was logged out.
        waitFor(() -> ObjectRegistry.Holder.get().getWithKey(FriendService.class, guest) == null);
        assertFalse(guest.equals(UserManager.getInstance().getUserId()));
        assertTrue(loggedIn());
    }
}
