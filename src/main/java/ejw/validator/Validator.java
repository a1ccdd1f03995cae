/*
 * Static checks on strings and numbers. Most are handed straight to commons-validator's
 * GenericValidator, and the ISBN check goes to ISBNValidator. The emptiness, equality, substring,
 * prefix and suffix checks are computed here. Each of those checks returns false for a null value,
 * except isEmptyOrNull, which returns true.
 */
package ejw.validator;

import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.routines.ISBNValidator;

/**
 * Checks of parameter values: those commons-validator has are handed on to it.
 */
public class Validator {

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmptyOrNull(String value) {
        return !isEmptyOrNull(value);
    }

    public static boolean isByte(String value) {
        return GenericValidator.isByte(value);
    }

    public static boolean isShort(String value) {
        return GenericValidator.isShort(value);
    }

    public static boolean isInt(String value) {
        return GenericValidator.isInt(value);
    }

    public static boolean isLong(String value) {
        return GenericValidator.isLong(value);
    }

    public static boolean isFloat(String value) {
        return GenericValidator.isFloat(value);
    }

    public static boolean isDouble(String value) {
        return GenericValidator.isDouble(value);
    }

    public static boolean isDate(String value, String datePattern, boolean strict) {
        return GenericValidator.isDate(value, datePattern, strict);
    }

    public static boolean isCreditCard(String value) {
        return GenericValidator.isCreditCard(value);
    }

    public static boolean isEmail(String value) {
        return GenericValidator.isEmail(value);
    }

    public static boolean isUrl(String value) {
        return GenericValidator.isUrl(value);
    }

    public static boolean isIsbn(String value) {
        // The default ISBNValidator instance accepts both ISBN-10 and ISBN-13 codes.
        return ISBNValidator.getInstance().isValid(value);
    }

    public static boolean isInRange(int value, int min, int max) {
        return GenericValidator.isInRange(value, min, max);
    }

    public static boolean isInRange(double value, double min, double max) {
        return GenericValidator.isInRange(value, min, max);
    }

    public static boolean minValue(int value, int min) {
        return GenericValidator.minValue(value, min);
    }

    public static boolean minValue(double value, double min) {
        return GenericValidator.minValue(value, min);
    }

    public static boolean maxValue(int value, int max) {
        return GenericValidator.maxValue(value, max);
    }

    public static boolean maxValue(double value, double max) {
        return GenericValidator.maxValue(value, max);
    }

    public static boolean minLength(String value, int min) {
        return GenericValidator.minLength(value, min);
    }

    public static boolean maxLength(String value, int max) {
        return GenericValidator.maxLength(value, max);
    }

    public static boolean matchRegexp(String value, String regexp) {
        return GenericValidator.matchRegexp(value, regexp);
    }

    public static boolean isEqualTo(String value, String other, boolean ignoreCase) {
        // A null other gives false, because String.equals and equalsIgnoreCase return false for
        // null.
        return value != null && (ignoreCase ? value.equalsIgnoreCase(other) : value.equals(other));
    }

    // whether value is a part of text
    public static boolean isSubstring(String value, String text, boolean ignoreCase) {
        // Both strings are lower-cased in the default locale before the search. An empty value is
        // found in any non-null text.
        return value != null && text != null && (ignoreCase ? text.toLowerCase().contains(value.toLowerCase()) : text.contains(value));
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        // regionMatches returns false when the prefix is longer than value, and an empty prefix
        // always matches.
        return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
        // When the suffix is longer than value, the start offset is negative (value "ab", suffix
        // "abc" gives -1), and regionMatches returns false instead of throwing.
        return value != null && suffix != null && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
