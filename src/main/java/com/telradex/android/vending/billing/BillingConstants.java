package com.telradex.android.vending.billing;

@Deprecated
public class BillingConstants {

        // The response codes for a request.
        public enum ResponseCode {
                /**
                 * fromCode indexes values() by ordinal, so the order here is part of the protocol.
                 * Out-of-range codes, such as 7 or -1, become RESULT_ERROR.
                 */
                RESULT_OK, // 0
                RESULT_USER_CANCELED, // 1
                RESULT_SERVICE_UNAVAILABLE, // 2
                RESULT_BILLING_UNAVAILABLE, // 3
                RESULT_ITEM_UNAVAILABLE, // 4
                RESULT_DEVELOPER_ERROR, // 5
                RESULT_ERROR; // 6
                // Converts from an ordinal value to the ResponseCode
                public static ResponseCode fromCode(int code) {
                        ResponseCode[] values = ResponseCode.values();
                        return code >= 0 && code < values.length ? values[code] : RESULT_ERROR;
                }
        }
        /**
         * Negative, so BillingService never stores a request under this id.
         */
        public static long noRequestId = -1L;
        // The purchase states of an item.
        public enum PurchaseState {
                PURCHASED, // 0
                CANCELED, // 1
                REFUNDED, // 2
                SUBSCRIPTION_EXPIRED; // 3
                // Converts from an ordinal value to the PurchaseState
                public static PurchaseState fromCode(int code) {
                        PurchaseState[] values = PurchaseState.values();
                        // Unknown codes map to CANCELED, for example fromCode(4).
                        return 0 <= code && code < values.length ? values[code] : CANCELED;
                }
        }

}
