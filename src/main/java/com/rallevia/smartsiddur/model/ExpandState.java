/*
 * The three display states a prayer row can have: expanded, collapsed or none.
 */
package com.rallevia.smartsiddur.model;

public enum ExpandState {

	EXPAND, COLLAPSED, NONE
}
