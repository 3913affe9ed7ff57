/*
 * Declares a DataManager subtype that adds no members of its own.
 */
package com.pribenor.userapp.web;

public class DatabaseManager extends DataManager{
}
