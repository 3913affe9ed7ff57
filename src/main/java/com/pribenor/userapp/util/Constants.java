/*
 * Shared constants; it holds only the deal-language enum.
 */
package com.pribenor.userapp.util;

public interface Constants {

	/**
	 * Languages of the fixed-price deals (FixedPriceDealRegion ids 1, 2, 3).
	 */
	enum REGIONS {
		ENGLISH, TRADITIONAL_CHINESE, SIMPLIFIED_CHINESE
	}

}
