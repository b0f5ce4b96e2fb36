// Stand-in for the Fyber ad service: a reward refused by the currency server.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
}
