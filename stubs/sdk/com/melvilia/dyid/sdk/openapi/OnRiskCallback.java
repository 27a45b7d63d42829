/*
 * Stand-in for the maker's risk-control module (com.melvilia.dyid): the answer of checkRisk,
 * a result code (0 = checked) and a risk code (0 = no risk, the player may go on).
 */
package com.melvilia.dyid.sdk.openapi;

public interface OnRiskCallback {
    void onRiskCallback(int code, int riskCode);
}
