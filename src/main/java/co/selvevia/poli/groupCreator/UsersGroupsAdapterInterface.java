package co.selvevia.poli.groupCreator;

/**
 * Adapter callbacks: a tap removed a user, or the removal emptied the list.
 */
public interface UsersGroupsAdapterInterface {
    void removedUser();
    void emptyListListener();
}
