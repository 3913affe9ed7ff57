/*
 * A reply type with only the common BaseResponse fields, kept distinct so callers can tell it
 * apart with instanceof.
 */
package com.pribenor.userapp.entity;

public class OrderResponseStatus extends BaseResponse {

}
