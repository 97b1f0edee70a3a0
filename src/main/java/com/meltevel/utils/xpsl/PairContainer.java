/*
 * Holds an ordered list of child Pairs and answers queries over it: lookup by key or value, typed
 * conversion of one child's value, and bulk conversion of all values into arrays or libGDX
 * primitive lists. Every lookup is a linear scan in insertion order, so when keys or values
 * repeat, the first match wins. Values are parsed again on each call, and dispose tears down the
 * whole subtree below this container.
 */
package com.meltevel.utils.xpsl;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.ShortArray;

public class PairContainer {

	/**
	 * Created once per instance and never reassigned; dispose empties it rather than dropping it,
	 * so the container stays usable afterwards.
	 */
	protected final PairArray children;
	
	public PairContainer(){
		super();
		children = new PairArray();
	}
	
	/**
	 * Returns the live list itself, so subclasses and classes in this package can add or remove
	 * children directly.
	 */
	protected PairArray getChildren(){
		return children;
	}
	
	public int getChildCount(){
		return children==null?0:children.size;
	}
	
	public boolean hasChildren(){
		return children != null && children.size > 0;
	}
	
	/**
	 * The index must lie between 0 and getChildCount() - 1; Array.get throws for anything else.
	 */
	public Pair getChildAt(int index){
		return children.get(index);
	}
	
	/**
	 * Reads the value field directly, with no parsing, and returns whatever string the child
	 * holds.
	 */
	public String getValueAt(int index){
		Pair p =  children.get(index);
		return p.value;
	}
	
	/**
	 * Calls key.equals on each child, so every child must have a non-null key. Returns the first
	 * match or null; for example, children a, b, a with key a gives the first a.
	 */
	public Pair getChild(String key){
		if(children == null)return null;
		
		for(Pair p : children){
			if(p.key.equals(key))return p;
		}
		
		return null;
	}
	
	/**
	 * Same scan as getChild but over values, so every child value must be non-null.
	 */
	public Pair getChildByValue(String value){
		if(children == null)return null;
		
		for(Pair p : children){
			if(p.value.equals(value))return p;
		}
		
		return null;
	}
	
	/**
	 * The default is returned only when no child has the key. A child that exists but holds text
	 * such as 1.5 still throws NumberFormatException from Integer.parseInt. The other typed pairs
	 * below follow this same pattern.
	 */
	public int getChildIntValue(String key,int defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Integer.parseInt(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public int getChildIntValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			// Unparseable text throws NumberFormatException, which is a subclass of
			// IllegalArgumentException, so one catch covers both a missing key and a bad value.
			if(p.key.equals(key))return Integer.parseInt(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	public float getChildFloatValue(String key,float defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Float.parseFloat(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public float getChildFloatValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Float.parseFloat(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	/**
	 * Boolean.parseBoolean never throws: only "true" in any letter case yields true. A missing key
	 * returns the default, but a present key with any other text returns false.
	 */
	public boolean getChildBooleanValue(String key,boolean defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Boolean.parseBoolean(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public boolean getChildBooleanValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Boolean.parseBoolean(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	/**
	 * Short.parseShort rejects anything outside -32768 to 32767; 40000, for example, throws
	 * NumberFormatException even though the key exists.
	 */
	public short getChildShortValue(String key,short defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Short.parseShort(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public short getChildShortValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Short.parseShort(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	public long getChildLongValue(String key,long defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Long.parseLong(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public long getChildLongValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Long.parseLong(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	/**
	 * Byte.parseByte accepts only -128 to 127, so a stored 200 throws rather than wrapping.
	 */
	public byte getChildByteValue(String key,byte defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Byte.parseByte(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public byte getChildByteValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Byte.parseByte(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	public double getChildDoubleValue(String key,double defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return Double.parseDouble(p.value);
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public double getChildDoubleValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return Double.parseDouble(p.value);
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	/**
	 * Returns the raw string with no conversion; the default is used only when the key is absent.
	 */
	public String getChildValue(String key,String defaultValue){
		if(children == null)return defaultValue;

		for(Pair p : children){
			if(p.key.equals(key))return p.value;
		}
		
		return defaultValue;
	}
	
	/**
	 * @throws IllegalArgumentException if no child with key exists
	 */
	public String getChildValue(String key)throws IllegalArgumentException{
		if(children == null)throw new IllegalArgumentException("no child with key found: " + key);

		for(Pair p : children){
			if(p.key.equals(key))return p.value;
		}
		
		throw new IllegalArgumentException("no child with key found: " + key);
	}
	
	/**
	 * Gives the position of the first child with the key, or -1 when none matches, so check for -1
	 * before passing the result to getChildAt.
	 */
	public int getChildIndex(String key){
		if(children != null){
			final Array<Pair> array = children;
			for(int i = 0, n = children.size; i < n; ++i){
				if(array.get(i).key.equals(key))return i;
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Value counterpart of getChildIndex, with the same first-match and -1 rules.
	 */
	public int getChildIndexByValue(String value){
		if(children != null){
			final Array<Pair> array = children;
			for(int i = 0, n = children.size; i < n; ++i){
				if(array.get(i).value.equals(value))return i;
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	/**
	 * Sized to the current child count, so the fill copies every child value in order.
	 */
	public String[] getStringArray(){
		return getStringArray(new String[getChildCount()]);
	}

	/**
	 * Fills out.length slots starting at child 0, not child-count slots. A shorter out gets only a
	 * prefix; for example, 3 children into an array of length 2 give the first two values. A
	 * longer out runs past the last child and Array.get throws. With no children, out comes back
	 * untouched.
	 */
	public String[] getStringArray(String[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = children.get(i).value;
			}
		}
		return out;
	}
	
	public int[] getIntArray(){
		return getIntArray(new int[getChildCount()]);
	}

	/**
	 * Same fill rule as getStringArray(String[]). Each value goes through Integer.parseInt, so one
	 * bad entry throws and leaves out partly written.
	 */
	public int[] getIntArray(int[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Integer.parseInt(children.get(i).value);
			}
		}
		return out;
	}
	
	public float[] getFloatArray(){
		return getFloatArray(new float[getChildCount()]);
	}
	
	public float[] getFloatArray(float[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Float.parseFloat(children.get(i).value);
			}
		}
		return out;
	}
	
	public double[] getDoubleArray(){
		return getDoubleArray(new double[getChildCount()]);
	}
	
	public double[] getDoubleArray(double[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Double.parseDouble(children.get(i).value);
			}
		}
		return out;
	}
	
	public boolean[] getBooleanArray(){
		return getBooleanArray(new boolean[getChildCount()]);
	}
	
	public boolean[] getBooleanArray(boolean[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Boolean.parseBoolean(children.get(i).value);
			}
		}
		return out;
	}
	
	public long[] getLongArray(){
		return getLongArray(new long[getChildCount()]);
	}
	
	public long[] getLongArray(long[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Long.parseLong(children.get(i).value);
			}
		}
		return out;
	}
	
	public short[] getShortArray(){
		return getShortArray(new short[getChildCount()]);
	}
	
	public short[] getShortArray(short[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Short.parseShort(children.get(i).value);
			}
		}
		return out;
	}
	
	public byte[] getByteArray(){
		return getByteArray(new byte[getChildCount()]);
	}
	
	public byte[] getByteArray(byte[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = Byte.parseByte(children.get(i).value);
			}
		}
		return out;
	}
	
	public char[] getCharArray(){
		return getCharArray(new char[getChildCount()]);
	}
	
	/**
	 * Uses Pair.getCharValue, so any child value that is not exactly one character aborts with a
	 * RuntimeException.
	 */
	public char[] getCharArray(char[] out){
		if(hasChildren()){
			for(int i = 0; i < out.length; ++i){
				out[i] = children.get(i).getCharValue();
			}
		}
		return out;
	}
	
	public Array<String> getStringList(){
		return getStringList(null);
	}
	
	/**
	 * Appends to the given list without clearing it; for example, a list holding x plus children y
	 * and z becomes x, y, z. With no children the argument is returned as is, so the no-argument
	 * form returns null rather than an empty list.
	 */
	public Array<String> getStringList(Array<String> array){
		if(hasChildren()){
			if(array == null)array = new Array<String>();
			// Reserves room for every child on top of the items already held, so the adds below do
			// not regrow the backing array.
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(p.value);
			}
			return array;
		}else{
			return array;
		}
	}
	
	public IntArray getIntList(){
		return getIntList(null);
	}
	
	/**
	 * Same append and null-on-empty rules as getStringList, with each value parsed by
	 * Integer.parseInt; the other primitive lists below repeat this pattern.
	 */
	public IntArray getIntList(IntArray array){
		if(hasChildren()){
			if(array == null)array = new IntArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Integer.parseInt(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	public FloatArray getFloatList(){
		return getFloatList(null);
	}
	
	public FloatArray getFloatList(FloatArray array){
		if(hasChildren()){
			if(array == null)array = new FloatArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Float.parseFloat(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	public BooleanArray getBooleanList(){
		return getBooleanList(null);
	}
	
	public BooleanArray getBooleanList(BooleanArray array){
		if(hasChildren()){
			if(array == null)array = new BooleanArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Boolean.parseBoolean(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	public CharArray getCharList(){
		return getCharList(null);
	}
	
	public CharArray getCharList(CharArray array){
		if(hasChildren()){
			if(array == null)array = new CharArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(p.getCharValue());
			}
			return array;
		}else{
			return array;
		}
	}
	
	public ByteArray getByteList(){
		return getByteList(null);
	}
	
	public ByteArray getByteList(ByteArray array){
		if(hasChildren()){
			if(array == null)array = new ByteArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Byte.parseByte(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	public ShortArray getShortList(){
		return getShortList(null);
	}
	
	public ShortArray getShortList(ShortArray array){
		if(hasChildren()){
			if(array == null)array = new ShortArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Short.parseShort(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	public LongArray getLongList(){
		return getLongList(null);
	}
	
	public LongArray getLongList(LongArray array){
		if(hasChildren()){
			if(array == null)array = new LongArray();
			array.ensureCapacity(children.size);
			for(Pair p : children){
				array.add(Long.parseLong(p.value));
			}
			return array;
		}else{
			return array;
		}
	}
	
	/**
	 * Disposes each child before clearing the list. Because Pair.dispose calls this method too,
	 * the whole subtree is cleared depth first, and every Pair below loses its parent, key and
	 * value.
	 */
	protected void dispose(){
		if(children != null){
			for(Pair p : children){
				p.dispose();
			}
			children.clear();
		}
	}
}
