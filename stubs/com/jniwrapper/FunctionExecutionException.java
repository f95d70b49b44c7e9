/*
 * Stand-in for com.jniwrapper.FunctionExecutionException of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper;

/**
 * Thrown when a native function call itself fails. The stand-in never reaches a native function
 * (loading fails first, see Library), so it never throws this; callers catch it.
 */
public class FunctionExecutionException extends RuntimeException
{
}
