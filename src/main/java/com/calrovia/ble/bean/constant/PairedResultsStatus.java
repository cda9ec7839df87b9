package com.calrovia.ble.bean.constant;

/**
 * Outcome of a pairing.
 */
public enum PairedResultsStatus {
	PAIR_SUCCESSFULLY,
	PAIR_FAILED;
}
