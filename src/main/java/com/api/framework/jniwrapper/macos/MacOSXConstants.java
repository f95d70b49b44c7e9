package com.api.framework.jniwrapper.macos;

/**
 * Defines general constants used in the OS X environment,
 * matching the settings in the <i>/usr/include/sys/mount.h</i> file.
 * @see <a href="http://developer.apple.com/documentation/Darwin/Reference/ManPages/sw/man2/mount.2.html" target=_blank><tt>mount</tt></a>.
 */
public interface MacOSXConstants
{
    /**
     * length of f_fstypename.
     */
    public final static int MFSNAMELEN= 15;

    /**
     * length of f_mntonname.
     */
    public final static int MNAMELEN= 90;

    /**
     * length of filesystem type name, including
     * null termination.
     */
    public final static int MFSTYPENAMELEN= 16;

    /**
     * maximum path length.
     */
    public final static int MAXPATHLEN= 1024;
}
