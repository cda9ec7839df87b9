/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.zc.molihealth.ui.adapter;

public class PlaceholderAdapter {}
