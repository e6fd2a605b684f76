/*
 * Contract for producing one array of reel values per call.
 */
package com.ixbevio.utils.gaming.generators.parents;

public interface Generator {
	public int[] generate();
}
