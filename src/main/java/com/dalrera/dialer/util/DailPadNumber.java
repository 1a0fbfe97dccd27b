/*
 * Implemented by whoever owns the field; the number arrives as one string.
 */
package com.dalrera.dialer.util;

/** Takes a number for the dial pad's field. */
public interface DailPadNumber {
	void dialPadNumber(String number);
}
