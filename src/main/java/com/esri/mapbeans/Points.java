package com.esri.mapbeans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Parallel lists: entry i of each list belongs to the same point. count() is the size of ptX.
 */
public class Points {	
	public ArrayList ptX = new ArrayList(); 
	public ArrayList ptY = new ArrayList();
	public ArrayList ptID = new ArrayList();

	public ArrayList ptDate = new ArrayList();
	public ArrayList ptTime = new ArrayList();
	public ArrayList ptDepth = new ArrayList();
	public ArrayList ptMagnitude = new ArrayList();
	public ArrayList ptLocation = new ArrayList();
	
	public void add(PointObject pt){
		//adds to the end of the list
		
		if (pt.pointX != null){
			ptX.add(ptX.size(),pt.pointX);
		}
		if (pt.pointY != null){
			ptY.add(ptY.size(),pt.pointY);
		}
		if (pt.id != null){
			ptID.add(ptID.size(),pt.id);
		}
		// A missing id is stored as a single space, so ptID still gains one entry.
		if (pt.id == null){
			ptID.add(ptID.size()," ");
		}
	}
	
	/**
	 * x must be below count(). The eqgui lists, which only setpointsFromText fills, lose an entry
	 * only where they hold one.
	 */
	public void remove(int x){
		ptX.remove(x);
		ptY.remove(x);
		ptID.remove(x);
		
		//eqgui items
		if (x < ptDate.size()){
			ptDate.remove(x);
			ptTime.remove(x);
			ptDepth.remove(x);
			ptMagnitude.remove(x);
			ptLocation.remove(x);
		}
	}
	
	public void removeAll(){

		// Walking from the last index down keeps x valid as the lists shrink.
		for (int x=ptX.size()-1; x>=0; x--){
			remove(x);
		}
	}

	/**
	 * Removing and then adding at the same x keeps the point at its position. x must be below
	 * count().
	 */
	public void replace(int x, PointObject pt){
		ptX.remove(x);
		ptY.remove(x);
		ptID.remove(x);
		
		ptX.add(x,pt.pointX);
		ptY.add(x,pt.pointY);
		if (pt.id == null){
			ptID.add(x," ");
		}
		if (pt.id != null){
			ptID.add(x,pt.id);
		}
	}
	
	/**
	 * x may range from 0 to count(). Later points shift up by one.
	 */
	public void insert(int x, PointObject pt){
		ptX.add(x,pt.pointX);
		ptY.add(x,pt.pointY);
		if (pt.id == null){
			ptID.add(x," ");
		}
		if (pt.id != null){
			ptID.add(x,pt.id);
		}
	}
	
	public int count(){
		return ptX.size();
	}
	
	public void clear(){
		//Removes the ids and coordinates from the points collection.
		
		ptID.clear();
		ptX.clear();
		ptY.clear();
	}
	
	/**
	 * Each byte becomes one char. The leading " " in buf is dropped by the substring below. Newlines
	 * become commas, so all records form one token stream. For example, 23 tokens give 3 records
	 * and the last 2 are ignored. StringTokenizer
	 * skips empty fields, so a blank field shifts the following ones. Records are inserted from
	 * index 0, ahead of any existing entries.
	 */
	public void setpointsFromText(String url) throws IOException {

		String XCoordinate,YCoordinate, date, time,depth,mag,loc;

		File file = new File(url);
		FileInputStream fis = new FileInputStream(file);

		StringBuffer buf = new StringBuffer(" ");
		int j;
	
		//read file into a string buffer
		while ((j = fis.read()) != -1)
			buf.append((char)j);
		fis.close();
		
		String str = buf.toString();
		
		//replace double quotes with blankspace and also replace newline
		//with comma for tokenizing it easier
		str = str.replace('"', ' ');
		str = str.replace('\n',',');
		
		//remove the leading blank of the entire string
		str = str.substring(1);
		
		//clean the string
		str = str.trim();
		

		StringTokenizer s = new StringTokenizer(str, ",");
		int x = s.countTokens();
		
		//each record has 7 fields: date, time, y, x, depth, magnitude, location
		for (int i = 0; i < x/7; i++){
			date = s.nextToken();
			time = s.nextToken();
			YCoordinate = s.nextToken();
			XCoordinate = s.nextToken();
			depth = s.nextToken();
			mag = s.nextToken();
			loc = s.nextToken();

			ptDate.add(i,date);
			ptTime.add(i,time);
			ptY.add(i,YCoordinate);
			ptX.add(i,XCoordinate);
			ptDepth.add(i,depth);
			ptMagnitude.add(i,mag);
			ptLocation.add(i,loc);
			ptID.add(i," ");
		}		
	}
}
