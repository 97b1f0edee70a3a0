/*
 * Removes and inserts one escape character inside a libGDX StringBuilder in place, working
 * directly on its chars array and length. The search methods unescape while scanning for an
 * unescaped target char, so the builder shrinks by one for each escape consumed, and returned
 * positions refer to the shortened text. The escape methods do the reverse in two passes: existing
 * escape characters first, then the requested characters.
 */
package com.meltevel.utils.xpsl;

import com.badlogic.gdx.utils.StringBuilder;

import java.util.Arrays;

/**
 * A very simple utility methods set for stings.
 */
public class StringEscapeUtil {
    /**
     * Marks the next char as literal, and two in a row stand for one literal indicator. With the
     * no-argument constructor it is the char value 0 until setEscapeIndicator is called.
     */
    private char escapeIndicator;

    /** Utility constructor. Use this if you want to set the escape indicator later. */
    public StringEscapeUtil() {
    }

    /** Constructor with escape indicator */
    public StringEscapeUtil(char escapeIndicator) {
        this.escapeIndicator = escapeIndicator;
    }

    public void setEscapeIndicator(char escapeIndicator) {
        this.escapeIndicator = escapeIndicator;
    }

    public char getEscapeIndicator() {
        return escapeIndicator;
    }

    /** Like {@link #searchUnescape(StringBuilder, int, char)} but with 0 as the offset. */
    public int searchUnescape(StringBuilder text, char endChar) {
        return performSearchUnescape(text, 0, endChar);
    }

    /**
     * Searches target position for the targeted character with ignoring {@link #escapeIndicator escape chars} and escaping them
     * while moving.
     * @param offset start position.
     * @param endChar the char to search for.
     * @return the position of the {@code endChar} if found, -1 otherwise.
     */
    public int searchUnescape(StringBuilder text, int offset, char endChar) {
        return performSearchUnescape(text, offset, endChar);
    }

    /**
     * Keeps one flag meaning "the last char was a lone indicator". A second indicator deletes
     * itself and clears the flag. A non-indicator after an indicator deletes the indicator before
     * it. Only an unflagged endChar stops the walk, so escaped endChars stay as text. Example with
     * backslash and quote on a\'b': index 2 deletes index 1, giving a'b'. The quote now at 1 is
     * passed over and 3 is returned. Chars after the returned position are left untouched.
     */
    private int performSearchUnescape(StringBuilder text, int offset, char endChar) {
        if (offset < text.length) {
            boolean previousWasEscapeIndicator = false;
            // n is the live end, because each deletion moves every later char left by one. Both i
            // and n step back so that no char is skipped and nothing past the shortened text is
            // read.
            for (int i = offset, n = text.length; i < n; i++) {
                char ch = text.chars[i];
                if (ch == escapeIndicator) {
                    if (!previousWasEscapeIndicator)
                        previousWasEscapeIndicator = true;
                    else {
                        previousWasEscapeIndicator = false;
                        text.deleteCharAt(i);
                        i--;
                        n--;
                    }
                } else {
                    if (previousWasEscapeIndicator) {
                        text.deleteCharAt(i - 1);
                        i--;
                        n--;
                    } else if (ch == endChar)
                        return i;
                    previousWasEscapeIndicator = false;
                }
            }
        }
        // Also returned when offset is at or past the length. A lone indicator at the very end
        // stays in the text, since no following char triggers its deletion.
        return -1;
    }

    /**
     * Removes escape characters from data.
     * @param text target string to unescape.
     */
    public void unescape(StringBuilder text) {
        performUnescape(text, 0, text.length);
    }

    /**
     * Removes escape characters from data.
     * @param text target string to unescape.
     * @param offset start position.
     * @param length amount of characters to check.
     */
    public void unescape(StringBuilder text, int offset, int length) {
        performUnescape(text, offset, length);
    }

    /**
     * Applies the same deletion rules as the search over the window offset..offset+length, with no
     * stop char. The end n shrinks with each deletion so that it still covers the same original
     * chars. An empty window or an offset past the end does nothing.
     */
    private void performUnescape(StringBuilder text, int offset, int length) {
        if (offset < text.length && length != 0) {
            boolean previousWasEscapeIndicator = false;
            for (int i = offset, n = offset + length; i < n; i++) {
                char ch = text.chars[i];
                if (ch == escapeIndicator) {
                    if (!previousWasEscapeIndicator)
                        previousWasEscapeIndicator = true;
                    else {
                        previousWasEscapeIndicator = false;
                        text.deleteCharAt(i);
                        i--;
                        n--;
                    }
                } else {
                    if (previousWasEscapeIndicator) {
                        text.deleteCharAt(i - 1);
                        i--;
                        n--;
                    }
                    previousWasEscapeIndicator = false;
                }
            }
        }
    }

    /** Like {@link #escape(StringBuilder, char[], int, int)} but with 0 as the offset and {@code text} length as length. */
    public void escape(StringBuilder text, char[] escapedChars) {
        escape(text, escapedChars, 0, text.length);
    }

    /**
     * Adds escape character before specified characters and escape chars.
     * <br/>
     * Note that if current escape char included inside {@code escapedChars} array it should be formatted with
     * {@link #escape(StringBuilder, char, int, int)} with char as targeted escaped char on second call after this method. It
     * will escape all escape characters too.<br/>
     * <b>Escaped Chars MUST be sorted</b>, otherwise undefined behaviour occurs.
     * @param text target string to escape.
     * @param escapedChars characters to escape. <b>MUST be sorted</b>.
     * @param offset start position.
     * @param length amount of symbols to escape.
     */
    public void escape(StringBuilder text, char[] escapedChars, int offset, int length) {
        // cLength lets the second pass widen its range by exactly the number of indicators the
        // first pass inserted. Escaping indicators first keeps the indicators added in front of
        // requested chars from being doubled. Example with backslash, quote requested, on a'\ :
        // the first pass gives a'\\ (length 3 to 4, range 3 to 4), and the second gives a\'\\.
        int cLength = text.length;
        performEscape(text, escapeIndicator, offset, length);
        performEscape(text, escapedChars, offset, text.length - cLength + length);
    }

    /** Like {@link #escape(StringBuilder, char, int, int)} but with 0 as the offset and {@code text} length as length. */
    public void escape(StringBuilder text, char escapedChar) {
        escape(text, escapedChar, 0, text.length);
    }

    /**
     * Adds escape character before specified character and escape character.
     * <br/>
     * Note that if current escape char included inside {@code escapedChars} array it should be formatted with
     * {@link #escape(StringBuilder, char, int, int)} with char as targeted escaped char on second call after this method. It
     * will escape all escape characters too.<br/>
     * @param text target string to escape.
     * @param escapedChar characters to escape.
     * @param offset start position.
     * @param length amount of symbols to escape.
     */
    public void escape(StringBuilder text, char escapedChar, int offset, int length) {
        int cLength = text.length;
        performEscape(text, escapeIndicator, offset, length);
        performEscape(text, escapedChar, offset, text.length - cLength + length);
    }

    /**
     * Inserts the indicator before each window char found in escapedChars by binary search, which
     * is why that array has to be sorted. A one-char window is checked directly. Otherwise each
     * round scans from just past the last escaped char for the next match. Inserting at the match
     * pushes it right by one, so iterPos and targetPos both advance and the next scan starts after
     * it. The loop ends on the first round with no match.
     */
    private void performEscape(StringBuilder text, char[] escapedChars, int offset, int length) {
        if (offset < text.length && length != 0) {
            if (length == 1) {
                if (Arrays.binarySearch(escapedChars, text.chars[offset]) >= 0)
                    text.insert(offset, escapeIndicator);
            } else {
                int iterPos = offset - 1;
                int targetPos = offset + length;
                boolean primaryChar;
                char ch;
                do {
                    primaryChar = false;
                    // Re-read every round, because insert may replace the backing array when the
                    // builder grows.
                    char[] chars = text.chars;
                    for (int i = iterPos + 1, n = targetPos; i < n; i++) {
                        ch = chars[i];
                        if (Arrays.binarySearch(escapedChars, ch) >= 0) {
                            iterPos = i;
                            primaryChar = true;
                            break;
                        }
                    }
                    if (primaryChar) {
                        text.insert(iterPos, escapeIndicator);
                        iterPos++;
                        targetPos++;
                    }
                } while (primaryChar);
            }
        }
    }

    /**
     * Runs the same rounds with a plain equality test. Escaping the indicator itself still ends,
     * because the scan resumes past both the inserted and the original indicator.
     */
    private void performEscape(StringBuilder text, char escapedChar, int offset, int length) {
        if (offset < text.length && length != 0) {
            if (length == 1) {
                if (escapedChar == text.chars[offset])
                    text.insert(offset, escapeIndicator);
            } else {
                int iterPos = offset - 1;
                int targetPos = offset + length;
                boolean primaryChar;
                char ch;
                do {
                    primaryChar = false;
                    char[] chars = text.chars;
                    for (int i = iterPos + 1, n = targetPos; i < n; i++) {
                        ch = chars[i];
                        if (escapedChar == ch) {
                            iterPos = i;
                            primaryChar = true;
                            break;
                        }
                    }
                    if (primaryChar) {
                        text.insert(iterPos, escapeIndicator);
                        iterPos++;
                        targetPos++;
                    }
                } while (primaryChar);
            }
        }
    }
}
