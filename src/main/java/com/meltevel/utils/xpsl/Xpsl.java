/*
 * Bundles one XpslSyntax with a writer and a parser built from it, so that all three share the
 * same symbols; it only constructs and hands out these objects. Constructors without a syntax use
 * XpslSyntax.DEFAULT, and those without a capacity pass 128 to the writer.
 */
package com.meltevel.utils.xpsl;

/**
 * The instance of XPSL environment. It instances reader and writer and in general - controls work of whole loader
 * system. Both reader and writer should belong to same XPSL environment.<br/> The instance interacts with target via its
 * {@link #getWriter() Writer} and {@link #getParser() Parser}.<br/> To write a data to target file content, it should firstly
 * be written to the {@link #getWriter() Writer}, and then target file should take the content from the {@link XpslWriter}.<br/> To
 * read file content, firstly the file content should be given to the {@link #getParser() Parser} and then it can be parsed in
 * any convenient way and place.<br/> It allows to completely hide internal data format. As you can easily notice, data format
 * is more different and flexible than for example in JSON.
 */
public class Xpsl {
    private final XpslSyntax syntax;
    private final XpslWriter writer;
    private final XpslParser parser;


    public Xpsl() {
        this(XpslSyntax.DEFAULT, 128);
    }

    public Xpsl(XpslSyntax syntax) {
        this(syntax, 128);
    }

    public Xpsl(int initialWriterCapacity) {
        this(XpslSyntax.DEFAULT, initialWriterCapacity);
    }


    /**
     * The syntax is stored as given and passed unchanged to both the writer and the parser. The
     * parser's setSyntax rejects null with IllegalArgumentException.
     */
    public Xpsl(XpslSyntax syntax, int initialWriterCapacity) {
        this.syntax = syntax;
        writer = new XpslWriter(syntax, initialWriterCapacity);
        parser = new XpslParser(syntax);
    }

    public XpslSyntax getSyntax() {
        return syntax;
    }

    public XpslWriter getWriter() {
        return writer;
    }

    public XpslParser getParser() {
        return parser;
    }
}
