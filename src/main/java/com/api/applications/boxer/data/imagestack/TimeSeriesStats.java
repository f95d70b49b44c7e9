/*
 * Holds the values for one row of a time series stats file: time readings, an event name and
 * value, two lh fields, and the channel, image file, well and field/z/t/wavelength indices the row
 * belongs to. It is a plain mutable bean. Every field keeps Java's default value (0, 0.0 or null)
 * until its setter is called, and no setter checks, converts or copies its argument. The class
 * itself does not fix what the values mean, which units they use or how they relate to one
 * another; callers that fill and read a row must agree on that.
 */
package com.api.applications.boxer.data.imagestack;

/**
 * Encapsulates the data that goes into the stats files written for time series experiments.
 */
public class TimeSeriesStats
{
    private long time_elapsed;
    private String event_name;
    private double time_point_value;
	private String lh_operation;
	private String lh_event;
    /**
     * Kept separately from time_elapsed, so a row can carry two different long time values.
     */
    private long    time_elapsed_since_scan_started;
    private String channel_pair_name;
	private String image_file_name;
    private String well;
    /**
     * The indices are stored exactly as given. Nothing here fixes whether they count from zero or
     * from one.
     */
    private int field_index;
	private int z_index;
    private int t_index;
	private int wavelength_index;

    public int getWavelength_index(){ return wavelength_index; }
	public void setWavelength_index(int _wavelength_index){ wavelength_index = _wavelength_index; }

	public String getImage_file_name() { return image_file_name;}
	public void setImage_file_name(String _image_file_name) { image_file_name = _image_file_name;}

	public String getWell() {
		return well;
	}
	public void setWell(String well) {
		this.well = well;
	}
	public int getField_index() {
		return field_index;
	}
	public void setField_index(int field_index) {
		this.field_index = field_index;
	}
	public int getZ_index() {
		return z_index;
	}
	public void setZ_index(int z_index) {
		this.z_index = z_index;
	}
    public int getT_index() {
        return t_index;
    }

    public void setT_index(int t_index){ this.t_index = t_index; }

	public long getTime_elapsed() {
		return time_elapsed;
	}
	public void setTime_elapsed(long time_elapsed) {
		this.time_elapsed = time_elapsed;
	}
	public String getEvent_name() {
		return event_name;
	}
	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	public double getTime_point_value() {
		return time_point_value;
	}
	public void setTime_point_value(double time_point_value) {
		this.time_point_value = time_point_value;
	}

	public String getLh_operation() {
		return lh_operation;
	}
	public void setLh_operation(String lh_operation) {
		this.lh_operation = lh_operation;
	}
	public String getLh_event() {
		return lh_event;
	}
	public void setLh_event(String lh_event) {
		this.lh_event = lh_event;
	}

    public long getTime_elapsed_since_scan_started() {
        return time_elapsed_since_scan_started;
    }

    public void setTime_elapsed_since_scan_started(long time_elapsed_since_scan_started) {
        this.time_elapsed_since_scan_started = time_elapsed_since_scan_started;
    }

    public String getChannel_pair_name() {
        return channel_pair_name;
    }

    public void setChannel_pair_name(String channel_pair_name) {
        this.channel_pair_name = channel_pair_name;
    }
}
