/*
 * Holds a game with three counters (donations, playings and charges) that start at zero and rise
 * by one per add call. toJson writes only the fields marked @Expose, so the game and all three
 * counters appear in the pretty-printed output.
 */
package com.ixbevio.utils.gaming;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.parents.BaseModel;

public class GameData extends BaseModel{

	@Expose private Game game;
	@Expose private int donations;
	@Expose private int playings;
	@Expose private int charges;
	
	public GameData(Game game){
		setGame(game);
		setDonations(0);
		setPlayings(0);
		setCharges(0);
	}
	
	public Game getGame() {
		return game;
	}
	public void setGame(Game game) {
		this.game = game;
	}
	public int getDonations() {
		return donations;
	}
	public void setDonations(int donations) {
		this.donations = donations;
	}
	public int getPlayings() {
		return playings;
	}
	public void setPlayings(int playings) {
		this.playings = playings;
	}
	public int getCharges() {
		return charges;
	}
	public void setCharges(int charges) {
		this.charges = charges;
	}
	
	public void addDonations(){
		donations++;
	}
	public void addPlayings(){
		playings++;
	}
	public void addCharges(){
		charges++;
	}
	
	/**
	 * True once any counter is above zero; a freshly built instance returns false.
	 */
	public boolean has(){
		return getDonations() != 0 || getPlayings() != 0 || getCharges() != 0;
	}
	
	@Override
	public String toJson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create().toJson(this);
	}

}
