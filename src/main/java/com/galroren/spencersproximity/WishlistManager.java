/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.galroren.spencersproximity;

public class WishlistManager
{

}
