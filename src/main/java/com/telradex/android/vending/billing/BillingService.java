package com.telradex.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.vending.billing.BillingConstants.ResponseCode;
import com.telradex.android.vending.billing.Security.ParsedPurchase;
import com.telradex.license.rest.client.LicenseChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Started service that sends billing requests through one bound remote interface and is itself the
 * ServiceConnection for that bind. Requests made before the bind completes wait in pendingRequests
 * and run from onServiceConnected.
 */
@Deprecated
public class BillingService extends Service implements ServiceConnection {

        /**
         * Interface to the Market billing service; null while not connected.
         */
        private static com.android.vending.a.b marketService;

        private final IBinder binder = new LocalBinder();

        /**
         * Created only by initTimesheetClient; while it is null, handleCommand2 skips the
         * state-change REST call.
         */
        private LicenseChecker timesheetClient;

        /**
         * attachBaseContext throws if a base context is already set, so this only works once, and
         * only on an instance that has no base context yet.
         */
        public void initTimesheetClient(Context context) {
                this.attachBaseContext(context);
                Log.i("BillingService", "appName=" + context.getPackageName());
                // When the "debug" properties can't be loaded, the URL stays null and is passed to
                // LicenseChecker as null.
                Properties props = new ExternalStorage(context).loadProperties("debug");
                String timesheetUrl = null;
                if (props != null) {
                        timesheetUrl = props.getProperty("timesheet_url");
                }
                timesheetClient = new LicenseChecker("com.telradex.android.timesheet", timesheetUrl);
        }

        @Override
        public IBinder onBind(Intent intent) {
                return this.binder;
        }

        /**
         * Queue to keep track of requests that haven't yet been sent because we're
         * waiting for the
         * service to bind. Once we bind, we take requests off the queue and send
         * them; sent requests with a request id are kept in sentRequests.
         */
        private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

        /**
         * Requests that have already been sent, by request id. When we get
         * a response for a certain request, we extract out the corresponding
         * request from this map and remove it.
         */
        private static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

        /**
         * The base class for all Market billing requests.
         */
        public abstract class BillingRequest {
                /**
                 * -1 means the request is not tied to a start; runPendingRequests only stops the
                 * service for start ids of 0 or more.
                 */
                private final int startId;

                /**
                 * Set by run() from sendRequest(); a negative id (noRequestId) is never stored in
                 * sentRequests.
                 */
                protected long requestId;

                /**
                 * @param startId
                 *            is the startId provided by Android with the intent that
                 *            started this service. We use this startId to
                 *            determine when to stopSelf(). When we have
                 *            completed all pending requests, we'll stop the service
                 *            using this startId.
                 */
                public BillingRequest(int startId) {
                        this.startId = startId;
                }

                public int getStartId() {
                        return startId;
                }

                /**
                 * Run the request, starting the connection if necessary.
                 *
                 * @returns true if the request was successfully run or enqueued;
                 *          false if the connection could not be opened.
                 */
                public boolean schedule() {
                        // Only a null marketService or a RemoteException makes run() fail. In that
                        // case the request is queued behind a new bind and runs again from
                        // onServiceConnected. If binding also fails, the request is dropped and
                        // false is returned.
                        if (!run()) {
                                // binding if the service is not connected
                                if (bindMarketService()) {
                                        pendingRequests.add(this);
                                } else {
                                        return false;
                                }
                        }
                        return true;
                }

                /**
                 * Run the request, assumes that the service is correctly bound.
                 *
                 * @returns true if the request was sent;
                 *          false if it should be retried.
                 */
                public boolean run() {
                        // Returns true whenever the remote call returned, even with a negative
                        // request id. Only a missing connection or a RemoteException gives false,
                        // so that the caller retries.
                        Log.d("BillingService", this.getClass().getSimpleName());
                        if (marketService != null) {
                                try {
                                        this.requestId = sendRequest();
                                        Log.d("BillingService", "request id: " + this.requestId);
                                        if (this.requestId >= 0) {
                                                // Only requests with an id can later be matched by
                                                // handleResponse to a RESPONSE_CODE intent.
                                                sentRequests.put(this.requestId, this);
                                        }
                                        return true;
                                } catch (RemoteException e) {
                                        onRemoteException(e);
                                }
                        }
                        return false;
                }
                protected void onRemoteException(RemoteException e) {
                        Log.w("BillingService", "remote billing service crashed");
                        // Clearing the shared interface makes later run() calls fail, so
                        // schedule() binds again.
                        marketService = null;
                }
                abstract protected long sendRequest() throws RemoteException;
                protected void onResponse(BillingConstants.ResponseCode code) {
                        // default implementation does nothing
                }
                /**
                 * Keys every request carries; the API version is 2 for all methods here.
                 */
                protected Bundle makeRequestBundle(String method) {
                        Bundle request = new Bundle();
                        request.putString("BILLING_REQUEST", method);
                        request.putInt("API_VERSION", 2);
                        request.putString("PACKAGE_NAME", getPackageName());
                        return request;
                }
                /**
                 * Logs at error level whatever code came back, RESULT_OK included. A missing
                 * RESPONSE_CODE reads as 0, which is RESULT_OK.
                 */
                protected void logUnexpectedResponse(String methodName, Bundle response) {
                        Log.e("BillingService", methodName + " received "
                                + BillingConstants.ResponseCode.fromCode(response.getInt("RESPONSE_CODE")).toString());
                }
        }
        /**
         * Wrapper class that checks if in-app billing is supported.
         */
        public class CheckBillingSupportedRequest extends BillingRequest {
                public String itemType = null;
                /**
                 * The result goes to PurchaseHandler.setBillingSupported rather than arriving as a
                 * response intent. For that reason sendRequest returns noRequestId, and this
                 * request never enters sentRequests.
                 */
                public CheckBillingSupportedRequest(String itemType) {
                        // not tied to a start id
                        super(-1);
                        this.itemType = itemType;
                }

                @Override
                protected long sendRequest() throws RemoteException {
                        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
                        if (itemType != null) {
                                request.putString("ITEM_TYPE", itemType);
                        }
                        Bundle response = marketService.a(request);
                        int responseCode = response.getInt("RESPONSE_CODE");
                        Log.i("BillingService", "CheckBillingSupported response code: "
                                + BillingConstants.ResponseCode.fromCode(responseCode));
                        // Compares the raw int with an ordinal, so the order of ResponseCode must
                        // match the codes the service sends.
                        boolean billingSupported = (responseCode == BillingConstants.ResponseCode.RESULT_OK.ordinal());
                        PurchaseHandler.setBillingSupported(billingSupported, itemType);
                        return BillingConstants.noRequestId;
                }
        }
        /**
         * Wrapper class that requests a purchase.
         */
        public class PurchaseRequest extends BillingRequest {
                public final String itemId;
                public final String developerPayload;
                public final String itemType;

                public PurchaseRequest(String itemId, String itemType, String developerPayload) {
                        super(-1);
                        this.itemId = itemId;
                        this.developerPayload = developerPayload;
                        this.itemType = itemType;
                }

                @Override
                protected long sendRequest() throws RemoteException {
                        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
                        request.putString("ITEM_ID", itemId);
                        request.putString("ITEM_TYPE", itemType);
                        if (developerPayload != null) {
                                request.putString("DEVELOPER_PAYLOAD", developerPayload);
                        }
                        Bundle response = marketService.a(request);
                        // Without a PURCHASE_INTENT nothing is launched and noRequestId is
                        // returned, so onResponse is never reached for this request.
                        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
                        if (pendingIntent == null) {
                                Log.e("BillingService", "Error with requestPurchase");
                                return BillingConstants.noRequestId;
                        }
                        Intent intent = new Intent();
                        PurchaseHandler.launchIntent(pendingIntent, intent);
                        // A missing REQUEST_ID gives noRequestId, which keeps the request out of
                        // sentRequests.
                        return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
                }
                @Override
                protected void onResponse(BillingConstants.ResponseCode response) {
                        PurchaseHandler.handleResponse(BillingService.this, this, response);
                }
        }
        /**
         * Wrapper class that confirms a list of notifications to the server.
         */
        public class ConfirmNotificationsRequest extends BillingRequest {
                final String[] notificationIds;

                /**
                 * Carries the real startId, so once this runs from the queue the service may be
                 * stopped.
                 */
                public ConfirmNotificationsRequest(int startId, String[] ids) {
                        super(startId);
                        notificationIds = ids;
                }

                @Override
                protected long sendRequest() throws RemoteException {
                        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
                        request.putStringArray("NOTIFY_IDS", notificationIds);
                        Bundle response = marketService.a(request);
                        logUnexpectedResponse("confirmNotifications", response);
                        return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
                }
        }
        /**
         * Wrapper class that sends a GET_PURCHASE_INFORMATION message to the server
         */
        public class GetPurchaseInformationRequest extends BillingRequest {
                long nonce;
                final String[] notificationIds;

                public GetPurchaseInformationRequest(int startId, String[] notifyIds) {
                        super(startId);
                        notificationIds = notifyIds;
                }

                @Override
                protected long sendRequest() throws RemoteException {
                        // A new nonce is made on every attempt. The one from a failed attempt is
                        // removed again in onRemoteException.
                        nonce = Security.generateNonce();
                        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
                        request.putLong("NONCE", nonce);
                        request.putStringArray("NOTIFY_IDS", notificationIds);
                        Bundle response = marketService.a(request);
                        logUnexpectedResponse("getPurchaseInformation", response);
                        return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
                }
                @Override
                protected void onRemoteException(RemoteException e) {
                        super.onRemoteException(e);
                        Security.removeNonce(nonce);
                }
        }
        /**
         * Wrapper class that requests the transactions of all managed items to be
         * restored. A nonce is generated for the request and removed again if the
         * remote call fails.
         */
        public class RestoreTransactionsRequest extends BillingRequest {
                long nonce;
                public RestoreTransactionsRequest() {
                        // This request is not tied to any start id.
                        super(-1);
                }
                @Override
                protected long sendRequest() throws RemoteException {
                        // A new nonce on every attempt. If the call throws, onRemoteException
                        // removes this attempt's nonce.
                        nonce = Security.generateNonce();
                        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
                        request.putLong("NONCE", nonce);
                        Bundle response = marketService.a(request);
                        logUnexpectedResponse("restoreTransactions", response);
                        return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
                }
                @Override
                protected void onRemoteException(RemoteException e) {
                        super.onRemoteException(e);
                        Security.removeNonce(nonce);
                }
                @Override
                protected void onResponse(BillingConstants.ResponseCode response) {
                        PurchaseHandler.handleResponse(BillingService.this, this, response);
                }
        }
        /**
         * Handles the intent the service was started with.
         *
         * @param intent
         *            the intent for the service to execute.
         */
        @Override
        public void onStart(Intent intent, int startId) {
                super.onStart(intent, startId);
                handleCommand2(intent, startId);
        }
        /**
         * Null intents are ignored. For the four known actions, a ';'-separated line is appended
         * to license.log when the file can be opened, for example "time;action;3;a,b" for
         * CONFIRM_NOTIFICATION. If logging fails, the action still runs. Unknown actions only open
         * and close the log.
         */
        public void handleCommand2(Intent intent, int startId) {
                if (intent != null) {
                        String action = intent.getAction();
                        Log.i("BillingService", "handleCommand() action: " + action);
                        ExternalStorage externalStorage = new ExternalStorage(this.getApplicationContext());
                        File file = externalStorage.getPackageDir("license.log");
                        PrintWriter out;
                        try {
                                if (file == null) {
                                        throw new IOException("no writable storage for license.log");
                                }
                                // Append mode keeps earlier lines in the file.
                                FileWriter fileWriter = new FileWriter(file, true);
                                out = new PrintWriter(fileWriter);
                        } catch (IOException e) {
                                Log.e("BillingService", "unable to log license info", e);
                                out = null;
                        }
                        PrintWriter lm = out;
                        if ("com.telradex.android.CONFIRM_NOTIFICATION".equals(action)) {
                                String[] notifyIds = intent.getStringArrayExtra("notification_id");
                                if (lm != null) {
                                        StringBuffer buffer = new StringBuffer();
                                        for (String notifyId : notifyIds) {
                                                buffer.append(notifyId);
                                                buffer.append(',');
                                        }
                                        // drop the trailing separator
                                        if (buffer.length() > 0) {
                                                buffer.setLength(buffer.length() - 1);
                                        }
                                        lm.println(System.currentTimeMillis() + ";" + action + ";" + startId + ";" + buffer.toString());
                                }
                                confirmNotifications(startId, notifyIds);
                        } else if ("com.telradex.android.GET_PURCHASE_INFORMATION".equals(action)) {
                                String notifyId = intent.getStringExtra("notification_id");
                                if (lm != null) {
                                        lm.println(System.currentTimeMillis() + ";" + action + ";" + notifyId);
                                }
                                // The single id is wrapped so it can share the array-based
                                // request.
                                getPurchaseInformation(startId, new String[]{notifyId});
                        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                                String signedData = intent.getStringExtra("inapp_signed_data");
                                String signature = intent.getStringExtra("inapp_signature");
                                if (lm != null) {
                                        lm.println(System.currentTimeMillis() + ";" + action + ";" + signature + ";" + signedData);
                                }
                                if (timesheetClient != null) {
                                        // Any failure of the REST call, runtime errors included,
                                        // is only logged, so verifyPurchases below still runs.
                                        try {
                                                timesheetClient.checkStateChange("", startId, signedData, signature);
                                                Log.d("BillingService", "successfull rest call stateChange");
                                        } catch (Throwable t) {
                                                Log.e("BillingService", "error in rest call stateChange", t);
                                        }
                                }
                                verifyPurchases(startId, signedData, signature);
                        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                                // A missing request_id gives -1, which never matches sentRequests.
                                // A missing response_code becomes RESULT_ERROR.
                                long requestId = intent.getLongExtra("request_id", -1L);
                                int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
                                ResponseCode responseCode = ResponseCode.fromCode(responseCodeIndex);
                                if (lm != null) {
                                        lm.println(System.currentTimeMillis() + ";" + action + ";" + requestId + ";" + responseCodeIndex + ";" + responseCode);
                                }
                                this.handleResponse(requestId, responseCode);
                        }
                        // Closing flushes the appended line to the file.
                        if (lm != null) {
                                lm.close();
                        }
                }
        }

        /**
         * Binds to the MarketBillingService and returns true if the bind
         * succeeded.
         * @returns true if the bind succeeded; false otherwise
         */
        private boolean bindMarketService() {
                try {
                        Log.i("BillingService", "binding to Market billing service");
                        // BIND_AUTO_CREATE creates the remote service if it is not running. Both a
                        // false return and a SecurityException are reported as false.
                        boolean e = this.bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
                                BIND_AUTO_CREATE);
                        if (e) {
                                return true;
                        }
                        Log.e("BillingService", "Could not bind to service.");
                } catch (SecurityException e) {
                        Log.e("BillingService", "Security exception: " + e);
                }
                return false;
        }
        /**
         * Checks if in-app billing is supported.
         *
         * @param itemType
         *            Item type to check status of; may be null.
         * @return true if the request was run or enqueued, false
         *         otherwise.
         */
        public boolean checkBillingSupported(String itemType) {
                return new CheckBillingSupportedRequest(itemType).schedule();
        }
        /**
         * Requests the purchase of an item.
         *
         * @param productId
         *            the id of the item
         * @param itemType
         *            the type of the item
         * @param developerPayload
         *            developer provided info sent along with the request; may be null
         * @return boolean indicating if the request was successfully run or enqueued.
         */
        public boolean requestPurchase(String productId, String itemType, String developerPayload) {
                return new PurchaseRequest(productId, itemType, developerPayload).schedule();
        }
        /**
         * Requests transaction information for all managed items.
         *
         * @return boolean indicating if the request was successfully run or enqueued.
         */
        public boolean restoreTransactions() {
                return new RestoreTransactionsRequest().schedule();
        }
        /**
         * Signals that the transactions have been stored on the client.
         *
         * @param startId
         *            is the startId provided by Android with the intent that
         *            started this service. We use this startId to determine
         *            when to stopSelf(). When we have completed all pending
         *            requests, we'll stop the service using this startId.
         * @param notifyIds
         *            list of notification IDs to confirm.
         * @return boolean indicating if the request was successfully run or enqueued.
         */
        private boolean confirmNotifications(int startId, String[] notifyIds) {
                return new ConfirmNotificationsRequest(startId, notifyIds).schedule();
        }
        /**
         * Asks Market Billing service to send the purchase information for the
         * given list of notification Ids.
         *
         * @param startId
         *            is the startId provided by Android with the intent that
         *            started this service. We use this startId to
         *            determine
         *            when to stopSelf(). When we have completed all pending requests, we'll stop the service
         *            using this startId.
         * @param notifyIds
         *            list of notification Ids.
         * @return boolean indicating if the request was successfully run or enqueued.
         */
        private boolean getPurchaseInformation(int startId, String[] notifyIds) {
                return new GetPurchaseInformationRequest(startId, notifyIds).schedule();
        }
        /**
         * Parses the signed purchase data, notifies the application of each
         * purchase and confirms the received notifications.
         *
         * @param startId
         *            is the startId provided by Android with the intent that
         *            started this service; used for the confirm notifications
         *            request.
         * @param signedData
         * @param signature
         */
        private void verifyPurchases(int startId, String signedData, String signature) {
                // A null result means nothing is handled, confirmed or recorded.
                ArrayList<ParsedPurchase> purchases = Security.parsePurchases(signedData, signature);
                if (purchases == null) {
                        return;
                }
                ArrayList<String> notifyList = new ArrayList<String>();
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                        ParsedPurchase purchase = (ParsedPurchase)iterator.next();
                        // Purchases without a notification id are still passed to PurchaseHandler
                        // but are not confirmed.
                        if (purchase.notificationId != null) {
                                notifyList.add(purchase.notificationId);
                        }
                        PurchaseHandler.handlePurchase(this, purchase.orderId, purchase.productId,
                                purchase.packageName, purchase.purchaseState,
                                purchase.developerPayload);
                }
                StateStore stateStore = new StateStore(this.getApplicationContext());
                // Recorded on every parse that did not return null, even when the list was empty.
                stateStore.record("restored");
                if (!notifyList.isEmpty()) {
                        // A confirm request is sent only when at least one id was collected.
                        String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
                        confirmNotifications(startId, notifyIds);
                }
        }
        /**
         * This is called when we receive a response code from Market for a
         * request that we made. The matching sent request is notified and
         * removed.
         *
         * @param requestId
         *            the id of the request we're responding to
         * @param responseCode
         *            the response code for the request
         */
        private void handleResponse(long requestId, ResponseCode responseCode) {
                // The entry is removed even when nothing matched, so a repeated response for the
                // same id finds nothing.
                BillingRequest request = (BillingRequest)sentRequests.get(requestId);
                if (request != null) {
                        Log.d("BillingService", request.getClass().getSimpleName() + ": " + responseCode);
                        request.onResponse(responseCode);
                }
                sentRequests.remove(requestId);
        }
        /**
         * Runs any pending requests that are waiting for a connection to the
         * service to be established.
         */
        private void runPendingRequests() {
                // stopSelf(startId) stops the service only when that id is the latest start, so
                // the largest id among the sent requests is used. Requests with -1 do not count.
                int maxStartId = -1;
                for (;;) {
                        // peek first and remove only after a successful run, so a request that
                        // failed stays at the head and the order is kept.
                        BillingRequest request = pendingRequests.peek();
                        if (request == null) {
                                break;
                        }
                        if (request.run()) {
                                pendingRequests.remove();
                                if (maxStartId < request.getStartId()) {
                                        maxStartId = request.getStartId();
                                }
                        } else {
                                // Still waiting to connect to MarketBillingService, so we're done for now.
                                // But we might need to bind to the service here if we didn't earlier.
                                bindMarketService();
                                return;
                        }
                }
                // We've run all of our pending requests.
                // It's now OK to stop the service.
                if (maxStartId >= 0) {
                        Log.i("BillingService", "stopping service, startId: " + maxStartId);
                        stopSelf(maxStartId);
                }
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("BillingService", "Billing service connected");
                // Static, so all instances share it. It is set here and cleared on disconnect or
                // after a RemoteException.
                marketService = com.android.vending.a.b.a_2.a(service);
                runPendingRequests();
        }

        @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        marketService = null;
    }

    /**
     * unbindService throws IllegalArgumentException when this service is not bound; swallowing it
     * makes repeated calls harmless.
     */
    public void unbindMarketService() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException ex) {
            // ignore    - do nothing here
        }
    }

    public class LocalBinder extends Binder {
    }

}
