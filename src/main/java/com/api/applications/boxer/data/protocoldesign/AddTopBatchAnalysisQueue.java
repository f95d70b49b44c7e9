/*
 * Stores two acquisition options for a protocol: the name of an analysis protocol and a flag for
 * adding to the batch analysis queue. Each setter compares the old and new value and, only when
 * they differ, records a change code tagged with the "Acquisition Options" section. clone, equals
 * and hashCode cover both fields.
 */
package com.api.applications.boxer.data.protocoldesign;

public class AddTopBatchAnalysisQueue  extends ProtocolMember implements IProtocolParameter {

    
    private String analysis_protocol_name;
    private boolean addToBatchAnalysisQueueCheckBox;
    
    public AddTopBatchAnalysisQueue( AcquisitionProtocol protocol ) {
        super( protocol );
    }

    @Override
    public Object clone() {
        AddTopBatchAnalysisQueue newValue;
        try {
            newValue = (AddTopBatchAnalysisQueue)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        
        // Strings are immutable, so the new String copy holds an equal value; null stays null.
        newValue.analysis_protocol_name = this.analysis_protocol_name != null ? new String(this.analysis_protocol_name) : null;
        newValue.addToBatchAnalysisQueueCheckBox = this.addToBatchAnalysisQueueCheckBox;
        return newValue;
    }

    public String getAnalysis_protocol_name() {
        return analysis_protocol_name;
    }


    public void setAnalysis_protocol_name( String analysis_protocol_name ) {
        // Null-safe difference test: null over null records nothing, while any other differing
        // pair, including a name replaced by null, records "analysis_protocol_name".
        if ( (this.analysis_protocol_name == null && analysis_protocol_name != null) ||
                (this.analysis_protocol_name != null && !this.analysis_protocol_name.equals(analysis_protocol_name)) ) {
            this.analysis_protocol_name = analysis_protocol_name;
            this.addChangeCode("analysis_protocol_name", "Acquisition Options");
        }
    }

    public boolean isAddToBatchAnalysisQueueCheckBox() {
        return addToBatchAnalysisQueueCheckBox;
    }


    public void setAddToBatchAnalysisQueueCheckBox( boolean addToBatchAnalysisQueueCheckBox ) {
        // Setting the current value again leaves the change log untouched.
        if ( this.addToBatchAnalysisQueueCheckBox != addToBatchAnalysisQueueCheckBox  ) {
            this.addToBatchAnalysisQueueCheckBox = addToBatchAnalysisQueueCheckBox;
            this.addChangeCode("addToBatchAnalysisQueueCheckBox", "Acquisition Options");
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Example: flag
        // true and name null give 31*1+1231 = 1262, then 31*1262+0 = 39122.
        result = prime * result + (addToBatchAnalysisQueueCheckBox ? 1231 : 1237);
        result = prime * result + ((analysis_protocol_name == null) ? 0 : analysis_protocol_name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AddTopBatchAnalysisQueue other = (AddTopBatchAnalysisQueue) obj;
        if (addToBatchAnalysisQueueCheckBox != other.addToBatchAnalysisQueueCheckBox)
            return false;
        if (analysis_protocol_name == null) {
            if (other.analysis_protocol_name != null)
                return false;
        } else if (!analysis_protocol_name.equals(other.analysis_protocol_name))
            return false;
        return true;
    }
}
