/*
 * Names the top-level Realtime Database nodes; UtilFirebase, UtilFCM and UtilMap join these with
 * uids, tokens and group ids to build paths.
 */
package co.selvevia.poli.helpers;

public class FirebasePaths {

    /**
     * Used as tokens/<uid>/<token>, holding the user's locale as the value.
     */
    public static final String PATH_TOKENS = "tokens";
    public static final String PATH_POSTS = "posts";
    public static final String PATH_FEED = "feed";
    public static final String PATH_FEED_BY_GROUP = "feed_by_group";
    public static final String PATH_FEED_EVENTS = "feed_events";
    public static final String PATH_REPLIES = "replies";
    public static final String PATH_REPORTS = "reported_posts";
    public static final String PATH_PHONES = "phone_active_users";
    public static final String PATH_PHONE_BOOK = "phone_book";
    public static final String PATH_MY_CONTACTS = "my_contacts";
    public static final String PATH_PEOPLE = "people";
    public static final String PATH_PHONE_BOOK_INDEX = "phone_book_index";
    public static final String PATH_GROUPS = "groups"; // contains groups info
    /**
     * Used as my_groups/<uid>/<groupId>, holding the user's role as the value; UtilMap writes
     * "founder" here when a group is created.
     */
    public static final String PATH_MY_GROUPS = "my_groups"; // index for keeping track of groups that you've joined
    public static final String PATH_GROUP_ADMINS = "group_admins";
    /**
     * Used as group_members/<groupId>, holding the map of members passed to UtilMap when a group
     * is created.
     */
    public static final String PATH_GROUP_MEMBERS = "group_members";
    public static final String PATH_POSTS_GROUP = "posts_group";
    public static final String PATH_POSTS_GROUP_PUB = "posts_group_pub";
    public static final String PATH_POSTS_GROUP_PRIV = "posts_group_priv";
    public static final String PATH_POSTS_GROUP_EV = "posts_group_ev";
    public static final String PATH_POSTS_GROUP_EV_PUB = "posts_group_ev_pub";
    public static final String PATH_POSTS_GROUP_EV_PRIV = "posts_group_ev_priv";
}
