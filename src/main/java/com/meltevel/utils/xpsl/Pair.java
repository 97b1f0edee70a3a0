/*
 * A node of a key/value tree that holds a string key, a string value, a link to its parent, and
 * the children it gets from PairContainer. The typed getters parse the value on every call and
 * pass on the parser's exception for bad text. getCharValue accepts only a value that is exactly
 * one character long.
 */
package com.meltevel.utils.xpsl;

public class Pair extends PairContainer {

	protected Pair parent;
	protected String key,value;
	
	public Pair(){
		super();
	}
	
	protected void setParent(Pair parent){
		this.parent = parent;
	}

	public Pair getParent(){
		return parent;
	}

	public boolean hasParent(){
		return parent != null;
	}
	
	protected void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
	protected void setValue(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	public int getIntValue(){
		return Integer.parseInt(value);
	}

	public float getFloatValue(){
		return Float.parseFloat(value);
	}
	
	public boolean getBooleanValue(){
		return Boolean.parseBoolean(value);
	}
	
	public double getDoubleValue(){
		return Double.parseDouble(value);
	}
	
	public short getShortValue(){
		return Short.parseShort(value);
	}
	
	public long getLongValue(){
		return Long.parseLong(value);
	}
	
	public byte getByteValue(){
		return Byte.parseByte(value);
	}
	
	public char getCharValue(){
		if(value.length()!=1)throw new RuntimeException("Cannot convert string value to char: "+value);
		return value.charAt(0);
	}
	
	@Override
	protected void dispose(){
		// Disposes the children first, then drops the links and strings so the node holds nothing
		// from its last use.
		super.dispose();
		parent = null;
		key = null;
		value = null;
	}
}
