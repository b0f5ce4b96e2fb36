// Stand-in for the Fyber ad service: the reward for a completed video.
package com.fyber.currency;

public class VirtualCurrencyResponse {
}
