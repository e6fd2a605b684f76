/*
 * Win generator that fills every reel with the single donation value.
 */
package com.ixbevio.utils.gaming.generators.children;

public class DonationWinGenerator extends NormalWinGenerator {

	public DonationWinGenerator(int quantity, int possibility){
		super(quantity, new int[]{possibility});
	}
	
}
