/*
 * Win generator that fills every reel with the single special value.
 */
package com.ixbevio.utils.gaming.generators.children;

public class SpecialWinGenerator extends NormalWinGenerator {

	public SpecialWinGenerator(int quantity, int possibility){
		super(quantity, new int[]{possibility});
	}
	
}
