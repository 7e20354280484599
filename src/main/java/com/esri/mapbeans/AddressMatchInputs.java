/*
 * Collects address parts and builds an ArcXML GET_GEOCODE request from them. setValue files each
 * value by its type into lists, AddressMatch turns them into RequestAXL, and escapeAttribute
 * quotes attribute text here and in AcetateLayer.
 */
package com.esri.mapbeans;

import java.util.ArrayList;

/*Usage: Builds the geocode request*/

public class AddressMatchInputs
{

  public int record;
  public String RequestAXL;
  public String ResponseAXL;
  public String error;

  private AddressMatchResults AMR = new AddressMatchResults();

  /**
   * addId gets an entry for every setValue call whatever the type, while only STREET and ZONE
   * values are kept.
   */
  public ArrayList addStreet = new ArrayList();
  public ArrayList addZip = new ArrayList();
  public ArrayList addId = new ArrayList();
  
  /**
   * addType must not be null, since equals is called on it first; types other than STREET and ZONE
   * are recorded in addId only.
   */
  public void setValue( String value, String addType )
  {
    if (addType.equals( "STREET" )) {
      addStreet.add( addStreet.size(), value );
    }
    if (addType.equals( "ZONE" )) {
      addZip.add( addZip.size(), value );
    }
    addId.add( addId.size(), addType );
    record = 0;
    if (addType.equals( null )) {
      error = "argument type is mandatory";
    }
  }
  
  public void clearValues()
  {
    addStreet.clear();
    addZip.clear();
    addId.clear();
  }
  
  public String getId( int index) {
    return addId.get( index ).toString();
  }
  
  public String getStreet( int index) {
    return addStreet.get( index ).toString();
  }
  
  public String getZip( int index) {
    return addZip.get( index ).toString();
  }

  public void AddressMatch( String layerId, long maxRes, long minScr) //GetGeocode
  {
    StringBuffer sb = new StringBuffer();
    // With no setValue calls since clearValues, RequestAXL becomes an empty string.
    if (addId.size() != 0)  {
      sb.append( "<ARCXML version='1.1'> \n" );
      sb.append( "<REQUEST> \n" );
      sb.append( "<GET_GEOCODE maxcandidates='" + String.valueOf( maxRes ) + "' minscore='" + String.valueOf( minScr ) + "' > \n" );
      sb.append( "<LAYER id='" + layerId + "' /> \n " );
      sb.append( "<ADDRESS> \n " );
      // Every street becomes its own STREET tag, but only the first zone is sent; with no zone an
      // empty ZONE tag is written, and CROSSSTREET is always empty.
      for (int i = 0; i < addStreet.size(); i++) {
        if (addStreet.get(i).toString() != null) {
          sb.append( "<GCTAG id='STREET' value='" + escapeAttribute( addStreet.get(i).toString() ) + "' /> \n" );
        }  
        if (addStreet.get(i).toString().equals( null )) {
          error = "Address entry is required";
        }
      }
      if (addZip.size() != 0) {
        sb.append( "<GCTAG id='ZONE' value='" + escapeAttribute( addZip.get(0).toString() ) + "' /> \n" );
      }
      if (addZip.size() == 0)  {
        sb.append( "<GCTAG id='ZONE' value='' /> \n" );
      }
      sb.append( "<GCTAG id='CROSSSTREET' value='' /> \n" );
      sb.append( "</ADDRESS> \n" );
      sb.append( "</GET_GEOCODE> \n" );
      sb.append( "</REQUEST> \n" );
      sb.append( "</ARCXML> \n" );
    }
    
    RequestAXL = sb.toString();

  }

  public AddressMatchResults getAMR() {
    return AMR;
  }

  /**
   * Replaces the five XML special characters with entities so a value can't end its quoted
   * attribute, e.g. "a'b&c" becomes "a&apos;b&amp;c"; a null text throws NullPointerException.
   */
  static String escapeAttribute( String text )
  {
    StringBuffer out = new StringBuffer( text.length() );
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt( i );
      switch (c) {
        case '&': out.append( "&amp;" ); break;
        case '<': out.append( "&lt;" ); break;
        case '>': out.append( "&gt;" ); break;
        case '\'': out.append( "&apos;" ); break;
        case '"': out.append( "&quot;" ); break;
        default: out.append( c );
      }
    }
    return out.toString();
  }
}
