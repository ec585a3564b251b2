/*
 * Holds a duration as hours, minutes and fractional seconds, and converts it to and from a
 * millisecond total. The setters change each part alone with no carry, so minutes or seconds above
 * 59 are kept as given and still count in the totals.
 */
package com.bradalia.graffik.helpers;

public class HMS {
	private int hour, min;
	private float sec;
	private static final int MILLIS_PER_SEC = 1000;
	private static final int SEC_PER_MIN = 60;
	private static final int MIN_PER_HOUR = 60;
	private static final int MILLIS_PER_MIN = SEC_PER_MIN*MILLIS_PER_SEC;
	private static final int MILLIS_PER_HOUR = MIN_PER_HOUR*MILLIS_PER_MIN;
	public HMS()
	{}
	public HMS(int hour, int min, float sec)
	{
		this.hour = hour;
		this.min = min;
		this.sec = sec;
	}
	
	public HMS(long totalMillis)
	{
		// Totals beyond the int range are cut by this cast before they are split.
		this.setTotalMillis((int)totalMillis);
	}
	public HMS(int totalMillis)
	{
		this.setTotalMillis(totalMillis);
	}
	
	public void setHour(int _hour)
	{
		hour = _hour;
	}
	public int getHour()
	{
		return hour;
	}
	
	public void setMin(int _min)
	{
		min = _min;
	}
	public int getMin()
	{
		return min;
	}
	
	public void setSec(float _sec)
	{
		sec = _sec;
	}
	public float getSec()
	{
		return sec;
	}
	
	public void setTotalMillis(int _millis)
	{
		
		// Example: 3,723,500 ms gives 1 hour, leaving 123,500; then 2 minutes, leaving 3,500; then
		// 3.5 seconds.
		hour = (_millis - (_millis%MILLIS_PER_HOUR))/MILLIS_PER_HOUR;
		_millis = _millis-hour*MILLIS_PER_HOUR;
		
		min = (_millis -(_millis%MILLIS_PER_MIN))/MILLIS_PER_MIN;	
		_millis = _millis - min*MILLIS_PER_MIN;
		
		sec = _millis/(float)MILLIS_PER_SEC ;		
	}

	public  int getTotalMillis()
	{
		return (hour*MILLIS_PER_HOUR) + (min*MILLIS_PER_MIN) + (int)(sec*MILLIS_PER_SEC);
	}
	
	/*
	 * returns total seconds (float point)
	 */
	public float getTotalSec()
	{
		return getTotalMillis()/(float)MILLIS_PER_SEC;
	}
}
