/*
 * Holds a protocol's output options: the image file format, two save flags and a list of report
 * path wrappers. Setters record a change code under "Acquisition Options" on the owning protocol
 * only when the new value differs from the stored one. Clone builds a copy whose report list holds
 * clones of the wrappers rather than the same objects. Which constructor is used decides whether
 * the report list starts empty or null, and setReports needs a non-null list.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;

import java.util.ArrayList;
import java.util.List;

public class Output extends ProtocolMember implements IProtocolParameter
{

    /**
     * Default for the protocol-only constructor; the two-argument constructor overwrites it, even
     * with null.
     */
    private String image_format = ProtocolConfigConstants.IMAGE_FORMAT;
    private boolean save3DImageAsDV; // when true the 3D image is saved as a dv file
    private boolean saveCellProfiler;
    private List<ReportPathWrapper> reports;

    public Output( AcquisitionProtocol protocol )
    {
        super( protocol );
    }

    /**
     * Only this constructor creates the report list, so objects built with the other one start
     * with reports null.
     */
    public Output( AcquisitionProtocol protocol, String imageFormat )
    {
        super( protocol );
        image_format = imageFormat;
        reports = new ArrayList<ReportPathWrapper>();
    }

    @Override
    public Object clone()
    {
        Object o = null;
        Output output;
        try
        {
            output = (Output) super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new InternalError( e.toString() );
        }
        output.image_format = this.image_format != null ? new String( this.image_format ) : null;
        output.reports = this.reports != null ? new ArrayList<ReportPathWrapper>() : null;
        // A null report list, as after the protocol-only constructor, stays null in the copy.
        if ( this.reports != null )
        for ( ReportPathWrapper wrapper : this.reports )
        {
            try
            {
                // A wrapper whose clone throws is skipped, so the copy's list can be shorter than
                // the source's.
                output.reports.add( (ReportPathWrapper) wrapper.clone() );
            }
            catch ( Exception e )
            {

            }
        }
        return output;
    }

    public String getImage_format()
    {
        return image_format;
    }

    public void setImage_format( String image_format )
    {
        // Null to a format, or a format to a different one or to null, counts as a change; null to
        // null does not.
        if ( ( this.image_format == null && image_format != null )
                        || ( this.image_format != null && !this.image_format.equals( image_format ) ) )
        {
            this.image_format = image_format;
            addChangeCode( "image_format", "Acquisition Options" );
        }
    }

    public boolean shouldSave3DImageAsDV()
    {
        return save3DImageAsDV;
    }

    public void setSave3DImageAsDV( boolean save3DImageAsDV )
    {
        if ( this.save3DImageAsDV != save3DImageAsDV )
        {
            this.save3DImageAsDV = save3DImageAsDV;
            addChangeCode( "save3DImageAsDv", "Acquisition Options" );
        }
    }

    public boolean shouldSaveAsCellProfiler()
    {
        return saveCellProfiler;
    }

    public void setSaveAsCellProfiler( boolean saveCellProfiler )
    {
        if ( this.saveCellProfiler != saveCellProfiler )
        {
            this.saveCellProfiler = saveCellProfiler;
            addChangeCode( "saveCellProfiler", "Acquisition Options" );
        }
    }

    public List<ReportPathWrapper> getReports()
    {
        return reports;
    }

    public void setReports( List<ReportPathWrapper> reports )
    {
        // The new list must be non-null; with assertions off a null list fails at the size call
        // instead when the current list is set.
        assert ( reports != null );
        // A null current list or a size difference is a change without checking elements;
        // otherwise the loop stops at the first unequal pair. Example: current [a, b] and new [a,
        // c] have equal sizes, index 1 differs, so the new list is stored.
        boolean addCode = ( this.reports == null || this.reports.size() != reports.size() );
        if ( !addCode )
        {
            for ( int i = 0; i < this.reports.size(); i++ )
            {
                addCode = !this.reports.get( i ).equals( reports.get( i ) );
                if ( addCode )
                    break;
            }
        }

        if ( addCode )
        {
            // The caller's list itself is kept, not copied, so later edits to it record no change
            // code.
            this.reports = reports;
            addChangeCode( "reports", "Acquisition Options" );
        }

    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The report list is left out of the hash though equals compares it; objects that equals
        // accepts still hash alike, since the hashed fields are a subset of the compared ones.
        result = prime * result + ( ( image_format == null ) ? 0 : image_format.hashCode() );
        result = prime * result + ( save3DImageAsDV ? 1231 : 1237 );
        result = prime * result + ( saveCellProfiler ? 1231 : 1237 );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        Output other = (Output) obj;
        if ( image_format == null )
        {
            if ( other.image_format != null )
                return false;
        }
        else if ( !image_format.equals( other.image_format ) )
            return false;
        // List.equals compares wrappers in order, so the same reports in another order are
        // unequal.
        if ( reports == null )
        {
            if ( other.reports != null )
                return false;
        }
        else if ( !reports.equals( other.reports ) )
            return false;
        if ( save3DImageAsDV != other.save3DImageAsDV )
            return false;
        if ( saveCellProfiler != other.saveCellProfiler )
            return false;
        return true;
    }

}
