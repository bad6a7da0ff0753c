/*
 * Normalizes strings by removing all whitespace or by removing accents.
 */
package co.selvevia.poli.helpers;

import java.text.Normalizer;

public class UtilString {

    public static String wordWithouthSpaces(String word){
        return word.replaceAll("\\s+","");
    }

    public static String wordWithoutAccents(String string){
        // NFD splits "é" into "e" plus a combining mark, which the filter then drops; punctuation
        // and other symbols are removed too.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("[^a-zA-Z0-9 ]", "");
    }

}
