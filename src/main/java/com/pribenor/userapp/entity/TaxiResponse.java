/*
 * Carries a taxi trip estimate on top of BaseResponse. It holds pickup and destination addresses,
 * distance and duration as text, five money amounts as doubles, and a service fee id. Nothing here
 * computes one amount from another, so the total cost is whatever was set, not a sum of the parts.
 */
package com.pribenor.userapp.entity;

public class TaxiResponse extends BaseResponse {
	private String pickup_address;
	private String destination_address;
	/**
	 * Distance and duration are plain strings, not numbers, so callers must parse them before
	 * doing any arithmetic.
	 */
	private String estimated_distance;
	private String estimated_duration;
	/**
	 * The explicit 0 matches Java's default for doubles. An unset amount therefore reads 0.0,
	 * which looks the same as a real zero fee.
	 */
	private double taxi_booking_service_fee=0;
	private double estimated_taxi_fare=0;
	private double estimated_total_cost=0;
	private double credit_card_charge=0;
	private double estimated_amount_paid_to_driver=0;
	/**
	 * Starts as an empty string, so the getter returns non-null until null is set explicitly.
	 */
	private String service_fee_id="";
	
	public String getPickup_address() {
		return pickup_address;
	}
	public void setPickup_address(String pickup_address) {
		this.pickup_address = pickup_address;
	}
	public String getDestination_address() {
		return destination_address;
	}
	public void setDestination_address(String destination_address) {
		this.destination_address = destination_address;
	}
	public String getEstimated_distance() {
		return estimated_distance;
	}
	public void setEstimated_distance(String estimated_distance) {
		this.estimated_distance = estimated_distance;
	}
	public String getEstimated_duration() {
		return estimated_duration;
	}
	public void setEstimated_duration(String estimated_duration) {
		this.estimated_duration = estimated_duration;
	}
	public double getTaxi_booking_service_fee() {
		return taxi_booking_service_fee;
	}
	public void setTaxi_booking_service_fee(double taxi_booking_service_fee) {
		this.taxi_booking_service_fee = taxi_booking_service_fee;
	}
	public double getEstimated_taxi_fare() {
		return estimated_taxi_fare;
	}
	public void setEstimated_taxi_fare(double estimated_taxi_fare) {
		this.estimated_taxi_fare = estimated_taxi_fare;
	}
	public double getEstimated_total_cost() {
		return estimated_total_cost;
	}
	public void setEstimated_total_cost(double estimated_total_cost) {
		this.estimated_total_cost = estimated_total_cost;
	}
	public double getCredit_card_charge() {
		return credit_card_charge;
	}
	public void setCredit_card_charge(double credit_card_charge) {
		this.credit_card_charge = credit_card_charge;
	}
	public double getEstimated_amount_paid_to_driver() {
		return estimated_amount_paid_to_driver;
	}
	public void setEstimated_amount_paid_to_driver(
			double estimated_amount_paid_to_driver) {
		this.estimated_amount_paid_to_driver = estimated_amount_paid_to_driver;
	}
	public String getService_fee_id() {
		return service_fee_id;
	}
	public void setService_fee_id(String service_fee_id) {
		this.service_fee_id = service_fee_id;
	}

}
