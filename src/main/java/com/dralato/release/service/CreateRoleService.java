/*
 * Declares only a nested callback whose single method reports success and carries no data.
 */
package com.dralato.release.service;

public class CreateRoleService {
    public interface CreateRoleListener {
        void onSuccess();
    }
}
