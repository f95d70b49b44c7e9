/*
 * Models an aspirate step of liquid handling with a volume in microlitres, a flow rate in
 * microlitres per second and a delay in seconds. Each setter records a change code under "Liquid
 * Handling" only when the integer differs. equals and hashCode first defer to the parent event,
 * then take in these three fields.
 */
package com.api.applications.boxer.data.protocoldesign;


public class Aspirate extends ProtocolLiquidHandlingEvent implements Cloneable {

    

    private int volume_ul;
    private int flow_rate_ul_psec;
    private int delay_sec;

    public Aspirate(AcquisitionProtocol protocol) {
        super(protocol);
    }
    
    public Object clone() {
        // The parent clone is called without a try block, so it declares no checked
        // CloneNotSupportedException.
        Aspirate newValue = (Aspirate) super.clone();
        
        newValue.volume_ul = this.volume_ul;
        newValue.flow_rate_ul_psec = this.flow_rate_ul_psec;
        newValue.delay_sec = this.delay_sec;
        return newValue;
    }


    public  int getVolume_ul() {
        return volume_ul;
    }

    public void setVolume_ul( int volume_ul ) {
        if ( this.volume_ul != volume_ul) {
            this.volume_ul = volume_ul;
            this.addChangeCode("volume_ul", "Liquid Handling");
        }
    }

    public int getFlowRate_ul_psec() {
        return flow_rate_ul_psec;
    }

    public void setFlowRate_ul_psec( int flow_rate_ul_psec) {
        if ( this.flow_rate_ul_psec != flow_rate_ul_psec) {
            this.flow_rate_ul_psec = flow_rate_ul_psec;
            this.addChangeCode("flow_rate_ul_psec", "Liquid Handling");
        }
    }

    public int getDelay_sec() {
        return delay_sec;
    }

    public void setDelay_sec( int delay_sec) {
        if ( this.delay_sec != delay_sec) {
            this.delay_sec = delay_sec;
            this.addChangeCode("delay_sec", "Liquid Handling");
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the parent's hash folds its state in; for example parent hash h, delay 2,
        // flow 5 and volume 10 give ((31h+2)*31+5)*31+10.
        int result = super.hashCode();
        result = prime * result + delay_sec;
        result = prime * result + flow_rate_ul_psec;
        result = prime * result + volume_ul;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent comparison runs first, so these fields are only checked once the inherited
        // state matches.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Aspirate other = (Aspirate) obj;
        if (delay_sec != other.delay_sec)
            return false;
        if (flow_rate_ul_psec != other.flow_rate_ul_psec)
            return false;
        if (volume_ul != other.volume_ul)
            return false;
        return true;
    }



}
