package com.calrovia.ble.upgrade;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered reading of a firmware file.
 */
public class BufferedInput extends BufferedInputStream {

	public BufferedInput(InputStream in, int size) {
		super(in, size);
	}
}
