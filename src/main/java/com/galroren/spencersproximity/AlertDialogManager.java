/*
 * Declares AlertDialogManager as a public class with no fields or methods.
 */
package com.galroren.spencersproximity;

public class AlertDialogManager {

}
