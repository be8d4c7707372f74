/*
 * Declares an empty Subtitles class with no fields or methods.
 */
package com.zennelio.qinxue.Player;

public class Subtitles {

}
