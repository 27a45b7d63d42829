/*
 * Declares only a nested callback with one no-argument method that reports a completed logout.
 */
package com.dralato.release.service;

public class LogOutService {
    public interface GameLogoutListener {
        void logoutSuccess();
    }
}
