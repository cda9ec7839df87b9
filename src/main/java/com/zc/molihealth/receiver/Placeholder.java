/*
 * Empty class with no fields or methods.
 */
package com.zc.molihealth.receiver;

public class Placeholder {}
