/*
 * Picks one value at construction and returns it for every reel, so each generate yields identical
 * values.
 */
package com.ixbevio.utils.gaming.generators.children;

import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.gaming.generators.parents.BaseGenerator;

public class NormalWinGenerator extends BaseGenerator {

	protected int possibility;
	
	public NormalWinGenerator(int quantity, int[] possibilities){
		super(quantity, possibilities);
		
		// Chosen once, so the symbol never changes for this generator's lifetime.
		this.possibility = possibilities[NumberUtils.nextInt(0, possibilities.length)];
	}

	@Override
	public int getPossibility() {
		return possibility;
	}
	
}
