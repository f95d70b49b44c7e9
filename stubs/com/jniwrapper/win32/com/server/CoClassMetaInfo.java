/*
 * Stand-in for com.jniwrapper.win32.com.server.CoClassMetaInfo of the JNIWrapper native bridge (commercial, not served by Maven
 * Central; its native half, which calls Windows DLLs and COM servers, is absent here). Written from
 * this project's callers, with only the members they use.
 */
package com.jniwrapper.win32.com.server;

/**
 * Description of a COM class served from Java, given to the vtables of its interfaces.
 */
public class CoClassMetaInfo
{
}
