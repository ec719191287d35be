/*
 * Stand-in for Google's User Messaging Platform (not served by any registry here): only the members the
 * app calls. No consent server is reached: the update fails with a FormError and no form is shown.
 */
package com.google.android.ump;

public final class FormError {
}
