package com.bradalia.graffik.helpers;

/**
 * Holds the last result in f, d and s. Callers read them through the getters after calling
 * cubicSplineValue.
 */
public class HermiteSpline {
	
	private float xn[], fn[], dn[];
	private float f, d, s; // Outputs for cubic spline
	/*
	 * init expects arrays of values to be passed in 
	 * 
	 * @param _x is the independent variable
	 * @param _f is the function value at x
	 * @param _d is the first derivative at x
	 */
	public void init(float[] _x, float[] _f, float[] _d)
	{
		xn = _x;
		fn = _f;
		dn = _d;
	}
	/*
	 * cubicValue provides value, derivative and 2nd derivative between x1 and x2
	 */
	public void cubicValue(float x1, float f1, float d1, float x2, float f2, float d2, float x)
	{
		// Cubic on one segment, with c2 and c3 chosen so the value and slope match f1,d1 at x1 and
		// f2,d2 at x2. x1 must differ from x2, or h is zero.
		float c2,c3,h,df;
		h = x2-x1;
		df = (f2-f1)/h;
		c2 = -(2f*d1-3f*df+d2)/h;
		c3 = (d1-2f*df+d2)/h/h;
		f = f1+(x-x1)*(d1+(x-x1)*(c2+(x-x1)*c3));
		d = d1 + (x-x1)*(2*c2+(x-x1)*3*c3);
		s = 2*c2+(x-x1)*6*c3;
	}
	
	/*
	 * cubicSplineValue outputs the f(x), the f'(x) and f''(x) terms (f, d, s)
	 */
	public void cubicSplineValue(float _x)
	{
		int curve; // Which curve
		// x is clamped to the knot range. With an empty knot array, f, d and s keep their previous
		// values.
		try {
			if (_x > xn[xn.length-1])
				_x = xn[xn.length-1];
			else if (_x < xn[0])
				_x = xn[0];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return;
		}
		curve = findCurve(_x);
		cubicValue(xn[curve], fn[curve], dn[curve], xn[curve+1], fn[curve+1], dn[curve+1], _x);
	}
	
	public float getF()
	{ 
		return f;
	}
	public float getD()
	{
		return d;
	}
	public float getS()
	{
		return s;
	}
	
	/**
	 * Returns the segment that x falls in, so knots must be in ascending order. A knot belongs to
	 * the segment that starts there, where f and d are its own values, and the last knot to the
	 * last segment.
	 */
	private int findCurve(float _x) {
	    int which = 0;
	    for (int i = 0; i < xn.length; ++i) {
	        if (_x >= xn[i] && (_x < xn[i+1] || i == xn.length - 2)) {
	                which = i;
	                break;
	            }
	    }
	    return which;
	}
	
}
