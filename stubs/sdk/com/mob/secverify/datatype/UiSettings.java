/*
 * Stand-in for MobTech SecVerify's UiSettings: the look of the one-key authorization page, built
 * with a Builder. The settings are kept by name (the page is never shown here: no carrier).
 */
package com.mob.secverify.datatype;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UiSettings {

    private final Map<String, Object> settings;

    private UiSettings(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(new HashMap<>(settings));
    }

    public static class Builder {

        private final Map<String, Object> settings = new HashMap<>();

        private Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setDialogMaskBackgroundClickClose(boolean value) {
            return put("dialogMaskBackgroundClickClose", value);
        }

        public Builder setLogoHidden(boolean value) {
            return put("logoHidden", value);
        }

        public Builder setNavCloseImgHidden(boolean value) {
            return put("navCloseImgHidden", value);
        }

        public Builder setDialogTheme(boolean value) {
            return put("dialogTheme", value);
        }

        public Builder setDialogAlignBottom(boolean value) {
            return put("dialogAlignBottom", value);
        }

        public Builder setLoginBtnTextId(String value) {
            return put("loginBtnTextId", value);
        }

        public Builder setLoginBtnOffsetY(int value) {
            return put("loginBtnOffsetY", value);
        }

        public Builder setLoginBtnHeight(int value) {
            return put("loginBtnHeight", value);
        }

        public Builder setLoginBtnWidth(int value) {
            return put("loginBtnWidth", value);
        }

        public Builder setLoginBtnImgId(int value) {
            return put("loginBtnImgId", value);
        }

        public Builder setNumberSizeId(int value) {
            return put("numberSizeId", value);
        }

        public Builder setNumberColorId(int value) {
            return put("numberColorId", value);
        }

        public Builder setNumberOffsetY(int value) {
            return put("numberOffsetY", value);
        }

        public Builder setSloganOffsetY(int value) {
            return put("sloganOffsetY", value);
        }

        public Builder setSloganTextSize(int value) {
            return put("sloganTextSize", value);
        }

        public Builder setSloganTextColor(int value) {
            return put("sloganTextColor", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return put("switchAccHidden", value);
        }

        public Builder setDialogWidth(int value) {
            return put("dialogWidth", value);
        }

        public Builder setDialogHeight(int value) {
            return put("dialogHeight", value);
        }

        public Builder setAgreementBaseTextColorId(int value) {
            return put("agreementBaseTextColorId", value);
        }

        public Builder setAgreementColorId(int value) {
            return put("agreementColorId", value);
        }

        public Builder setCusAgreementNameId1(String value) {
            return put("cusAgreementNameId1", value);
        }

        public Builder setCusAgreementUrl1(String value) {
            return put("cusAgreementUrl1", value);
        }

        public Builder setAgreementGravityLeft(boolean value) {
            return put("agreementGravityLeft", value);
        }

        public Builder setCheckboxImgId(int value) {
            return put("checkboxImgId", value);
        }

        public Builder setBackgroundImgId(int value) {
            return put("backgroundImgId", value);
        }

        public Builder setAgreementTextSize(int value) {
            return put("agreementTextSize", value);
        }

        public Builder setAgreementOffsetY(int value) {
            return put("agreementOffsetY", value);
        }

        public Builder setCheckboxDefaultState(boolean value) {
            return put("checkboxDefaultState", value);
        }

        public Builder setTranslateAnim(boolean value) {
            return put("translateAnim", value);
        }

        public Builder setFinishActivityTransitionAnim(int enterAnim, int exitAnim) {
            return put("finishActivityTransitionAnim", new int[]{enterAnim, exitAnim});
        }

        public UiSettings build() {
            return new UiSettings(settings);
        }
    }
}
