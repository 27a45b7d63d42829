/*
 * Called back when exit is confirmed from the back key.
 */
package com.dralato.release.inter;

/**
 * 返回键退出确认后回调游戏。
 */
public interface OnKeyPress {
    void exitGame();
}
