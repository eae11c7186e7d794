/*
 * Tracks which of nineteen keys are held as bits of one int, mapping key codes to bit positions
 * with keyToIndex and back with indexToKey. press and release set and clear bits. press also
 * copies the mask into lastBits, which keeps that snapshot until clearLast or reset.
 */
package cyraria.guard.game;

public class KeyState {
	/**
	 * Bit n is set while the key with index n is held; keys whose index is -1 never touch it.
	 */
	int keyBits = 0;
	int lastBits = 0;
	long pressTime;
	long releaseTime;
	/**
	 * pressTime is shared by all keys and changes only on a new press, so with two keys held the
	 * duration runs from the later press.
	 */
	long holdDuration;

	// maps a device key code to its bit index, -1 for unknown keys
	public int keyToIndex(int keyCode) {
		int index;
		switch(keyCode) {
		case -7:
			index = 18;
			return index;
		case -6:
			index = 17;
			return index;
		case -5:
			index = 14;
			return index;
		case -4:
			index = 12;
			return index;
		case -3:
			index = 10;
			return index;
		case -2:
			index = 13;
			return index;
		case -1:
			index = 11;
			return index;
		case 35:
			index = 16;
			return index;
		case 42:
			index = 15;
			return index;
		case 48:
			index = 0;
			return index;
		case 49:
			index = 1;
			return index;
		case 50:
			index = 2;
			return index;
		case 51:
			index = 3;
			return index;
		case 52:
			index = 4;
			return index;
		case 53:
			index = 5;
			return index;
		case 54:
			index = 6;
			return index;
		case 55:
			index = 7;
			return index;
		case 56:
			index = 8;
			return index;
		case 57:
			index = 9;
			return index;
		default:
			index = -1;
			return index;
		}
	}

	public void reset() {
		this.keyBits = this.lastBits = 0;
	}

	public int indexToKey(int index) {
		int keyCode;
		switch(index) {
		case 0:
			keyCode = 48;
			return keyCode;
		case 1:
			keyCode = 49;
			return keyCode;
		case 2:
			keyCode = 50;
			return keyCode;
		case 3:
			keyCode = 51;
			return keyCode;
		case 4:
			keyCode = 52;
			return keyCode;
		case 5:
			keyCode = 53;
			return keyCode;
		case 6:
			keyCode = 54;
			return keyCode;
		case 7:
			keyCode = 55;
			return keyCode;
		case 8:
			keyCode = 56;
			return keyCode;
		case 9:
			keyCode = 57;
			return keyCode;
		case 10:
			keyCode = -3;
			return keyCode;
		case 11:
		// Index 11 shares the default branch: it maps back to -1 as keyToIndex expects, but
		// out-of-range indices also return -1.
		default:
			keyCode = -1;
			return keyCode;
		case 12:
			keyCode = -4;
			return keyCode;
		case 13:
			keyCode = -2;
			return keyCode;
		case 14:
			keyCode = -5;
			return keyCode;
		case 15:
			keyCode = 42;
			return keyCode;
		case 16:
			keyCode = 35;
			return keyCode;
		case 17:
			keyCode = -6;
			return keyCode;
		case 18:
			keyCode = -7;
			return keyCode;
		}
	}

	public void clearLast() {
		this.lastBits = 0;
	}

	public void press(int keyCode) {
		int index = this.keyToIndex(keyCode);
		if(index >= 0) {
			// A key that is already down only refreshes lastBits and keeps its original pressTime.
			if((this.keyBits & 1 << index) != 0) {
				this.lastBits = this.keyBits;
			} else {
				this.keyBits = 1 << index | this.keyBits;
				this.pressTime = System.currentTimeMillis();
				this.lastBits = this.keyBits;
			}

		}
	}

	public void release(int keyCode) {
		int index = this.keyToIndex(keyCode);
		if(index >= 0) {
			this.keyBits = ~(1 << index) & this.keyBits;
			this.releaseTime = System.currentTimeMillis();
			this.holdDuration = this.releaseTime - this.pressTime;
		}
	}

	/**
	 * Takes a bit index from keyToIndex, not a key code.
	 */
	public boolean isPressed(int index) {
		return (this.keyBits & 1 << index) != 0;
	}
}
