/*
 * Checked IOException subtype that carries only a message for upgrade errors.
 */
package com.calrovia.ble.upgrade;

import java.io.IOException;

/**
 * @function Upgrade exception
 */

public class UpgradeException extends IOException {
	public UpgradeException(String message) {
		super(message);
	}
}
