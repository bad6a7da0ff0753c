package co.selvevia.poli.helpers;

import co.selvevia.poli.models.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UtilMap {

    /**
     * Pairs keys.get(i) with values.get(i). The loop follows values, so keys needs at least as
     * many entries; extra keys are ignored, and a repeated key keeps the later value.
     */
    public static Map getMyMap(ArrayList<String> keys, ArrayList<Object> values){
        Map myMap = new HashMap<>();

        int index = 0;
        for(Object value : values){
            myMap.put(keys.get(index), value);
            index++;
        }
        return myMap;
    }

    /**
     * Generates a map with a multi-path update to Firebase when group is just created
     * @param key groupId
     * @param group Model containing new group data
     * @param members Map of current members
     * @return Map with the new data
     */
    public static Map generateNewGroupCreationMap(String key, Group group, Map<String, String> members) {
        ArrayList keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        keys.add(FirebasePaths.PATH_GROUPS + "/" + key);
        values.add(group);
        // Without members only groups/$key is written. With members, for example key "g1" and
        // founder "u1", my_groups/u1/g1 = "founder" and group_members/g1 are added too.
        if (members != null) {
            keys.add(FirebasePaths.PATH_MY_GROUPS + "/" + group.founderId + "/" + key);
            values.add(Constants.ROL_FOUNDER);
            keys.add(FirebasePaths.PATH_GROUP_MEMBERS + "/" + key);
            values.add(members);
        }
        return UtilMap.getMyMap(keys, values);
    }

}
