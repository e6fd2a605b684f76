package com.ixbevio.utils;

/**
 * Point of entry of a Generic Utils, all function here are helpers with nulls, the minimal the Library are the best.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class LangUtils  {
    // Multiplier for chained hashes: hashCode(17, true) = 17 * 37 + 1 = 630.
    public static final int HASH_OFFSET = 37;

    /**
     * Combines the <code>boolean</code> <code>value</code> into the <code>int</code>
     * <code>hashcode</code>; the value of <code>true</code> is <code>1</code>,
     * false is <code>0</code>.
     *
     * @param hashcode
     * @param value boolean to contribute to hashcode
     * @return <code>hashcode * LangUtils.HASH_OFFSET + ((value) ? 1 : 0)</code>
     */
    public static int hashCode(final int hashcode, final boolean value) {
        return hashCode(hashcode, value ? 1 : 0);
    }

    /**
     * Combines the <code>Object</code> <code>value</code> into the <code>int</code>
     * <code>hashcode</code> using the object's hashcode, or 0 in the case the
     * object is null.
     *
     * @param hashcode
     * @param value <code>Object</code> value to
     *          contribute to hashcode
     * @return <code>hashcode * LangUtils.HASH_OFFSET + ((value != null) ? value.hashCode() : 0)</code>
     */
    public static int hashCode(final int hashcode, final Object value) {
        return hashCode(hashcode, value != null ? value.hashCode() : 0);
    }

    /**
     * Combines the <code>int</code> <code>value</code> into the <code>int</code>
     * <code>hashcode</code>.
     *
     * @param hashcode
     * @param value <code>int</code> value to
     *          contribute to hashcode
     * @return <code>hashcode * LangUtils.HASH_OFFSET + value;</code>
     */
    public static int hashCode(final int hashcode, final int value) {
        // int overflow wraps silently, which is acceptable for a hash value.
        return hashcode * HASH_OFFSET + value;
    }

    /**
     * Returns <code>true</code> if the arguments are equal to each other
     * and <code>false</code> otherwise.
     *
     * <pre>
     *      LangUtils.equals(null,null)   = true
     *      LangUtils.equals(null,"")     = false
     *      LangUtils.equals("","")       = true
     *      LangUtils.equals("","bob")    = false
     *      LangUtils.equals("bob","bob") = true
     * </pre>
     *
     * Consistency with {@link Object#equals(Object)}: if
     * object1.equals(object2)} returns <code>true</code> then
     * LangUtils.equals(object1, object2)} must return
     * <code>true</code>. If object1.equals(object2)} returns
     * <code>false</code> then LangUtils.equals(object1, object2)}
     * must also return <code>false</code>.
     *
     * @param o1 an <code>Object</code>
     * @param o2 an <code>Object</code>
     * @return <code>true</code> if both arguments are <code>null</code> or
     *           they are equal to each other, <code>false</code> otherwise.
     * @see Object#equals(Object)
     */
    public static boolean equals(final Object o1, final Object o2) {
        // This delegates to o1.equals, so whether the result is symmetric depends on o1's class.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Capitalizes the <code>value</code> to title case.
     *
     * A <code>null</code> or <code>empty</code> input String returns <code>empty</code>.
     *
     * <pre>
     *      LangUtils.capitalize(null)            = ""
     *      LangUtils.capitalize("")              = ""
     *      LangUtils.capitalize("java is amazing") = "Java is amazing"
     *      LangUtils.capitalize("Java")            = "Java"
     * </pre>
     *
     * @param string the String to check, may be null
     * @return the title cased <code>value</code>, <code>empty String</code> if
     *         empty or null input
     */
    public static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }

        final char firstChar = string.charAt(0);
        // A string that already starts upper case is returned as is. A first char that is not a
        // letter is left unchanged by toUpperCase.
        if (Character.isUpperCase(firstChar)) {
            return string;
        }

        // convert initial character to upper case
        return Character.toUpperCase(firstChar) + string.substring(1);
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only strings such as "  " also count as empty.
        return value == null || value.length() == 0 || value.trim().length() == 0;
    }

    /**
     * Return the result of the object's toString(), otherwise return "null".
     *
     * @param value The object to {@link String#valueOf(Object)}
     *
     * @return  if the argument is null, then a string equal to "null";
     *          otherwise, the value of <code>object.toString()</code>.
     */
    public static String toString(Object value) {
        return (value != null) ? value.toString() : "null";
    }

    /**
     * Returns the value, or the default value if the value is null.
     *
     * @param value The value to return if not null
     * @param defaultValue Used if the initial object is null
     */
    public static <T> T defaultIfNull(T value, T defaultValue) {
        return (value == null)? defaultValue: value;
    }

    // fibonacci(0) = 0, fibonacci(1) = 1, fibonacci(2) = 1, fibonacci(10) = 55. A negative index
    // returns 0, and indexes above 92 overflow long.
    public static long fibonacci(long index) {
        long value = 0;
        long next = 1;

        for (int i = 0; i < index; i++) {
            long sum = value + next;
            value = next;
            next = sum;
        }

        return value;
    }
}
