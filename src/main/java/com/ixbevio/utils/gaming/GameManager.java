/*
 * Runs a slot-style game one play at a time. The constructor copies reel count, price and
 * experience from the Game, builds five generators indexed by the constants below, and may restore
 * saved counters. Each play picks a generator, charges the price unless a free shot is pending,
 * and updates the counters. It also keeps a copy of the reels for isWin. play deducts without
 * checking funds, so callers set or add the balance and check canPlay first.
 */
package com.ixbevio.utils.gaming;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.enums.Difficulty;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.gaming.generators.children.CoinsWinGenerator;
import com.ixbevio.utils.gaming.generators.children.DonationWinGenerator;
import com.ixbevio.utils.gaming.generators.children.NormalWinGenerator;
import com.ixbevio.utils.gaming.generators.children.RandomGenerator;
import com.ixbevio.utils.gaming.generators.children.SpecialWinGenerator;
import com.ixbevio.utils.gaming.generators.parents.Generator;

public abstract class GameManager {
	
	protected static final int RANDOM_GENERATOR = 0;
	protected static final int NORMAL_GENERATOR = 1;
	protected static final int DONATION_GENERATOR = 2;
	protected static final int COINS_GENERATOR = 3;
	protected static final int SPECIAL_GENERATOR = 4;
	
	protected static final Difficulty[] possibilities = Difficulty.values();
	
	protected GameData data;
	protected int quantity;
	protected double price;
    protected long experience;
	protected int[] lastResult;
	protected Generator[] generators;
	protected double balance;
	protected boolean freeShot;
	
	public GameManager(Game game, int specialSpinner, int donationSpinner, int coinsSpinner, int[] normalSpinners){
		this.data = new GameData(game);
		this.quantity = game.getType().getQuantity();
		this.price = game.getPrice();
        this.experience = game.getExperience().intValue();
		this.lastResult = new int[quantity];
		this.generators = createGenerators(quantity, specialSpinner, donationSpinner, coinsSpinner, normalSpinners);
		this.balance = 0.0;
		this.freeShot = false;
        this.loadData();
	}

    /**
     * Restores the three counters from JSON under UserNotifiedData only when UserNotified is
     * stored as false. A missing flag defaults to true and skips the restore, and missing data or
     * a null parse keeps the zeros.
     */
    private void loadData(){
        if(AppSession.getBoolean(AppSession.Key.UserNotified, true)){
            return;
        }

        String json = AppSession.getString(AppSession.Key.UserNotifiedData, null);
        if(json == null){
            return;
        }

        GameData gameData = GameData.fromJson(json, GameData.class);
        if(gameData == null){
            return;
        }

        this.getData().setPlayings(gameData.getPlayings());
        this.getData().setDonations(gameData.getDonations());
        this.getData().setCharges(gameData.getCharges());
    }
	
	/**
	 * A pending free shot skips both the deduction and the charge count, and this play clears it.
	 * playings always rises, which moves the next play to the following Difficulty entry.
	 */
	public int[] play(){
		int[] result = generators[generatePossibilityOfWinning()].generate();
		if(!freeShot){
			balance -= price;
			data.addCharges();
		}
		data.addPlayings();
		
		lastResult = new int[quantity];
		freeShot = false;
		System.arraycopy(result, 0, lastResult, 0, quantity);
		
		return result;
	}

	/**
	 * Always clears lastResult, so isWin is false until the next play. A true flag also zeroes
	 * charges, which drops getHistoryBalance to 0.
	 */
	public void reset(boolean clearLastResult){
		if(clearLastResult)data.setCharges(0);
		lastResult = null;
	}

	private int generatePossibilityOfWinning(){
		int playings = data.getPlayings();
		// The play count picks the Difficulty: count n uses entry n, and counts past the end reuse
		// the last entry. For example, with four constants a count of 9 uses index 3.
		Difficulty difficulty = possibilities[(playings >= possibilities.length) ? possibilities.length - 1 : playings];
		
		if(!difficulty.isWin()){
			return RANDOM_GENERATOR;
		}
		
		// A game flagged as won gets the special generator while its winned key is absent from
		// AppSession; this class never writes that key.
		if(data.getGame().isWinned() && !AppSession.has(data.getGame().getWinnedKey())){
			return SPECIAL_GENERATOR;
		}
		
		return NumberUtils.nextInt(NORMAL_GENERATOR, SPECIAL_GENERATOR);
	}
	
	/**
	 * The random generator gets every symbol, special, donation and coins first and then the
	 * normals, so the jackpot set gives it seven values. Each win generator gets only its own
	 * symbols.
	 */
	private static Generator[] createGenerators(int quantity, int specialSpinner, int donationSpinner, int coinsSpinner, int[] normalSpinners){
		Generator[] generators = new Generator[5];

		int[] spinners;
		int[] neutralSpinners = {specialSpinner, donationSpinner, coinsSpinner};
		spinners = new int[neutralSpinners.length + normalSpinners.length];
		System.arraycopy(neutralSpinners, 0, spinners, 0, neutralSpinners.length);
		System.arraycopy(normalSpinners, 0, spinners, neutralSpinners.length, normalSpinners.length);

		generators[RANDOM_GENERATOR] = new RandomGenerator(quantity, spinners);
		generators[NORMAL_GENERATOR] = new NormalWinGenerator(quantity, normalSpinners);
		generators[DONATION_GENERATOR] = new DonationWinGenerator(quantity, donationSpinner);
		generators[COINS_GENERATOR] = new CoinsWinGenerator(quantity, coinsSpinner);
		generators[SPECIAL_GENERATOR] = new SpecialWinGenerator(quantity, specialSpinner);
		
		return generators;
	}

	public GameData getData(){
		return data;
	}
	
	public int[] getLastResult(){
		return lastResult;
	}
	
	public double getBalance(){
		return balance;
	}
	
	public void setBalance(double balance){
		this.balance = balance;
	}
	
	public double addBalance(double amount){
		return this.balance += amount;
	}
	
	public double nextBalance(){
		return this.balance - price;
	}
	
	/**
	 * Total of charged plays, e.g. 3 charges at price 2.5 give 7.5; free shots add nothing.
	 */
	public double getHistoryBalance(){
		return this.data.getCharges() * this.price;
	}
	
	public double getPrice(){
		return this.price;
	}

    public long getExperience(){
        return experience;
    }

	public void addFreeShot(){
		this.freeShot = true;
	}
	
	public boolean isFreeShot(){
		return this.freeShot;
	}
	
	public boolean canPlay(){
		return this.balance >= this.price;
	}
	
	public void addDonation(){
		getData().addDonations();
	}
	
	/**
	 * Every reel must equal the first, e.g. [7, 7, 7] wins and [7, 7, 2] does not; a null result
	 * is never a win.
	 */
	public boolean isWin(){
		if(lastResult == null){
			return false;
		}
		
		int value = lastResult[0];
		for (int i = 1; i < quantity; i++) {
			if(lastResult[i] != value)return false;
		}
		
		return true;
	}
	
	/**
	 * Refreshes only the price and experience; quantity and the constructor's generators stay
	 * unchanged.
	 */
	public void setGame(Game game){
		data.setGame(game);
		this.price = game.getPrice();
		this.experience = game.getExperience().intValue();
	}

}
