/*
 * Serializes an object's fields by reflection into a flat tag-wrapped string and offers helpers to
 * validate inputs, pull the text between two tags and parse integers with a fallback.
 * parseToString wraps the output of the recursive process in a root tag and a tag named after the
 * class; findStringElement and stringToInt read such text back.
 */
package ralbelor.sdk;

import a.a.Logger;

import java.lang.reflect.Field;
import java.util.List;

public final class TupParser {
    /**
     * Lowest value checkInt accepts; anything below -1 is rejected.
     */
    public static final int BUTT = -1;

    /**
     * check String.
     * @param value String to check
     * @param functionName function name
     * @return true: normal; false：abnormal
     */
    public static boolean checkString(String value, String functionName) {
        // Only the empty string is rejected; null passes.
        if ("".equals(value)) {
            Logger.warn("Tag", functionName + " param is wrong");
            return false;
        }
        return true;
    }

    public static boolean checkInt(int value, String functionName) {
        if (value < BUTT) {
            Logger.warn("Tag", functionName + " param is wrong");
            return false;
        }
        return true;
    }

    /**
     * find string formated like tag1~tag2 in str.
     *
     * @param str string to search in
     * @param tag1 start tag
     * @param tag2 end tag
     * @param defaultValue default value of string
     * @return text between tag1 and tag2, or defaultValue if not found
     */
    public static String findStringElement(String str, String tag1, String tag2, String defaultValue) {
        String ret = defaultValue;
        // Null or empty input yields defaultValue before any index search.
        if (str == null || str.equals("")) {
            return ret;
        }
        int start = str.indexOf(tag1);
        // End is searched from start, so a tag2 before tag1 is skipped; start == -1 is caught
        // below.
        int end = str.indexOf(tag2, start);
        if (start == -1 || end == -1 || end <= start) {
            return ret;
        }
        // Example: "<result>0</result>" with "<result>" and "</result>" gives start 0, end 9,
        // substring(8, 9) = "0".
        ret = str.substring(start + tag1.length(), end);
        return ret;
    }

    private static String getName(String string) {
        String name = string;
        // Keeps the text after the last dot, so a qualified class name becomes its simple name; a
        // name without dots is returned unchanged.
        int theLastIndexOfPoint = name.lastIndexOf(".");
        if (theLastIndexOfPoint != -1) {
            name = name.substring(theLastIndexOfPoint + 1);
        }
        return name;
    }

    /**
     * parse object to string.
     * @param object An object which is send by user
     * @return  String
     */
    public static String parseToString(Object object) {
        // The object must be non-null, since getClass is called on it directly.
        String className = TupParser.getName(object.getClass().getName());
        String classNameTohead = "<" + className + ">";
        String data = TupParser.process(object, -1);
        String classNameToFoot = "</" + className + ">";
        return "<tupRalbeLor>"+classNameTohead + data + classNameToFoot+"</tupRalbeLor>";
    }

    private static String process(Object object, int elementIndex) {
        StringBuilder data = new StringBuilder();
        if (object == null) {
            return "";
        }
        int loopNumber = elementIndex;
        try {
            // Only fields declared on the runtime class are read; inherited fields are not.
            Field[] fields = object.getClass().getDeclaredFields();
            // A list element's index is appended to each tag name, e.g. index 1 turns "id" into
            // "<id1>"; -1 means no suffix.
            String loopNumberStr = (loopNumber == -1) ? "" : String.valueOf(loopNumber);
            for (Field field : fields) {
                field.setAccessible(true);
                String label = TupParser.getName(field.getName());
                if (field.getType() == String.class || field.getType() == int.class || field.getType() == Integer.class) {
                    data.append("<" + label + loopNumberStr + ">");
                    // A null String or Integer is written as the text "null".
                    data.append(String.valueOf(field.get(object)));
                    data.append("</" + label + loopNumberStr + ">");
                } else if (field.getType() == List.class) {
                    List list = (List) field.get(object);
                    if (list != null) {
                        data.append("<" + label + loopNumberStr + "Size" + ">");
                        data.append(String.valueOf(list.size()));
                        data.append("</" + label + loopNumberStr + "Size" + ">");
                        int index = 0;
                        for (Object o : list) {
                            // Elements are written without a wrapping tag, so two elements with
                            // field "id" yield "<itemsSize>2</itemsSize><id0>a</id0><id1>b</id1>".
                            data.append(process(o, index));

                            index++;
                        }
                    }
                } else if (Enum.class.isAssignableFrom(field.getType())) {
                    data.append("<" + label + loopNumberStr + ">");
                    // A null enum leaves the tag pair empty instead of writing "null".
                    if (field.get(object) != null) {
                        data.append(String.valueOf(field.get(object)));
                    }
                    data.append("</" + label + loopNumberStr + ">");
                } else {
                    data.append("<" + label + loopNumberStr + ">");
                    loopNumber = -1;
                    if (!loopNumberStr.trim().equals("")) {
                        // Parses the suffix back, so a nested object inside list element 2 keeps
                        // suffix 2 on its own fields.
                        loopNumber = Integer.valueOf(loopNumberStr);
                    }
                    data.append(process(field.get(object), loopNumber));
                    data.append("</" + label + loopNumberStr + ">");
                }
            }
        } catch (IllegalAccessException e) {
            // Text appended before the failing field is still returned.
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * sting to int.
     * @param value String value
     * @param defaultValue default int value
     * @return  int Value
     */
    public static int stringToInt(String value, int defaultValue) {
        // Null, empty or non-numeric text such as "12a" all yield defaultValue.
        if (value != null && !value.equals("")) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
