/*
 * Declares only a nested callback with one no-argument success method.
 */
package com.dralato.release.service;

public class SetGameInfoService {
    public interface SetGameInfoListener {
        void onSuccess();
    }
}
