/*
 * Declares only a nested callback with one no-argument method that signals a finished exit.
 */
package com.dralato.release.service;

public class ExitService {
    public interface GameExitListener {
        void exitSuccess();
    }
}
