/*
 * Maps digits U+0660–0669 and U+06F0–06F9 onto '0'–'9' by offset and copies every other character
 * unchanged; for example, U+0663 becomes '3'.
 */
package tools;

public class StringTools {

    /**
     * Turns Arabic-Indic and Persian digits into ASCII digits.
     */
    public static String toEnglishNumbers(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
