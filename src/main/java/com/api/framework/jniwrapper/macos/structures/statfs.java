package com.api.framework.jniwrapper.macos.structures;

import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt64;

/**
 * The statfs structure is returned by the statfs and fstatfs functions and contains filesystem information.
 * This structure is available in the <i>/usr/include/sys/mount.h</i> header file.
 * <pre>
 * struct statfs {
 *	u_int16_t f_otype;		// type of filesystem (reserved: zero)
 *	u_int16_t f_oflags;		// copy of mount flags (reserved: zero)
 *	u_int32_t f_bsize;		// fundamental file system block size
 *	u_int32_t f_iosize;		// optimal transfer block size
 *	u_int32_t f_blocks;		// total data blocks in file system
 *	u_int32_t f_bfree;		// free blocks in fs
 *	u_int32_t f_bavail;		// free blocks avail to non-superuser
 *	u_int32_t f_files;		// total file nodes in file system
 *	u_int32_t f_ffree;		// free file nodes in fs
 *	fsid_t	  f_fsid;		// file system id
 *	uid_t	  f_owner;		// user that mounted the filesystem
 *	u_int16_t f_reserved1;		// spare for later
 *	u_int16_t f_type;		// type of filesystem
 *	u_int32_t f_flags;		// copy of mount flags
 *	u_int32_t f_reserved2[2];	// reserved for future use
 *	char	  f_fstypename[MFSNAMELEN]; // fs type name
 *	char	  f_mntonname[MNAMELEN];	// directory on which mounted
 *	char	  f_mntfromname[MNAMELEN];	// mounted filesystem
 *	char	  f_reserved3;			// spare for later
 *	u_int32_t f_reserved4[4];		// reserved for future use
 * };
 * </pre>
 * @see <a href="http://developer.apple.com/documentation/Darwin/Reference/ManPages/sw/man2/statfs.2.html" target=_blank><tt>statfs</tt></a>
 * @see <a href="http://developer.apple.com/documentation/Darwin/Reference/ManPages/sw/man2/fstatfs.2.html" target=_blank><tt>fstatfs</tt></a>.
 */
public class statfs extends Structure
{
    /**
     * type of filesystem (reserved: zero).
     */
    public UInt16 f_otype= new UInt16(0);

    /**
     * copy of mount flags (reserved: zero).
     */
    public UInt16 f_oflags= new UInt16(0);

    /**
     * fundamental file system block size.
     */
    public UInt32 f_bsize= new UInt32(0);

    /**
     * optimal transfer block size.
     */
    public UInt32 f_iosize= new UInt32(0);

    /**
     * total data blocks in file system.
     */
    public UInt32 f_blocks= new UInt32(0);

    /**
     * free blocks in fs.
     */
    public UInt32 f_bfree= new UInt32(0);

    /**
     * free blocks avail to non-superuser.
     */
    public UInt32 f_bavail= new UInt32(0);

    /**
     * total file nodes in file system.
     */
    public UInt32 f_files= new UInt32(0);

    /**
     * free file nodes in fs.
     */
    public UInt32 f_ffree= new UInt32(0);

    /**
     * file system id.
     */
    public UInt64 f_fsid= new UInt64(0);

    /**
     * user that mounted the filesystem.
     */
    public UInt32 f_owner= new UInt32(0);

    /**
     * spare for later.
     */
    public UInt16 f_reserved1= new UInt16(0);

    /**
     * type of filesystem.
     */
    public UInt16 f_type= new UInt16(0);

    /**
     * copy of mount flags.
     */
    public UInt32 f_flags= new UInt32(0);

    /**
     * reserved for future use.
     */
    public PrimitiveArray f_reserved2= new PrimitiveArray(UInt32.class, 2);

    /**
     * fs type name (MFSNAMELEN)
     */
    public PrimitiveArray f_fstypename= new PrimitiveArray(Char.class, 15);

    /**
     * directory on which mounted (MNAMELEN).
     */
    public PrimitiveArray f_mntonname= new PrimitiveArray(Char.class, 90);

    /**
     * mounted filesystem (MNAMELEN).
     */
    public PrimitiveArray f_mntfromname= new PrimitiveArray(Char.class, 90);

    /**
     * spare for later.
     */
    public Char f_reserved3= new Char('\000');

    /**
     * reserved for future use.
     */
    public PrimitiveArray f_reserved4= new PrimitiveArray(UInt32.class, 4);

    /**
     * The order given to init is the memory layout and must match the C struct in the class
     * comment, including the reserved and spare fields. Otherwise every later field is read at the
     * wrong offset.
     */
    public statfs()
    {
        init(new Parameter[]{f_otype, f_oflags, f_bsize, f_iosize, f_blocks, f_bfree, f_bavail,
                             f_files, f_ffree, f_fsid, f_owner, f_reserved1, f_type, f_flags, f_reserved2,
                             f_fstypename, f_mntonname, f_mntfromname, f_reserved3, f_reserved4});
    }

    /**
     * Zeroes every field and every array element, so a reused instance starts from zeros rather
     * than holding the previous call's values.
     */
    public void clear()
    {
        f_otype.setValue(0);
        f_oflags.setValue(0);
        f_bsize.setValue(0);
        f_iosize.setValue(0);
        f_blocks.setValue(0);
        f_bfree.setValue(0);
        f_bavail.setValue(0);
        f_files.setValue(0);
        f_ffree.setValue(0);
        f_fsid.setValue(0);
        f_owner.setValue(0);
        f_reserved1.setValue(0);
        f_type.setValue(0);
        f_flags.setValue(0);
        // These loop bounds repeat the array sizes given at construction (2, 15, 90, 90, 4), so a
        // change to one must be made to the other.
        for (int i= 0; i < 2; i++)
        {
            ((UInt32)f_reserved2.getElement(i)).setValue(0);
        }
        for (int i= 0; i < 15; i++)
        {
            ((Char)f_fstypename.getElement(i)).setValue('\000');
        }
        for (int i= 0; i < 90; i++)
        {
            ((Char)f_mntonname.getElement(i)).setValue('\000');
        }
        for (int i= 0; i < 90; i++)
        {
            ((Char)f_mntfromname.getElement(i)).setValue('\000');
        }
        // The single spare byte sits between the mounted-from name and the last reserved array,
        // and is cleared like the rest.
        f_reserved3.setValue('\000');
        for (int i= 0; i < 4; i++)
        {
            ((UInt32)f_reserved4.getElement(i)).setValue(0);
        }
    }
}
