/*
 * Mirrors Card with snake-case field names. It converts back to a Card and into a map that holds
 * only the fields that have text.
 */
package com.pribenor.userapp.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CardTypeInfo {

	private String uid;
	private String name_on_card;
	private String card_typeID;
	private String card_number;
	private String security_code;
	private String expiration;
	private String billing_zip;
	
	
	
	
	/**
	 * Adds each of the seven fields only when TextUtils.isEmpty is false, so nulls and empty
	 * strings are both dropped. For example, with only card_number and expiration set, the map has
	 * 2 entries, and the printed size shows 2.
	 */
	public Map<String,Object> cardTypeInfoToMap(){
		
		HashMap<String,Object> map = new HashMap<String, Object>();
		
		if(!TextUtils.isEmpty(getUid())){
			map.put("uid", getUid());
		}
		
		if(!TextUtils.isEmpty(getName_on_card())){
			map.put("name_on_card", getName_on_card());
		}
		
		if(!TextUtils.isEmpty(getCard_typeID())){
			map.put("card_typeID", getCard_typeID());
		}
		
		if(!TextUtils.isEmpty(getCard_number())){
			map.put("card_number", getCard_number());
		}
		
		if(!TextUtils.isEmpty(getSecurity_code())){
			map.put("security_code", getSecurity_code());
		}
		
		if(!TextUtils.isEmpty(getExpiration())){
			map.put("expiration", getExpiration());
		}
		
		if(!TextUtils.isEmpty(getBilling_zip())){
			map.put("billing_zip", getBilling_zip());
		}
		
		System.out.println("cardTypeInfoToMap size>> "+map.size());
		
		return map;
		
	}
	
	public String getBilling_zip() {
		return billing_zip;
	}
	public String getCard_number() {
		return card_number;
	}
	public String getCard_typeID() {
		return card_typeID;
	}
	public String getExpiration() {
		return expiration;
	}
	public String getName_on_card() {
		return name_on_card;
	}
	public String getSecurity_code() {
		return security_code;
	}
	public String getUid() {
		return uid;
	}
	public void setBilling_zip(String billing_zip) {
		this.billing_zip = billing_zip;
	}
	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}
	public void setCard_typeID(String card_typeID) {
		this.card_typeID = card_typeID;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public void setName_on_card(String name_on_card) {
		this.name_on_card = name_on_card;
	}
	public void setSecurity_code(String security_code) {
		this.security_code = security_code;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The reverse of Card.toCardTypeInfo, with the same rule that uid and billing zip are copied
	 * only when non-empty. A round trip from a Card whose uid is an empty string comes back with a
	 * null uid, while its other five non-zip fields keep their exact values.
	 */
	public Card toCard(){
		
		Card card = new Card();
		
		if(!TextUtils.isEmpty(getUid())){
			card.setUid(getUid());
		}		
		card.setCreditName(getName_on_card());
		card.setCardNo(getCard_number());
		card.setCardType(getCard_typeID());
		card.setExpiration(getExpiration());
		card.setSecurityCode(getSecurity_code());
		
		if(!TextUtils.isEmpty(getBilling_zip())){
			card.setBillingZip(getBilling_zip());
		}

		return card;
		
	}

	@Override
	public String toString() {
		return "CardTypeInfo [uid=" + uid + ", name_on_card=" + name_on_card
				+ ", card_typeID=" + card_typeID + ", card_number="
				+ card_number + ", security_code=" + security_code
				+ ", expiration=" + expiration + ", billing_zip="
				+ billing_zip + "]";
	}
	
}
