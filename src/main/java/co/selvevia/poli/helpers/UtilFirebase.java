/*
 * Gives shortcuts to the Firebase Auth user and to Realtime Database references built from
 * FirebasePaths names. Each call fetches the default instances again and builds a new reference.
 * The per-user references append the current uid, so they need a signed-in user.
 */
package co.selvevia.poli.helpers;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class UtilFirebase {

    /** @return current user using Firebase Auth
     *
     */
    public static FirebaseUser getCurrentUser(){
        // Firebase Auth returns null here when nobody is signed in.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static String getUid(){
        // Dereferences the current user directly, so it throws NullPointerException when nobody is
        // signed in.
        return getCurrentUser().getUid();
    }

    public static DatabaseReference getBaseRef(){
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference getProfileRef(){
        // For uid "u1" this gives people/u1, the same node as
        // getPeopleReference().child(getUid()).
        return getBaseRef().child(FirebasePaths.PATH_PEOPLE).child(getCurrentUser().getUid());
    }

    public static DatabaseReference getPhonesRef(){
        return getBaseRef().child(FirebasePaths.PATH_PHONES).child(getUid());
    }

    public static DatabaseReference getPhoneBookRef(){
        return getBaseRef().child(FirebasePaths.PATH_PHONE_BOOK).child(getUid());
    }

    public static DatabaseReference getContactsReference() {
        return getBaseRef().child(FirebasePaths.PATH_MY_CONTACTS).child(getUid());
    }

    public static DatabaseReference getPeopleReference() {
        return getBaseRef().child(FirebasePaths.PATH_PEOPLE);
    }

    public static DatabaseReference getGroupsReference(){
        return getBaseRef().child(FirebasePaths.PATH_GROUPS);
    }


    public static DatabaseReference getMyGroupsReference() {
        return getBaseRef().child(FirebasePaths.PATH_MY_GROUPS);
    }

    public static DatabaseReference getGroupMembersReference() {
        return getBaseRef().child(FirebasePaths.PATH_GROUP_MEMBERS);
    }

    public static DatabaseReference getPostsReference() {
        return getBaseRef().child(FirebasePaths.PATH_POSTS);
    }

    public static DatabaseReference getFeedReference() {
        // Feed and events are scoped to the current user, while posts, replies and reports are
        // returned at their root nodes.
        return getBaseRef().child(FirebasePaths.PATH_FEED).child(getUid());
    }

    public static DatabaseReference getEventsReference() {
        return getBaseRef().child(FirebasePaths.PATH_FEED_EVENTS).child(getUid());
    }

    public static DatabaseReference getRepliesReference() {
        return getBaseRef().child(FirebasePaths.PATH_REPLIES);
    }

    public static DatabaseReference getReportedReference() {
        return getBaseRef().child(FirebasePaths.PATH_REPORTS);
    }
}
