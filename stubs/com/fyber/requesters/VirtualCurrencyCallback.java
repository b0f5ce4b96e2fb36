// Stand-in for the Fyber ad service: the answer of the currency server.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {

    void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse);

    void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse);

    void onRequestError(RequestError requestError);
}
