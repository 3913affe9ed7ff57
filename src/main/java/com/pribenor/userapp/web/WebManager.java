/*
 * Extends DataManager and takes in Constants, adding no members of its own.
 */
package com.pribenor.userapp.web;

import com.pribenor.userapp.util.Constants;

public class WebManager extends DataManager implements Constants
{
}
