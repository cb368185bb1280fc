/*
 * A BaseSettings subclass that adds no members of its own.
 */
package com.mivorio.dev86290.app231140;

public final class EmptyPage extends BaseSettings {

}
