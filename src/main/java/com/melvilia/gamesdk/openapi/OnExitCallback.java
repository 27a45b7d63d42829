package com.melvilia.gamesdk.openapi;

/**
 * 退出回调
 */
public interface OnExitCallback {

    /**
     * @param exit true: 确定退出，false: 取消
     */
    void onExitCallback(boolean exit);
}
