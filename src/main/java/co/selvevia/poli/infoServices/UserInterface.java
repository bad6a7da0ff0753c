/*
 * Receives a user lookup result: the user record, or a bare error signal with no detail.
 */
package co.selvevia.poli.infoServices;

import co.selvevia.poli.models.User;

public interface UserInterface {

    void onSuccess(User user);
    void onError();
}
