/*
 * Stand-in for com.sun.media.jai.codec.ImageEncodeParam of the Java Advanced Imaging (JAI) codec
 * package, which no package registry serves: the type of an encoder's settings.
 */
package com.sun.media.jai.codec;

public interface ImageEncodeParam
{
}
