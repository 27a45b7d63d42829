/*
 * Declares only a nested callback with one no-argument method that reports a successful level
 * update.
 */
package com.dralato.release.service;

public class LevelUpdateService {
    public interface LevelUpdateListener {
        void LevelUpdateSuccess();
    }
}
