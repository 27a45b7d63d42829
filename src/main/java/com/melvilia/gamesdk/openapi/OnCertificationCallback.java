/*
 * Reports certification info: success with a state and an age, or failure with a string code and a
 * message.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 实名认证信息回调
 */
public interface OnCertificationCallback {

    /**
     * @param certif 1: 已实名
     * @param age    年龄
     */
    void onCertificationSuccess(int certif, int age);

    void onCertificationFailure(String code, String message);
}
