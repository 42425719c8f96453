package com.almero.lockscreenshortcuts;

/**
 * A listener interface used for receiving index change notifications.
 */
interface IndexChangeListener {
	/**
	 * Called when the index changes.
	 * 
	 * @param	index
	 * 			The new selected index.
	 * @param	indexChar
	 * 			The new index character.
	 * @param	barType
	 * 			Additional argument; the index bar passes null.
	 */
	boolean onIndexChanged(int index, char indexChar, Object barType);
}
