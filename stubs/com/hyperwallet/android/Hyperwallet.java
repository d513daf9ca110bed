/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android;

import android.util.Base64;

import com.hyperwallet.android.exception.HyperwalletException;
import com.hyperwallet.android.listener.HyperwalletListener;
import com.hyperwallet.android.model.JsonModel;
import com.hyperwallet.android.model.StatusTransition;
import com.hyperwallet.android.model.paging.PageList;
import com.hyperwallet.android.model.transfermethod.BankAccount;
import com.hyperwallet.android.model.transfermethod.BankAccountQueryParam;
import com.hyperwallet.android.model.transfermethod.BankCard;
import com.hyperwallet.android.model.transfermethod.BankCardQueryParam;
import com.hyperwallet.android.model.transfermethod.PayPalAccount;
import com.hyperwallet.android.model.transfermethod.PayPalAccountQueryParam;
import com.hyperwallet.android.model.transfermethod.TransferMethodQueryParam;
import com.hyperwallet.android.model.transfermethod.VenmoAccount;
import com.hyperwallet.android.model.transfermethod.VenmoAccountQueryParam;
import com.hyperwallet.android.model.user.User;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

/**
 * Every request first asks the provider for the authentication token, a JWT whose payload's "sub"
 * is the user token (read without a signature check), then answers on the listener's handler.
 */
public class Hyperwallet {
    private static Hyperwallet instance;
    /** Each user's transfer methods by token, in creation order. */
    private static final Map<String, Map<String, JsonModel>> TRANSFER_METHODS = new HashMap<>();

    private final HyperwalletAuthenticationTokenProvider provider;

    private Hyperwallet(HyperwalletAuthenticationTokenProvider provider) {
        this.provider = provider;
    }

    public static synchronized Hyperwallet getInstance(HyperwalletAuthenticationTokenProvider provider) {
        if (instance == null) {
            instance = new Hyperwallet(provider);
        }
        return instance;
    }

    public static synchronized Hyperwallet getDefault() {
        if (instance == null) {
            throw new IllegalStateException("Hyperwallet is not initialized: call getInstance first");
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public void getUser(HyperwalletListener<User> listener) {
        // Only the user token is set here, and it is taken from the authentication token, whereas
        // the real SDK answers with the user's whole profile as the server holds it.
        submit(listener, user -> new User(new JSONObject().put("token", user)));
    }

    public void listBankCards(BankCardQueryParam query, HyperwalletListener<PageList<BankCard>> listener) {
        list(BankCard.class, query, listener);
    }

    public void createBankCard(BankCard bankCard, HyperwalletListener<BankCard> listener) {
        create(bankCard, BankCard::new, listener);
    }

    public void updateBankCard(BankCard bankCard, HyperwalletListener<BankCard> listener) {
        submit(listener, user -> {
            JSONObject fields = bankCard.toJsonObject();
            BankCard stored = find(user, BankCard.class, fields.optString("token"));
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.toJsonObject().put(key, fields.get(key));
            }
            return stored;
        });
    }

    public void deactivateBankCard(String userToken, String transferMethodToken, HyperwalletListener<StatusTransition> listener) {
        deactivate(BankCard.class, userToken, transferMethodToken, listener);
    }

    public void listBankAccounts(BankAccountQueryParam query, HyperwalletListener<PageList<BankAccount>> listener) {
        list(BankAccount.class, query, listener);
    }

    public void createBankAccount(BankAccount bankAccount, HyperwalletListener<BankAccount> listener) {
        create(bankAccount, BankAccount::new, listener);
    }

    public void deactivateBankAccount(String userToken, String transferMethodToken, HyperwalletListener<StatusTransition> listener) {
        deactivate(BankAccount.class, userToken, transferMethodToken, listener);
    }

    public void listPayPalAccounts(PayPalAccountQueryParam query, HyperwalletListener<PageList<PayPalAccount>> listener) {
        list(PayPalAccount.class, query, listener);
    }

    public void createPayPalAccount(PayPalAccount payPalAccount, HyperwalletListener<PayPalAccount> listener) {
        create(payPalAccount, PayPalAccount::new, listener);
    }

    public void deactivatePayPalAccount(String userToken, String transferMethodToken, HyperwalletListener<StatusTransition> listener) {
        deactivate(PayPalAccount.class, userToken, transferMethodToken, listener);
    }

    public void listVenmoAccounts(VenmoAccountQueryParam query, HyperwalletListener<PageList<VenmoAccount>> listener) {
        list(VenmoAccount.class, query, listener);
    }

    public void createVenmoAccount(VenmoAccount venmoAccount, HyperwalletListener<VenmoAccount> listener) {
        create(venmoAccount, VenmoAccount::new, listener);
    }

    public void deactivateVenmoAccount(String userToken, String transferMethodToken, HyperwalletListener<StatusTransition> listener) {
        deactivate(VenmoAccount.class, userToken, transferMethodToken, listener);
    }

    private interface Request<T> {
        T answer(String userToken) throws Exception;
    }

    private <T> void submit(HyperwalletListener<T> listener, Request<T> request) {
        provider.retrieveAuthenticationToken(authenticationToken -> {
            Runnable answer;
            try {
                T result;
                synchronized (TRANSFER_METHODS) {
                    result = request.answer(userToken(authenticationToken));
                }
                answer = () -> listener.onSuccess(result);
            } catch (Exception e) {
                HyperwalletException failure = e instanceof HyperwalletException ? (HyperwalletException) e
                        : new HyperwalletException("EXCEPTION", e.getMessage(), null);
                answer = () -> listener.onFailure(failure);
            }
            listener.getHandler().post(answer);
        });
    }

    private static String userToken(String authenticationToken) throws HyperwalletException {
        if (authenticationToken == null || authenticationToken.isEmpty()) {
            throw new HyperwalletException("AUTHENTICATION_TOKEN_MISSING", "No authentication token", null);
        }
        try {
            byte[] payload = Base64.decode(authenticationToken.split("\\.")[1], Base64.URL_SAFE);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8)).getString("sub");
        } catch (Exception e) {
            throw new HyperwalletException("AUTHENTICATION_TOKEN_INVALID", "The authentication token names no user", null);
        }
    }

    private static Map<String, JsonModel> transferMethods(String userToken) {
        return TRANSFER_METHODS.computeIfAbsent(userToken, user -> new LinkedHashMap<>());
    }

    private static <T extends JsonModel> T find(String userToken, Class<T> kind, String token) throws HyperwalletException {
        JsonModel stored = transferMethods(userToken).get(token);
        if (!kind.isInstance(stored)) {
            throw new HyperwalletException("TRANSFER_METHOD_NOT_FOUND", "No " + kind.getSimpleName() + " has the token " + token, "token");
        }
        return kind.cast(stored);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private <T extends JsonModel> void list(Class<T> kind, TransferMethodQueryParam query, HyperwalletListener<PageList<T>> listener) {
        submit(listener, user -> {
            List<T> found = new ArrayList<>();
            for (JsonModel method : transferMethods(user).values()) {
                if (kind.isInstance(method) && method.toJsonObject().getString("status").equals(query.status)) {
                    found.add(kind.cast(method));
                }
            }
            if (query.sortByCreatedOnAsc) {
                found.sort(Comparator.comparing(method -> method.toJsonObject().optString("createdOn")));
            }
            // Every match comes back in a single page here, with no limit, offset or count,
            // whereas the real SDK's lists are paged.
            return found.isEmpty() ? null : new PageList<>(found);
        });
    }

    private <T extends JsonModel> void create(T method, Function<JSONObject, T> kind, HyperwalletListener<T> listener) {
        submit(listener, user -> {
            T stored = kind.apply(new JSONObject(method.toJsonString())
                    .put("token", "trm-" + UUID.randomUUID())
                    .put("status", "ACTIVATED")
                    .put("createdOn", now()));
            transferMethods(user).put(stored.toJsonObject().getString("token"), stored);
            return stored;
        });
    }

    private void deactivate(Class<? extends JsonModel> kind, String userToken, String token, HyperwalletListener<StatusTransition> listener) {
        submit(listener, user -> {
            JSONObject fields = find(userToken, kind, token).toJsonObject();
            StatusTransition transition = new StatusTransition(new JSONObject()
                    .put("token", "sts-" + UUID.randomUUID())
                    .put("transition", "DE_ACTIVATED")
                    .put("fromStatus", fields.getString("status"))
                    .put("toStatus", "DE_ACTIVATED")
                    .put("createdOn", now()));
            fields.put("status", "DE_ACTIVATED");
            return transition;
        });
    }
}
