package com.meltevel.utils.xpsl;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.ShortArray;

/**
 * <p>
 * A class that helps with writing XPSL. Allows for constructing with native Libgdx types such as {@link Array} and
 * {@link ByteArray}, and for syntax customization through {@link XpslSyntax}.
 * </p>
 */
public class XpslWriter {
	/**
	 * Output accumulates here across every write until clear() is called. getStringBuilder exposes
	 * the same instance, so edits made through it show up in toString.
	 */
	private final com.badlogic.gdx.utils.StringBuilder sb;
	/**
	 * Root is 1, not 0, so top-level pairs are already indented by one indent character.
	 * getCurrentScope subtracts 1 to report the root as scope 0.
	 */
	private int currentIndents = 1;
	private XpslSyntax syntax;
	private char indent;
	private char equals;
	private char textWrapper;
	private char comment;
	private char pairEndIndicator;

	private final StringEscapeUtil escaper = new StringEscapeUtil();

	/**
	 * Creates an instance with the specified syntax and initial StringBuilder capacity.
	 */
	public XpslWriter(XpslSyntax syntax, int initialCapacity) {
		// The syntax characters are copied into fields on every call. A later setSyntax affects
		// only pairs written after it; text already in the buffer keeps the old characters.
		setSyntax(syntax);
		this.sb = new com.badlogic.gdx.utils.StringBuilder(initialCapacity);
	}

	/**
	 * Creates an instance with the default {@link XpslSyntax} and a StringBuilder initial capacity of 128.
	 */
	public XpslWriter() {
		this(XpslSyntax.DEFAULT, 128);
	}

	/**
	 * Creates an instance with the default {@link XpslSyntax} and the specified StringBuilder initial capacity.
	 */
	public XpslWriter(int initialCapacity) {
		this(XpslSyntax.DEFAULT, initialCapacity);
	}

	/**
	 * Creates an instance with the specified {@link XpslSyntax} and a StringBuilder initial capacity of 128.
	 */
	public XpslWriter(XpslSyntax syntax) {
		this(syntax, 128);
	}

	/**
	 * Sets the {@link XpslSyntax} to use.
	 */
	public void setSyntax(XpslSyntax syntax) {
		// A null syntax is rejected before any field changes, so the writer keeps its previous
		// syntax intact.
		if (syntax == null)
			throw new IllegalArgumentException("syntax cannot be null.");
		this.syntax = syntax;
		this.indent = syntax.getIndent();
		this.equals = syntax.getEquals();
		this.textWrapper = syntax.getTextWrapper();
		this.comment = syntax.getComment();
		this.pairEndIndicator = syntax.getPairEndIndicator();
		// The escaper must follow the active syntax too, or escaped values would use a stale
		// escape character.
		this.escaper.setEscapeIndicator(syntax.getEscapeCharacter());
	}

	/**
	 * Returns the active {@link XpslSyntax}.
	 */
	public XpslSyntax getSyntax() {
		return syntax;
	}

	/**
	 * Returns the current StringBuilder.
	 */
	public com.badlogic.gdx.utils.StringBuilder getStringBuilder() {
		return sb;
	}

	/**
	 * Returns the current scope level.
	 */
	public int getCurrentScope() {
		// Scope 0 is the root. Each sub adds 1, and each pop removes 1.
		return currentIndents - 1;
	}

	/**
	 * Adds a new line into the XPSL.
	 */
	public XpslWriter writeNewLine() {
		sb.append('\n');
		return this;
	}

	/**
	 * Writes the indentation, the wrapped key, the equals character and the opening wrapper of the
	 * value. An int key is appended as digits (and a minus sign) and is never escaped.
	 */
	private void writeUntilValue(int key) {
		int n = currentIndents;
		for (int i = 0; i < n; i++)
			sb.append(indent);
		sb.append(textWrapper);
		sb.append(key);
		sb.append(textWrapper);
		sb.append(equals);
		sb.append(textWrapper);
	}

	/**
	 * Same layout as the int overload, but the key text is escaped in place.
	 */
	private void writeUntilValue(String key) {
		int n = currentIndents;
		for (int i = 0; i < n; i++)
			sb.append(indent);
		sb.append(textWrapper);
		// Escaping starts at the key's first character, so the indentation and the opening wrapper
		// just written are never escaped.
		int escapeStart = sb.length;
		sb.append(key);
		escaper.escape(sb, textWrapper, escapeStart, key.length());
		sb.append(textWrapper);
		sb.append(equals);
		sb.append(textWrapper);
	}

	/**
	 * Closes the value opened by writeUntilValue. Every pair ends with the wrapper followed by
	 * pairEndIndicator. For example, at scope 0, key "a" and value 5 give: indent, wrapper, a,
	 * wrapper, equals, wrapper, 5, wrapper, pairEndIndicator.
	 */
	private void writeAfterValue() {
		sb.append(textWrapper);
		sb.append(pairEndIndicator);
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, Object value) {
		// A null key fails here when its length is read, after the indentation has already been
		// appended.
		writeUntilValue(key);
		// Record the start so only the value's own characters are escaped.
		final int sbLenBeforeValue = sb.length;
		// A null value produces an empty value between the wrappers. An escape over length 0 then
		// changes nothing.
		if (value != null)
			sb.append(value.toString());
		escaper.escape(sb, textWrapper, sbLenBeforeValue, sb.length - sbLenBeforeValue);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, int value) {
		writeUntilValue(key);
		// Numeric and boolean text contains no wrapper character, so these overloads skip
		// escaping.
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, float value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, short value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, boolean value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, long value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, double value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, char value) {
		writeUntilValue(key);
		sb.append(value);
		// The char is the last character appended, so the escape covers exactly that one position.
		escaper.escape(sb, textWrapper, sb.length - 1, 1);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(String key, byte value) {
		writeUntilValue(key);
		final int sbLenBeforeValue = sb.length;
		sb.append(value);
		escaper.escape(sb, textWrapper, sbLenBeforeValue, sb.length - sbLenBeforeValue);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, Object value) {
		writeUntilValue(key);
		final int sbLenBeforeValue = sb.length;
		if (value != null)
			sb.append(value.toString());
		escaper.escape(sb, textWrapper, sbLenBeforeValue, sb.length - sbLenBeforeValue);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, int value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, float value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, short value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, boolean value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, long value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, double value) {
		writeUntilValue(key);
		sb.append(value);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, char value) {
		writeUntilValue(key);
		sb.append(value);
		escaper.escape(sb, textWrapper, sb.length - 1, 1);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a pair into the XPSL.
	 */
	public XpslWriter writePair(int key, byte value) {
		writeUntilValue(key);
		final int sbLenBeforeValue = sb.length;
		sb.append(value);
		escaper.escape(sb, textWrapper, sbLenBeforeValue, sb.length - sbLenBeforeValue);
		writeAfterValue();
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, Object[] array) {
		// A non-null array opens a scope whose own value is the element count. Each element is
		// written one level deeper, and pop restores the caller's level even for an empty array.
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, int[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, short[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, long[] array) {
		if (array != null) {
			this.sub(key, array.length);
			// Elements are keyed by their index, starting at 0.
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, float[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, double[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, boolean[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, char[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, byte[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, String[] array) {
		if (array != null) {
			this.sub(key, array.length);
			for (int i = 0, n = array.length; i < n; i++)
				this.writePair(i, array[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, Array array) {
		if (array != null) {
			// Only the first size slots of items are written. Any spare capacity beyond size is
			// ignored.
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, IntArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, FloatArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, ShortArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, LongArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, CharArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, BooleanArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a sequence of pairs into the XPSL within an array scope.
	 */
	public XpslWriter writePair(String key, ByteArray array) {
		if (array != null) {
			this.sub(key, array.size);
			for (int i = 0, n = array.size; i < n; i++)
				this.writePair(i, array.items[i]);
			this.pop();
		} else
			this.writePair(key, '0');
		return this;
	}

	/**
	 * Writes a pair into the XPSL. If the {@link Pair} contains children, the entire {@link Pair} will be written as
	 * well.
	 */
	public XpslWriter writePair(Pair pair) {
		// A pair with children becomes a scope header carrying its value. The children are written
		// recursively, so nesting depth is limited by the call stack.
		if (pair.hasChildren()) {
			this.sub(pair.getKey(), pair.getValue());
			for (int i = 0, n = pair.getChildCount(); i < n; i++)
				this.writePair(pair.getChildAt(i));
			this.pop();
		} else
			this.writePair(pair.getKey(), pair.getValue());
		return this;
	}

	/**
	 * Writes the {@link PairContainer} data into the XPSL. <br>
	 * This does not, however, include the data of the PairContainer itself; only its child pairs are written.
	 */
	public XpslWriter writeContainer(PairContainer pairContainer) {
		// The container's own key and value are never written, only its children in order. A
		// container without children adds nothing.
		if (pairContainer.hasChildren()) {
			for (int i = 0, n = pairContainer.getChildCount(); i < n; i++)
				this.writePair(pairContainer.getChildAt(i));
			return this;
		}
		return this;
	}

	/**
	 * Writes a comment into the XPSL.
	 */
	public XpslWriter writeComment(String text) {
		// Comment lines are indented with spaces, one per indent level, and end with a newline of
		// their own.
		int n = currentIndents;
		for (int i = 0; i < n; i++)
			sb.append(' ');
		sb.append(comment);
		sb.append(text);
		sb.append('\n');
		return this;
	}

	/**
	 * Allows a subpair to be written. Essentially increases indent level when writing.
	 */
	public XpslWriter sub(String key) {
		// A sub header is an ordinary pair, here with an empty value. Only the pairs written after
		// it are indented one level deeper.
		writePair(key, "");
		currentIndents += 1;
		return this;
	}

	/**
	 * Allows a subpair to be written. Essentially increases indent level when writing.
	 */
	public XpslWriter sub(String key, Object value) {
		// The value is written before the level increases, so the header itself stays at the
		// parent's indentation.
		writePair(key, value);
		currentIndents += 1;
		return this;
	}

	/**
	 * Returns to the previous scope.
	 */
	public XpslWriter pop() {
		// Popping at the root would make the indent count 0 and getCurrentScope negative, so it is
		// refused.
		if (currentIndents == 1)
			throw new IllegalStateException("Cannot perform pop. Writer is already at the root level.");
		currentIndents -= 1;
		return this;
	}

	/**
	 * Clears the {@link StringBuilder} and returns to the root scope.
	 */
	public XpslWriter clear() {
		// The scope is reset together with the buffer so the next output starts at the root.
		// Setting length to 0 keeps the builder's allocated capacity for reuse.
		currentIndents = 1;
		sb.length = 0;
		return this;
	}

	/**
	 * Returns the {@link StringBuilder} contents.
	 */
	@Override
	public String toString() {
		return sb.toString();
	}

}
