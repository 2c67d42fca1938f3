// Plain stand-in (test class path only) for the two sign-in providers, which are not rebuilt: Google's
// sign-in activity (Play services' account picker) and Facebook's LoginManager (the Facebook app's log-in).
// Each answers with the device's account of its kind (AccountManager type "com.google" or
// "com.facebook.auth.login"), or as cancelled when the device has none, and keeps the tokens it issued,
// so the core's stand-in can ask who a token belongs to as the server asks the provider.
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public final class SignInShadows {
    private SignInShadows() {}

    /** Tokens the providers issued: token -> the account name it was issued for. */
    private static final Map<String, String> ISSUED = new HashMap<>();

    /** The device's first account of this type, or null. */
    private static Account deviceAccount(android.content.Context context, String type) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        return accounts.length == 0 ? null : accounts[0];
    }

    private static synchronized String issue(String accountName) {
        String token = UUID.randomUUID().toString();
        ISSUED.put(token, accountName);
        return token;
    }

    /** The account a provider issued this token for (its e-mail or user id), or null for a token it never issued. */
    static synchronized String accountOf(String token) {
        return ISSUED.get(token);
    }

    /** Google's sign-in activity: answers at once with the device's Google account and an ID token issued for it. */
    @Implements(SignInHubActivity.class)
    public static class ShadowSignInHubActivity extends ShadowActivity {
        @RealObject private SignInHubActivity activity;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) throws Throwable {
            MethodHandles.privateLookupIn(SignInHubActivity.class, MethodHandles.lookup())
                    .findSpecial(FragmentActivity.class, "onCreate", MethodType.methodType(void.class, Bundle.class), SignInHubActivity.class)
                    .invoke(activity, savedInstanceState);
            Account account = deviceAccount(activity, "com.google");
            if (account == null) {
                activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
            } else {
                GoogleSignInAccount signedIn = GoogleSignInAccount.zaa(account.name, issue(account.name), account.name, account.name,
                        null, null, null, System.currentTimeMillis() / 1000 + 3600, account.name, new HashSet<>());
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", signedIn));
            }
            activity.finish();
        }
    }

    /** Facebook's log-in: answers the registered callback with an access token issued for the device's Facebook account. */
    @Implements(LoginManager.class)
    public static class ShadowLoginManager {
        private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

        @Implementation
        protected void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
            callbacks.put(callbackManager, callback);
        }

        @Implementation
        protected void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
            FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
            Account account = deviceAccount(fragment.requireContext(), "com.facebook.auth.login");
            // With no callback registered for this CallbackManager the log-in ends here and
            // nothing happens, unlike the real LoginManager, which still starts the log-in.
            if (callback == null) return;
            // The callback is called straight from here on the main looper, so the result never
            // passes through CallbackManager.onActivityResult, unlike the real LoginManager, whose
            // result arrives only once the activity hands it there.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (account == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(issue(account.name), FacebookSdk.getApplicationId(),
                        account.name, permissions, Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                        null, null, null);
                callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), new HashSet<>()));
            });
        }
    }
}
