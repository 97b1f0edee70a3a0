/*
 * Holds the seven chars that define one text format; they are fixed once built and read by
 * XpslParser.setSyntax. In DEFAULT a top-level pair line is .'key':'value' followed by a newline.
 * A line with two dots is a child of the nearest line above with one.
 */
package com.meltevel.utils.xpsl;

/**
 * Utility to customize format syntax.<br/> You can create custom syntax class to make your own set of symbols or change
 * default.
 */
public class XpslSyntax {
    /**
     * Arguments follow the constructor order: indent, equals, comment, text wrapper, escape, pair
     * end, content separator.
     */
    public static final XpslSyntax DEFAULT = new XpslSyntax('.', ':', '#', '\'', '\\', '\n', '+');

    /**
     * The parser uses indent only at line starts to set depth, and textWrapper and escapeCharacter
     * for quoted text. It checks equals, contentSeparationIndicator and pairEndIndicator only
     * between quoted segments.
     */
    private final char indent;
    private final char equals;
    private final char comment;
    private final char textWrapper;
    private final char escapeCharacter;
    private final char pairEndIndicator;
    private final char contentSeparationIndicator;

    public XpslSyntax(char indent, char equals, char comment, char textWrapper, char escapeCharacter,
                      char pairEndIndicator, char contentSeparationIndicator) {
        this.indent = indent;
        this.equals = equals;
        this.comment = comment;
        this.textWrapper = textWrapper;
        this.escapeCharacter = escapeCharacter;
        this.pairEndIndicator = pairEndIndicator;
        this.contentSeparationIndicator = contentSeparationIndicator;
    }

    /** Char that prints an indent field. By default its {@link #DEFAULT .}. */
    public char getIndent() {
        return indent;
    }

    /** Char that sets value to the attribute, or sets attribute for object. By default its {@link #DEFAULT :}. */
    public char getEquals() {
        return equals;
    }

    /** Char that prints before any comment line. By default its {@link #DEFAULT \#}. */
    public char getComment() {
        return comment;
    }

    /** Char that wraps text. By default its {@link #DEFAULT '}. */
    public char getTextWrapper() {
        return textWrapper;
    }

    /** Char that escapes other symbols. By default its {@link #DEFAULT \}. */
    public char getEscapeCharacter() {
        return escapeCharacter;
    }

    /** Char with which pairs ends. By default its {@link #DEFAULT \n}. */
    public char getPairEndIndicator() {
        return pairEndIndicator;
    }

    /**
     * Char that can be used only for like-array writing, but now can be used for value separation. Can be used only in terms
     * of this writer format capabilities. By default its {@link #DEFAULT +}.
     */
    public char getContentSeparationIndicator() {
        return contentSeparationIndicator;
    }
}
