/*
 * Parses indented, quoted key/value text into a tree of pooled Pair objects under a Root. Every
 * input form ends up in a libGDX StringBuilder that is unescaped in place while reading, so the
 * end index is corrected after each quoted segment. Each line begins with indent chars, and the
 * change in their count from the previous line decides the new pair's place. The pair becomes a
 * sibling, a child of the previous pair, or a member of a container some levels up. setSyntax
 * copies the syntax chars into fields, and tmpStringBuilder and tmpDataWrapper are reused across
 * calls, so one parser cannot run two parses at once.
 */
package com.meltevel.utils.xpsl;

import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.StringBuilder;

/**
 * Reads Pair graph from given data.<br/> In comparison with JSON this syntax is closer to a simple JSON custom object-like
 * scheme, than to general JSON schema. The main difference is a specific syntax, due to which we cannot know target type of
 * parsed values as it is for JSON.
 */
public class XpslParser {
    private final StringEscapeUtil escaper = new StringEscapeUtil();
    // from syntax:
    private XpslSyntax syntax;
    private char indent, equals, comment, textWrapper, contentSeparationIndicator, pairEndIndicator;
    // used temporary objects:
    private final StringBuilder tmpStringBuilder = new StringBuilder(128);
    /**
     * Created on first use and then reused: String input is copied into it, while char array input
     * becomes its backing array.
     */
    private StringBuilder tmpDataWrapper;


    public XpslParser(XpslSyntax syntax) {
        setSyntax(syntax);
    }

    public XpslParser() {
        this(XpslSyntax.DEFAULT);
    }

    /**
     * Copies every syntax char into fields, including the escaper's indicator; later parses use
     * the new chars.
     */
    public void setSyntax(XpslSyntax syntax) {
        if (syntax == null)
            throw new IllegalArgumentException("syntax cannot be null.");
        this.syntax = syntax;
        this.indent = syntax.getIndent();
        this.equals = syntax.getEquals();
        this.comment = syntax.getComment();
        this.textWrapper = syntax.getTextWrapper();
        this.contentSeparationIndicator = syntax.getContentSeparationIndicator();
        escaper.setEscapeIndicator(syntax.getEscapeCharacter());
        this.pairEndIndicator = syntax.getPairEndIndicator();
    }

    public XpslSyntax getSyntax() {
        return syntax;
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @return given root.
     */
    public Root parse(String data, Root out) {
        return parse(data, 0, data.length(), false, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(String data, boolean uncertain, Root out) {
        return parse(data, 0, data.length(), uncertain, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param data source to parse.
     * @param offset start position.
     * @param length amount of symbols to read.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @param out the root that will be filled with the data.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(String data, int offset, int length, boolean uncertain, Root out) {
        // The whole String is copied into the reused builder, so offset and length keep their
        // meaning and the caller's String is not touched by unescaping.
        if (data == null)
            throw new IllegalArgumentException("data cannot be null.");
        if (tmpDataWrapper == null)
            tmpDataWrapper = new StringBuilder(data);
        else {
            tmpDataWrapper.length = 0;
            tmpDataWrapper.append(data);
        }
        return parse(tmpDataWrapper, offset, length, uncertain, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param writer data will be taken from this, so it should contain writer with data!
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(XpslWriter writer, Root out) {
        return parse(writer.getStringBuilder(), out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(StringBuilder data, Root out) {
        return parse(data, 0, data.length, false, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(StringBuilder data, boolean uncertain, Root root) {
        return parse(data, 0, data.length, uncertain, root);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parseOriginal(char[] data, Root out) {
        return parseOriginal(data, 0, data.length, false, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parseOriginal(char[] data, boolean uncertain, Root out) {
        return parseOriginal(data, 0, data.length, uncertain, out);
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param data source to parse.
     * @param offset start position for this given {@code content}.
     * @param length amount of symbols to read from this {@code content} from {@code offset}.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @param out the root that will be filled with the data.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parseOriginal(char[] data, int offset, int length, boolean uncertain, Root out) {
        // No copy is made: the array becomes the wrapper's chars and its full length the wrapper's
        // length, so unescaping shifts characters inside the caller's array.
        if (data == null)
            throw new IllegalArgumentException("data cannot be null.");
        if (tmpDataWrapper == null)
            tmpDataWrapper = new StringBuilder();
        char[] ownChars = tmpDataWrapper.chars;
        tmpDataWrapper.chars = data;
        tmpDataWrapper.length = data.length;
        try {
            return parse(tmpDataWrapper, offset, length, uncertain, out);
        } finally {
            tmpDataWrapper.chars = ownChars;
            tmpDataWrapper.length = 0;
        }
    }

    /**
     * Parses the given data and fills given root with the parsed content.
     * @param data source to parse.
     * @param offset start position for this given {@code content}.
     * @param length amount of symbols to read from this {@code content} from {@code offset}.
     * @param uncertain if true, a syntax error makes this return null instead of throwing an exception.
     * @param out the root that will be filled with the data.
     * @return given root if successfully parsed or null otherwise.
     */
    public Root parse(StringBuilder data, int offset, int length, boolean uncertain, Root out) {
        // data itself is edited in place. out.reuse() runs before the empty check, so empty data
        // still returns out after reuse.
        if (data == null)
            throw new IllegalArgumentException("data cannot be null.");
        out.reuse();
        tmpStringBuilder.length = 0;
        if (data.length <= 0)
            return out;
        Pair lastParent = null;
        Pair lastPair = null;

        PairContainer lastContainer = out;

        // lastIndents is the previous line's indent count. indentDeltaMinus is 1 only for the
        // first pair, so a first line with one indent gets delta 0 and lands straight in out.
        // After that, delta is simply the change in indent count.
        int lastIndents = 0;
        int indentDeltaMinus = 1;

        char pairEndIndicator = this.pairEndIndicator;
        char textWrapper = this.textWrapper;
        char indent = this.indent;
        char comment = this.comment;
        char equals = this.equals;
        char contentSeparationIndicator = this.contentSeparationIndicator;

        String key, value;
        Pair pair;

        // the end shifts as unescaping removes characters from data
        int n = offset + length;
        // Each round reads exactly one pair; the loop's i++ steps past the pair end char on which
        // the value scan stopped.
        for (int i = offset; i < n; i++) {
            char[] chars = data.chars;
            // skip everything until indent
            for (; i < n; i++) {
                char ch = chars[i];
                // Comments run to the newline and may appear anywhere before a line's indent;
                // other chars there are ignored too.
                if (ch == comment) {
                    // skip until the end of comment
                    for (; i < n && chars[i] != '\n'; i++);
                } else if (ch == indent) break;
                // or reaching the end or breaking by the indent
            }
            // Running out of data between pairs is the normal end and returns the filled root.
            if (i >= n) return out;

            // count indents
            int indents = 0;
            for (; i < n; i++) {
                if (chars[i] == indent) indents++;
                else break;
            }
            // Example: after a line with 2 indents, 1 indent gives -1 and 3 indents give 1. 4
            // indents give 2, which is rejected below, since a pair may go only one level deeper
            // than the pair before it.
            int indentDelta = indents - lastIndents - indentDeltaMinus;
            lastIndents = indents;
            indentDeltaMinus = 0;
            if (indentDelta > 1 || (indentDelta == 1 && lastPair == null)) {
                if (!uncertain) throw new RuntimeException("Syntax Error: scope jump is too big.\n" +
                        getSyntaxErrorHint(data, i));
                else {
                    out = null;
                    return out;
                }
            }

            // equalsNotFound ends key reading at the equals char. autoValue marks quoted text
            // followed directly by the pair end, which becomes a key with an empty value.
            boolean equalsNotFound = true;
            boolean autoValue = false;
            int unescapedPosition;

            // read key or only value (for arrays)
            while (equalsNotFound && !autoValue) {
                // skip until text wrapper
                for (; i < n; i++) {
                    if (chars[i] == textWrapper) break;
                }
                if (i == n) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "No start of key found.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }

                // Length taken before unescaping, so the number of removed escape chars can be
                // subtracted from n afterwards.
                int tmpDataLength = data.length;
                // extract key and unescape it
                unescapedPosition = escaper.searchUnescape(data, ++i, textWrapper);
                if (unescapedPosition == -1) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "No end of key found.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }
                tmpStringBuilder.append(data.chars, i, unescapedPosition - i);
                chars = data.chars;
                // Example: a key holding one escaped quote loses one escape char, so data.length
                // and n both drop by 1 and n still marks the same last char.
                n += data.length - tmpDataLength;

                // skip everything until the next part of data
                for (i = unescapedPosition + 1; i < n; i++) {
                    char ch = chars[i];
                    if (ch == equals) {
                        i++;
                        equalsNotFound = false;
                        break;
                    } else if (ch == contentSeparationIndicator) {
                        i++;
                        break;
                    } else if (ch == pairEndIndicator) {
                        autoValue = true;
                        break;
                    }
                }
                if (i == n && !autoValue) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "Not finished reading key.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }
            }

            // extract key
            key = tmpStringBuilder.toString();
            // Cleared after each toString, so in the autoValue case, where the value loop is
            // skipped, the value is this empty text.
            tmpStringBuilder.length = 0;

            // extract value
            boolean pairEndNotFound = !autoValue;
            // Value segments follow the key rules, but only a pair end finishes them. Data ending
            // after the last closing wrapper with no pair end char is an error, so the final pair
            // needs its own terminator.
            while (pairEndNotFound) {
                // skip until text wrapper
                for (; i < n; i++) if (chars[i] == textWrapper) break;
                if (i == n) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "No start of value found.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }

                int tmpDataLength = data.length;
                // extract value and unescape it
                unescapedPosition = escaper.searchUnescape(data, ++i, textWrapper);
                if (unescapedPosition == -1) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "No end of value found.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }
                tmpStringBuilder.append(data.chars, i, unescapedPosition - i);
                chars = data.chars;
                n += data.length - tmpDataLength;

                // skip everything until end of pair or the next content part
                for (i = unescapedPosition + 1; i < n; i++) {
                    char ch = chars[i];
                    if (ch == pairEndIndicator) {
                        pairEndNotFound = false;
                        break;
                    } else if (ch == contentSeparationIndicator) {
                        i++;
                        break;
                    }
                }
                if (i == n && pairEndNotFound) {
                    if (!uncertain) throw new RuntimeException("Syntax Error: early end of data. " +
                            "Not finished reading value.\n" + getSyntaxErrorHint(data, i));
                    else {
                        return null;
                    }
                }
            }

            value = tmpStringBuilder.toString();
            tmpStringBuilder.length = 0;
            // Pairs come from the libGDX Pools pool and get key, value and parent here; they are
            // added to a container's children below.
            pair = Pools.obtain(Pair.class);
            pair.key = key;
            pair.value = value;

            // For delta 0, the pair is a sibling of the previous pair and shares its parent and
            // container. For delta 1, the previous pair becomes the parent and container for this
            // line and later deeper lines. Negative values climb up.
            switch (indentDelta) {
                case 0:
                    pair.parent = lastParent;
                    lastContainer.children.add(pair);
                    break;
                case 1:
                    pair.parent = lastPair;
                    lastContainer = lastParent = lastPair;
                    lastContainer.children.add(pair);
                    break;
                default:
                    // climb up as many scopes as the indent decreased
                    int nj = -indentDelta + 1;
                    for (int j = 0; j < nj; j++) {
                        lastContainer = lastParent = lastPair.parent;
                        lastPair = lastPair.parent;
                    }
                    // A null container after climbing means the top level, so the pair goes into
                    // the root with a null parent.
                    if (lastContainer == null) lastContainer = out;
                    pair.parent = lastParent;
                    lastContainer.children.add(pair);
                    break;
            }
            lastPair = pair;
        }
        return out;
    }

    /**
     * The line number is one plus the newlines before position, counted in data as already
     * unescaped, so it can differ from the raw input. The excerpt spans up to 68 chars on each
     * side, clamped to the data: position 10 shows chars 0 to 78.
     */
    private String getSyntaxErrorHint(StringBuilder data, int position) {
        int lines = 1;
        int lineCountPosition = 0;
        for (int index; (index = data.indexOf("\n", lineCountPosition)) != -1 && index < position; lines++) {
            lineCountPosition = index + 1;
        }

        StringBuilder sb = new StringBuilder(160);
        sb.append("Line: ").append(lines).append("\n");
        sb.append("Near content:").append("\n");
        int startPos = position - 68;
        int endPos = position + 68;
        if (startPos < 0) startPos = 0;
        if (endPos >= data.length) endPos = data.length - 1;

        return sb.append(data.substring(startPos, endPos)).toString();
    }
}
