/*
 * Returns true when the receiver handled the message id, false otherwise.
 */
package com.dalrera.dialer.interfaces;

import android.os.Bundle;

/** Passes a message with an id and its data between SipHome and its tabs. */
public interface Messanger {
	boolean send(int id, Bundle b);
}
