/*
 * Single-method interface reporting whether some condition currently holds.
 */
package com.mivorio.dev86290.app231140;

public interface BooleanCondition {
	
	boolean isActive();

}
