/*
 * Top-level container of the tree; reuse empties the whole tree recursively.
 */
package com.meltevel.utils.xpsl;

public class Root extends PairContainer {
	
	public void reuse(){
		super.dispose();
	}
}
