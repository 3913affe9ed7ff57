/*
 * Keeps one payment card's details as strings and converts them into two other forms. One is a map
 * keyed by camel-case names, and the other is a CardTypeInfo with snake-case fields, which
 * CardTypeInfo.toCard turns back into a Card.
 */
package com.pribenor.userapp.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Card {
	
	private String uid;
	private String creditName;
	private String cardType;
	private String cardNo;
	private String securityCode;
	private String expiration;
	private String billingZip;
	
	public String getBillingZip() {
		return billingZip;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	public String getCardType() {
		return cardType;
	}
	public String getCreditName() {
		return creditName;
	}
	public String getExpiration() {
		return expiration;
	}
	public String getSecurityCode() {
		return securityCode;
	}
	public String getUid() {
		return uid;
	}
	
	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setCreditName(String creditName) {
		this.creditName = creditName;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Always puts the six core keys, storing null values for unset fields. billingZip is added
	 * only when TextUtils.isEmpty is false for it, so the map holds six or seven entries.
	 */
	public Map<String,Object> CardToMap(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		
		map.put("uid", getUid());
		map.put("creditName", getCreditName());
		map.put("cardType", getCardType());
		map.put("cardNo", getCardNo());
		map.put("securityCode", getSecurityCode());
		map.put("expiration", getExpiration());
		
		if(!TextUtils.isEmpty(getBillingZip())){
			map.put("billingZip", getBillingZip());
		}
		
		return map;
	}
	/**
	 * Copies every field across, but uid and billing zip only when non-empty. An empty string in
	 * either of those becomes null in the result, while empty strings in the other fields pass
	 * through unchanged.
	 */
	public CardTypeInfo toCardTypeInfo(){
		
		CardTypeInfo info = new CardTypeInfo();
		
		if(!TextUtils.isEmpty(getUid())){
			info.setUid(getUid());
		}
		info.setName_on_card(getCreditName());
		info.setCard_number(getCardNo());
		info.setCard_typeID(getCardType());
		info.setExpiration(getExpiration());
		info.setSecurity_code(getSecurityCode());
		
		if(!TextUtils.isEmpty(getBillingZip())){
			info.setBilling_zip(getBillingZip());
		}
		
		return info;
	}

	@Override
	public String toString() {
		return "Card [uid=" + uid + ", creditName=" + creditName
				+ ", cardType=" + cardType + ", cardNo=" + cardNo
				+ ", securityCode=" + securityCode + ", expiration="
				+ expiration + ", billingZip=" + billingZip + "]";
	}
	

}
