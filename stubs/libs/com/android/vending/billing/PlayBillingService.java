// Stand-in for the Play Store's in-app billing service (the host side that the served Play Billing library binds to):
// answers the library's IInAppBillingService binder calls from an in-memory store catalogue and purchase book. No one
// pays here: a purchase sheet ends unpaid (USER_CANCELED); only a test's own call to purchase() records a purchase.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
    private static PlayBillingService instance;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** purchase token -> purchase (Play's purchase JSON), owned until consumed. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    private PlayBillingService(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized PlayBillingService get(Context context) {
        if (instance == null) instance = new PlayBillingService(context);
        return instance;
    }

    /** The store console: a subscription with one base plan of one pricing phase. */
    public synchronized void addSubscription(String productId, String name, long priceMicros, String currency, String period) {
        try {
            JSONObject phase = new JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", currency)
                .put("formattedPrice", (priceMicros / 1e6) + " " + currency).put("billingPeriod", period)
                .put("recurrenceMode", 1).put("billingCycleCount", 0);
            JSONObject offer = new JSONObject().put("basePlanId", productId + "-base").put("offerIdToken", "offer-" + productId)
                .put("offerTags", new JSONArray()).put("pricingPhases", new JSONArray().put(phase));
            catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "subs").put("title", name)
                .put("name", name).put("description", name).put("skuDetailsToken", "details-" + productId)
                .put("subscriptionOfferDetails", new JSONArray().put(offer)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A test's own call: the user pays for [productId] in the store. The store books the purchase and tells the app
     * as Play does (PURCHASES_UPDATED broadcast). Returns the purchase token.
     */
    public String purchase(String productId) {
        JSONObject p;
        synchronized (this) {
            if (!catalogue.containsKey(productId)) throw new IllegalArgumentException("not in the store: " + productId);
            String token = "token-" + UUID.randomUUID();
            try {
                p = new JSONObject().put("orderId", "GPA." + token.substring(6, 14)).put("packageName", context.getPackageName())
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("quantity", 1).put("autoRenewing", true).put("acknowledged", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Purchases stay booked until consumed: nothing here refunds an unacknowledged one
            // after three days, or renews or ends a subscription, as Play does.
            purchases.put(token, p);
        }
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        data.add(p.toString());
        // Every signature is empty, whereas Play sends a signature of each purchase's JSON, so a
        // check of it against the app's public key cannot pass here.
        signatures.add("");
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(context.getPackageName())
            .putExtra("RESPONSE_CODE", OK).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data)
            .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures),
            "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST");
        return p.optString("purchaseToken");
    }

    /** Whether the app acknowledged the purchase of [token] (Play refunds unacknowledged ones). */
    public synchronized boolean isAcknowledged(String token) {
        JSONObject p = purchases.get(token);
        return p != null && p.optBoolean("acknowledged");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        String packageName = data.readString();
        switch (code) {
            case 1: // isBillingSupported(api, package, type)
            case 10: // isBillingSupportedExtraParams(api, package, type, extras)
                reply.writeNoException();
                reply.writeInt(OK);
                return true;
            case 901: { // getSkuDetailsExtraParams(api, package, type, {ITEM_ID_LIST}, extras)
                String type = data.readString();
                Bundle items = readBundle(data);
                ArrayList<String> details = new ArrayList<>();
                synchronized (this) {
                    for (String id : items.getStringArrayList("ITEM_ID_LIST")) {
                        JSONObject d = catalogue.get(id);
                        if (d != null && d.optString("type").equals(type)) details.add(d.toString());
                    }
                }
                Bundle out = response(OK, null);
                out.putStringArrayList("DETAILS_LIST", details);
                return writeBundle(reply, out);
            }
            case 8: { // getBuyIntentExtraParams(api, package, sku, type, payload, extras): the sheet ends unpaid
                String sku = data.readString();
                synchronized (this) {
                    for (JSONObject p : purchases.values()) {
                        if (p.optString("productId").equals(sku)) return writeBundle(reply, response(7, "Item is already owned."));
                    }
                    if (!catalogue.containsKey(sku)) return writeBundle(reply, response(ITEM_UNAVAILABLE, "Item is not available."));
                }
                // There is never a BUY_INTENT: the sheet always ends USER_CANCELED, whereas Play
                // answers OK with a pending intent for its purchase screen. Only purchase() books
                // a purchase.
                return writeBundle(reply, response(USER_CANCELED, "No payment was made."));
            }
            case 4: // getPurchases(api, package, type, continuationToken)
            case 11: { // getPurchasesExtraParams(api, package, type, continuationToken, extras)
                String type = data.readString();
                // All matching purchases go into one reply with no INAPP_CONTINUATION_TOKEN,
                // whereas Play may split a long list into pages.
                ArrayList<String> ids = new ArrayList<>(), list = new ArrayList<>(), signatures = new ArrayList<>();
                synchronized (this) {
                    for (JSONObject p : purchases.values()) {
                        JSONObject d = catalogue.get(p.optString("productId"));
                        if (d == null || !d.optString("type").equals(type)) continue;
                        ids.add(p.optString("productId"));
                        list.add(p.toString());
                        signatures.add("");
                    }
                }
                Bundle out = response(OK, null);
                out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
                out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
                out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return writeBundle(reply, out);
            }
            case 902: { // acknowledgePurchaseExtraParams(api, package, token, extras)
                String token = data.readString();
                synchronized (this) {
                    JSONObject p = purchases.get(token);
                    if (p == null) return writeBundle(reply, response(ITEM_NOT_OWNED, "Unknown purchase token."));
                    try { p.put("acknowledged", true); } catch (JSONException e) { throw new IllegalStateException(e); }
                }
                return writeBundle(reply, response(OK, null));
            }
            case 12: { // consumePurchaseExtraParams(api, package, token, extras)
                String token = data.readString();
                synchronized (this) {
                    if (purchases.remove(token) == null) return writeBundle(reply, response(ITEM_NOT_OWNED, "Unknown purchase token."));
                }
                return writeBundle(reply, response(OK, null));
            }
            default:
                return false;
        }
    }

    private static Bundle response(int code, String debugMessage) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        if (debugMessage != null) b.putString("DEBUG_MESSAGE", debugMessage);
        return b;
    }

    private static Bundle readBundle(Parcel p) {
        return p.readInt() != 0 ? Bundle.CREATOR.createFromParcel(p) : new Bundle();
    }

    private static boolean writeBundle(Parcel reply, Bundle b) {
        reply.writeNoException();
        reply.writeInt(1);
        b.writeToParcel(reply, 0);
        return true;
    }
}
