/*
 * Builds a result of quantity reels by calling getPossibility once per reel in order, so
 * subclasses pick the values and any state carried between reels.
 */
package com.ixbevio.utils.gaming.generators.parents;

public abstract class BaseGenerator implements Generator {

	protected int quantity;
	protected int[] possibilities;
	
	public BaseGenerator(int quantity, int[] possibilities){
		this.quantity = quantity;
		this.possibilities = possibilities;
	}
	
	public int[] generate() {
		int i, array[] = new int[quantity];

		for (i = 0; i < quantity; i++) {
			array[i] = getPossibility();
		}

		return array;
	}
	
	public abstract int getPossibility();

}
