/*
 * Holds the settings for a north arrow drawn on an acetate, with setters that store raw values or
 * join RGB parts. constructNA turns these settings into an AXL OBJECT element in pixel units,
 * returns it and also keeps it in naAXL. Its coordinate format depends on version, which Map sets
 * during initMap.
 */
package com.esri.mapbeans;

/**
 * The NorthArrow class is one of related classes that can be
 * added to an acetate.  This one is for adding or removing a 
 * north arrow object to the map
 */
public class NorthArrow {
        
    /**
     * Double.MIN_VALUE marks a coordinate as unset; constructNA checks for it outside version 1.0.
     */
    public double X = Double.MIN_VALUE;
    public double Y = Double.MIN_VALUE;
    public String Shadow;
    public String ArrowType;
    public long Size;
    public double Angle;
    public String Outline;
    public boolean Antialiasing;
    public String naAXL;
    public String version;
   
    public void setVersion(String v)
    {
        version = v;
    
    }
    
    public void setX(double inX) 
    {
        X = inX;
    }
    public double getX() 
    {
        return  X;
    }
    public void setY(double inY) 
    {
        Y = inY;
    }
    public double getY() 
    {
        return Y;
    }
    /**
     * The parts are joined with commas, so setShadow("0","0","0") stores "0,0,0"; nothing checks
     * their range.
     */
    public void setShadow(String Red, String Green, String Blue)
    {
        Shadow = Red + "," + Green + "," + Blue;
    }
    public String getShadow()
    {
        return Shadow;
    }
    public void setArrowType(String arrowType)
    {
        ArrowType = arrowType;
    }
    public String getArrowType()
    {
        return ArrowType;
    }
    public void setSize(long size) 
    {
        Size = size;
    }
    public long getSize() 
    {
        return Size;
    }
    public void setAngle(double angle) 
    {
        Angle = angle;
    }
    public double getAngle() 
    {
        return Angle;
    }   
    public void setOutline(String Red, String Green, String Blue)
    {
        Outline = Red + "," + Green + "," + Blue; 
    }
    public String getOutline()
    {
        return Outline;
    }
    public void setAntialiasing(boolean an)
    {
        Antialiasing = an;           
    }
    public boolean getAntialiasing()
    {
        return Antialiasing;
    
    }
    /**
     * setVersion must be called first, because version is compared with "1.0".
     */
    public String constructNA()
    {
       
        
        StringBuffer naSB = new StringBuffer();
        
        naSB.append("<OBJECT units='pixel'>");
        naSB.append("<NORTHARROW ");
        //Optional
        if(ArrowType != null){naSB.append("type='"+ ArrowType + "' ");}
        // String.valueOf never returns null, so size, angle and antialiasing are always written,
        // even at their defaults of 0 or false.
        if(String.valueOf(Size) != null){naSB.append("size='" + String.valueOf(Size) +"' ");}            	
        // Version 1.0 always writes coord as x,y; for example X=10 and Y=20 give
        // coord='10.0,20.0'.
        if(version.equals("1.0"))
        {
         if(String.valueOf(X) != null){naSB.append("coord='" + X);}
         if(String.valueOf(Y) != null){naSB.append("," + Y + "' ");}
        }
        else
        {
            // Later versions separate x and y with a space, as in coord='10.0 20.0', and write
            // each coordinate only once it is set.
            if(X != Double.MIN_VALUE){naSB.append("coord='" + X);}
            if(Y != Double.MIN_VALUE){naSB.append(" " + Y + "' ");}
        }      	
        if(Shadow != null){naSB.append("shadow='" + Shadow + "' ");}
        if(String.valueOf(Angle) != null){ naSB.append("angle='" + String.valueOf(Angle)+ "' ");}
        if(String.valueOf(Antialiasing) != null){naSB.append("antialiasing='" + String.valueOf(Antialiasing) + "' ");}
        if(Outline != null){ naSB.append("outline='" + Outline + "' ");}
        naSB.append("/>"); 
        naSB.append("</OBJECT>");
        this.naAXL = naSB.toString();
        return naAXL;

      
       
    }
   
    
}
