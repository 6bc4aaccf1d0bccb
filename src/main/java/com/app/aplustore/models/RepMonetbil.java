package com.app.aplustore.models;

/**
 * The answer of the mobile-money payment service. RecyclerAdapterProduct makes one for each answer
 * and reads the values from the JSON itself.
 */
public class RepMonetbil {

}
