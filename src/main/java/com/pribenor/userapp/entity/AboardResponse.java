/*
 * A response type that adds no fields or methods of its own to BaseResponse.
 */
package com.pribenor.userapp.entity;

public class AboardResponse extends BaseResponse {

}
