/*
 * Binds the game manager to the jackpot drawables. There is one special, one heart, one coin and
 * four fruit images, and their resource ids are the values that the generators put on the reels
 * and that isWin compares.
 */
package com.ixbevio.utils.gaming;

import com.ixbevio.R;
import com.ixbevio.models.children.Game;

public class JackpotGameManager extends GameManager {

	public static final int SPPINER_SPECIAL = R.drawable.spinner_jackpot_ixbevio;
	public static final int SPPINER_DONATION = R.drawable.spinner_jackpot_heart;
	public static final int SPPINER_COINS = R.drawable.spinner_jackpot_coin;
	public static final int SPPINER_NORMALS[] = {
		R.drawable.spinner_jackpot_banana,
		R.drawable.spinner_jackpot_cherry,
		R.drawable.spinner_jackpot_lemon,
		R.drawable.spinner_jackpot_watermelon 
	};
	
	public JackpotGameManager(Game game){
		super(game, SPPINER_SPECIAL, SPPINER_DONATION, SPPINER_COINS, SPPINER_NORMALS);
	}
	
}
