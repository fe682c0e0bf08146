/*
 * Part of the stand-in for the MiniBgl engine (see MiniBgl): a local-to-world transform, only
 * passed around by the code.
 */
package com.sylerex.opengles;

public class BglLocalWorld {
}
