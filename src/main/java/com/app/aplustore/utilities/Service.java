/*
 * Declares an empty class with no fields or methods.
 */
package com.app.aplustore.utilities;

public class Service {

}
