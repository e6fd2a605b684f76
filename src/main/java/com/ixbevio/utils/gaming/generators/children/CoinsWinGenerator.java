/*
 * Win generator that fills every reel with the single coins value.
 */
package com.ixbevio.utils.gaming.generators.children;

public class CoinsWinGenerator extends NormalWinGenerator {

	public CoinsWinGenerator(int quantity, int possibility){
		super(quantity, new int[]{possibility});
	}
	
}
