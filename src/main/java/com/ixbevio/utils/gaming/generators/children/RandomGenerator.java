/*
 * Fills reels from all spinners but never repeats the previous draw, so adjacent reels always
 * differ and no line wins when there are two or more reels.
 */
package com.ixbevio.utils.gaming.generators.children;

import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.gaming.generators.parents.BaseGenerator;

public class RandomGenerator extends BaseGenerator {

	/**
	 * Starts at -1 so the first draw accepts any value.
	 */
	private int lastPossibility = -1;
	
	public RandomGenerator(int quantity, int[] possibilities){
		super(quantity, possibilities);
	}
	
	public int getPossibility(){
		int possibility;
		do{
			possibility = possibilities[NumberUtils.nextInt(0, possibilities.length)];
		}while(possibility == lastPossibility);
		
		lastPossibility = possibility;
		return possibility;
	}

}
