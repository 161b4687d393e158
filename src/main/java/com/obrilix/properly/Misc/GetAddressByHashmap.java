/*
 * Builds a one-line address by joining the map values of chosen keys in the order given. The
 * assembleStringItems overloads only package one to six keys into the ordered list that getAddress
 * walks.
 */
package com.obrilix.properly.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parse Address Hashmap String to return an organized readable addresss
 */
public class GetAddressByHashmap {

	public static List<String> assembleStringItems(String item1){
		List<String> item_List = new ArrayList<>();
		item_List.add(item1);
		return item_List;
	}


    public static List<String> assembleStringItems(String item1, String item2){
        List<String> item_List = new ArrayList<>();
        item_List.add(item1);
		item_List.add(item2);
        return item_List;
    }


    public static List<String> assembleStringItems(String item1, String item2, String item3){
        List<String> item_List = new ArrayList<>();
        item_List.add(item1);
		item_List.add(item2);
		item_List.add(item3);
        return item_List;
    }
    public static List<String> assembleStringItems(String item1, String item2, String item3, String item4){
        List<String> item_List = new ArrayList<>();
        item_List.add(item1);
		item_List.add(item2);
		item_List.add(item3);
		item_List.add(item4);
        return item_List;
    }

    public static List<String> assembleStringItems(String item1, String item2, String item3, String item4, String item5){
        List<String> item_List = new ArrayList<>();
        item_List.add(item1);
		item_List.add(item2);
		item_List.add(item3);
        item_List.add(item4);
        item_List.add(item5);
        return item_List;
    }

    public static List<String> assembleStringItems(String item1, String item2, String item3, String item4, String item5, String item6){
        List<String> item_List = new ArrayList<>();
        item_List.add(item1);
        item_List.add(item2);
        item_List.add(item3);
        item_List.add(item4);
        item_List.add(item5);
        item_List.add(item6);
        return item_List;
    }

	/**
	 * Example: for the map {street: "1 Main", apt: "", city: "Oslo"} with keys street, apt, city,
	 * the result is "1 Main Oslo ". Null and empty values are skipped, and each kept value is
	 * followed by a space. An empty key list, or no key with a value, gives "".
	 */
	public static String getAddress(HashMap pAddress, List<String> keyItems){
		String str = "";

		// Add address
		for(String address : keyItems){
            try {
                if (pAddress.get(address) != null && pAddress.get(address).toString().length() > 0) {
                    str = str + pAddress.get(address) + " ";
                }
            }catch (Exception e){}
		}
		return str;
	}

	
}
