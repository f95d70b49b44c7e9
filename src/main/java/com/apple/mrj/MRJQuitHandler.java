/*
 * Single-method quit callback; the IllegalStateException it declares is unchecked, so callers need
 * not catch it.
 */
package com.apple.mrj;

public interface MRJQuitHandler  {
	void handleQuit() throws IllegalStateException;
}
