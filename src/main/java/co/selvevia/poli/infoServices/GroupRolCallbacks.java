/*
 * Reports a role lookup: the role string on success, or the error's message.
 */
package co.selvevia.poli.infoServices;

public interface GroupRolCallbacks {
    void onSuccess(String rol);
    void onError(String e);
}
