package com.api.framework.jniwrapper.win32.structures;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * The adapter characteristics that are returned as part of the network 
* adapter status function (NCBASTAT)
 * <p>
 * Defined in "netbios.h"
 */
public class ADAPTER_STATUS extends Structure
{
    /**
     * The adapter's local area network address.
     */
    public PrimitiveArray adapter_address= new PrimitiveArray(UInt8.class,6);
    /**
     * The major version number of the NCB interface 
     * implementation.
     */
    public UInt8 rev_major= new UInt8((short)0);
    /**
     * Must be zero (reserved).
     */
    public UInt8 reserved0= new UInt8((short)0);
    /**
     * The adapter type, as follows: 0xFE ISO 802.5, 0xFF ISO 802.3.
     */
    public UInt8 adapter_type= new UInt8((short)0);
    /**
     * The minor version number of the NCB interface 
     * implementation.
     */
    public UInt8 rev_minor= new UInt8((short)0);
    /**
     * The time elapsed since the report was reset. 
     * Values are given in units of 40 msec.
     */
    public UInt16 duration= new UInt16(0);
    /**
     * The number of received frame reject sequences.
     */
    public UInt16 frmr_recv= new UInt16(0);
    /**
     * The number of transmitted frame reject sequences.
     */
    public UInt16 frmr_xmit= new UInt16(0);  
    /**
     * The number of received information frame errors.
     */
    public UInt16 iframe_recv_err= new UInt16(0);
    /**
     * The number of aborted transmissions.
     */
    public UInt16 xmit_aborts= new UInt16(0);
    /**
     * The number of successful transmissions.
     */
    public UInt32 xmit_success= new UInt32(0);
    /**
     * The number of successful receptions.
     */
    public UInt32 recv_success= new UInt32(0);
    /**
     * The number of information frame errors when transmitting.
     */
    public UInt16 iframe_xmit_err= new UInt16(0);
    /**
     * The number of times that no receive buffer was available.
     */
    public UInt16 recv_buff_unavail= new UInt16(0);
    /**
     * The number of time out conditions( time out T1/timer expired).
     */
    public UInt16 t1_timeouts= new UInt16(0);
    /**
     * The number of time out conditions (time out Ti/inactivity 
     * timer expired).
     */
    public UInt16 ti_timeouts= new UInt16(0);
    /**
     * NetBIOS interface dependent.
     */
    public UInt32 reserved1= new UInt32(0);
    /**
     * The number of free NCBs.
     */
    public UInt16 free_ncbs= new UInt16(0);
    /**
     * The maximum number of configured NCBs.
     */
    public UInt16 max_cfg_ncbs= new UInt16(0);
    /**
     * The maximum number of NCBs 
     * (may be greater than max_cfg_ncbs)
     */
    public UInt16 max_ncbs= new UInt16(0);
    /**
     * The number of times no transmit buffer was available.
     */
    public UInt16 xmit_buf_unavail= new UInt16(0);
    /**
     * Datagram largest datagram.
     */
    public UInt16 max_dgram_size= new UInt16(0);
    /**
     * The number of pending sessions.
     */
    public UInt16 pending_sess= new UInt16(0);
    /**
     * The maximum configured number of sessions allowed.
     */
    public UInt16 max_cfg_sess= new UInt16(0);
    /**
     * Max number of sessions possible.
     */
    public UInt16 max_sess= new UInt16(0);
    /**
     * Max session packet size.
     */
    public UInt16 max_sess_pkt_size= new UInt16(0);
    /**
     * Number of names in local table.
     */
    public UInt16 name_count= new UInt16(0);

    /**
     * The order given to init is the native layout and must follow the netbios.h declaration
     * exactly. ASTAT places the name array directly after this structure, so a wrong size here
     * also shifts every name entry.
     */
    public ADAPTER_STATUS()
    {
        init(new Parameter[]{adapter_address, rev_major, reserved0, adapter_type, rev_minor, duration, frmr_recv, frmr_xmit,
                 iframe_recv_err, xmit_aborts, xmit_success, recv_success, iframe_xmit_err, recv_buff_unavail,
                 t1_timeouts, ti_timeouts, reserved1, free_ncbs, max_cfg_ncbs, max_ncbs, xmit_buf_unavail, max_dgram_size,
                 pending_sess, max_cfg_sess, max_sess, max_sess_pkt_size, name_count});
    }

    /**
     * Resets every field, including the six address bytes and the reserved ones, so a reused
     * instance never reports counters from an earlier call.
     */
    public void clear()
    {
        // The bound of 6 matches the size of the adapter_address array and must change along with
        // it.
        for (int i= 0; i < 6; i++)
        {
            ((UInt8)adapter_address.getElement(i)).setValue(0);
        }
        rev_major.setValue(0);
        reserved0.setValue(0);
        adapter_type.setValue(0);
        rev_minor.setValue(0);
        // Duration counts 40 ms units, so a value of 1500 means 60 seconds.
        duration.setValue(0);
        frmr_recv.setValue(0);
        frmr_xmit.setValue(0);
        iframe_recv_err.setValue(0);
        xmit_aborts.setValue(0);
        // The two success counters are 32-bit, while the surrounding counters are 16-bit. Swapping
        // their types would move every later offset.
        xmit_success.setValue(0);
        recv_success.setValue(0);
        iframe_xmit_err.setValue(0);
        recv_buff_unavail.setValue(0);
        t1_timeouts.setValue(0);
        ti_timeouts.setValue(0);
        reserved1.setValue(0);
        free_ncbs.setValue(0);
        max_cfg_ncbs.setValue(0);
        max_ncbs.setValue(0);
        xmit_buf_unavail.setValue(0);
        max_dgram_size.setValue(0);
        pending_sess.setValue(0);
        max_cfg_sess.setValue(0);
        max_sess.setValue(0);
        max_sess_pkt_size.setValue(0);
        name_count.setValue(0);
    }
}
