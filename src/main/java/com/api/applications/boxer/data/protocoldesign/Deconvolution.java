/*
 * Holds the deconvolution settings of an acquisition protocol: method, cycle count, camera
 * intensity offset, noise-filtering option and four on/off corrections. The constructor fills
 * defaults, and each setter stores a value and records a change code only when it differs from the
 * current one, most under the "Image Processing" category. getMethod and setMethod fall back to
 * the ERATIO method value so the method does not stay null. equals and hashCode cover the same
 * eight fields, so two objects with equal settings compare equal whatever protocol they belong to.
 */
package com.api.applications.boxer.data.protocoldesign;

/***
   @Description
     
  This class describes a deconvolution property.
  
*/
  public class Deconvolution  extends ProtocolMember implements IProtocolParameter {
    private String method;
    private int number_cycles;
    private boolean normalize_intensity;
    private double camera_intensity_offset;
    private boolean correct_bleaching;
    private boolean replace_zlines;
    private boolean smooth_zlines;
    private String noise_filtering;
    

    public Deconvolution( AcquisitionProtocol acqProtocol)  {
      super(acqProtocol);
      _init();
    }
    
    /**
     * Defaults: the ERATIO method, 5 cycles, an offset of 100, the first entry of the
     * noise-filtering options, and all four corrections on. Fields are assigned directly, so
     * construction records no change codes.
     */
    private void _init() {
      method = ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value();
      number_cycles = 5;
      camera_intensity_offset = 100;
      noise_filtering = ProtocolConfigConstants.NoiseFiltering.noiseFilteringOption()[0];
      normalize_intensity = true;
      correct_bleaching = true;
      replace_zlines = true;
      smooth_zlines = true;
    }

    @Override
    public Object clone() {
      Deconvolution copy = null;
      try {
         copy = (Deconvolution) super.clone();
      } catch (CloneNotSupportedException e) { throw new InternalError(e.toString()); }
      
      // A null method is repaired on this object, not only on the copy, before the copy gets its
      // own String.
      if (this.method == null) {
        method = ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value();
      }
      // new String gives the copy a distinct but equal string, so the two objects share no method
      // reference.
      copy.method = new String(this.method);
      copy.number_cycles = this.number_cycles;
    
      copy.normalize_intensity = this.normalize_intensity;
      copy.camera_intensity_offset = this.camera_intensity_offset;
      copy.correct_bleaching = this.correct_bleaching;
      copy.replace_zlines = this.replace_zlines;
      copy.smooth_zlines = this.smooth_zlines;
      // A null noise-filtering option stays null on the copy instead of being defaulted like the
      // method.
      copy.noise_filtering = this.noise_filtering != null ? new String(this.noise_filtering) : null;
      return copy;
    }
    
    public boolean isCorrect_bleaching() {
      return correct_bleaching;
    }

    public void setCorrect_bleaching(boolean correct_bleaching) {
      if (this.correct_bleaching != correct_bleaching) {
        this.correct_bleaching = correct_bleaching;
        addChangeCode("correct_bleaching", "Image Processing");
      }
     
    }

    public boolean isReplace_zlines() {
      return replace_zlines;
    }

    /**
     * Records its change code with no category argument.
     */
    public void setReplace_zlines(boolean replace_zlines) {
      if (this.replace_zlines != replace_zlines) {
        this.replace_zlines = replace_zlines;
        addChangeCode("replace_zlines");
      }
     
    }

    public boolean isSmooth_zlines() {
      return smooth_zlines;
    }

    public void setSmooth_zlines(boolean smooth_zlines) {
      if (this.smooth_zlines != smooth_zlines) {
        this.smooth_zlines = smooth_zlines;
        addChangeCode("smooth_zlines", "Image Processing");
      }
      
    }

    public String getNoise_filtering() {
      return noise_filtering;
    }

    public void setNoise_filtering(String noise_filtering) {
      // Null-safe comparison: null over null is no change, while a value replacing null, or null
      // replacing a value, records one.
      if ( ( this.noise_filtering == null && noise_filtering != null ) || ( this.noise_filtering != null && !this.noise_filtering.equals(noise_filtering) ) ){
       this.noise_filtering = noise_filtering;
       addChangeCode("noise_filtering", "Image Processing");
      }
    }

    /**
     * Lazily fills a null method with the ERATIO value, so callers never get null from here.
     */
    public String getMethod() {
      if (method == null) {
        method = ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value();
      }
      return method; 
    }


    /**
     * A null argument, or a null current method, sets ERATIO and records a change even if that
     * yields the same value; otherwise a change is recorded only when the strings differ. For
     * example, setMethod(null) on an ERATIO object still records "method".
     */
    public void setMethod(String method) {
      if (this.method == null || method == null) {
        this.method = ProtocolConfigConstants.DeconvolutionMethods.ERATIO.value();
        addChangeCode("method", "Image Processing");
      }
      else
        if (!this.method.equals(method)) {
          this.method = method;
          addChangeCode("method", "Image Processing");
      }
     
    }

    public int getNumber_cycles() {
      return number_cycles;
    }


    /**
     * No range check: zero or negative counts are stored as given.
     */
    public void setNumber_cycles(int number_cycles) {
      if (this.number_cycles != number_cycles) {
        this.number_cycles = number_cycles;
        addChangeCode("number_cycles", "Image Processing");
      }
     
    }


    public boolean isNormalize_intensity() {
      return normalize_intensity;
    }


    public void setNormalize_intensity(boolean normalize_intensity) {
       if (this.normalize_intensity != normalize_intensity) {
         this.normalize_intensity = normalize_intensity;
         addChangeCode("normalize_intensity", "Image Processing");
       }
      
    }


    public double getCamera_intensity_offset() {
      return camera_intensity_offset;
    }


    /**
     * Compared with !=, so setting the same offset twice records only one change.
     */
    public void setCamera_intensity_offset(double camera_intensity_offset) {
      if (this.camera_intensity_offset != camera_intensity_offset) {
        this.camera_intensity_offset = camera_intensity_offset;
        addChangeCode("camera_intensity_offset", "Image Processing");
      }
    
    }


    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      long temp;
      // Doubles are folded by XOR-ing the high and low 32 bits of their bit pattern; booleans add
      // 1231 for true and 1237 for false.
      temp = Double.doubleToLongBits(camera_intensity_offset);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      result = prime * result + (correct_bleaching ? 1231 : 1237);
      result = prime * result + ((method == null) ? 0 : method.hashCode());
      result = prime * result
          + ((noise_filtering == null) ? 0 : noise_filtering.hashCode());
      result = prime * result + (normalize_intensity ? 1231 : 1237);
      // The int cycle count is widened to double before folding, so 5 hashes through the bits of
      // 5.0.
      temp = Double.doubleToLongBits(number_cycles);
      result = prime * result + (int) (temp ^ (temp >>> 32));
      result = prime * result + (replace_zlines ? 1231 : 1237);
      result = prime * result + (smooth_zlines ? 1231 : 1237);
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
      Deconvolution other = (Deconvolution) obj;
      if (camera_intensity_offset != other.camera_intensity_offset)
        return false;
      if (correct_bleaching != other.correct_bleaching)
        return false;
      // Strings are compared null-safely: null matches only null, otherwise String.equals decides.
      if (method == null) {
        if (other.method != null)
          return false;
      } else if (!method.equals(other.method))
        return false;
      if (noise_filtering == null) {
        if (other.noise_filtering != null)
          return false;
      } else if (!noise_filtering.equals(other.noise_filtering))
        return false;
      if (normalize_intensity != other.normalize_intensity)
        return false;
      if (number_cycles != other.number_cycles)
        return false;
      if (replace_zlines != other.replace_zlines)
        return false;
      if (smooth_zlines != other.smooth_zlines)
        return false;
      return true;
    }

}
