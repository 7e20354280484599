/*
 * Keeps an ordered list of Points entries, addressed by index, where add stores the same Points
 * object once per point it holds.
 */
package com.esri.mapbeans;

import java.util.ArrayList;

public class Parts {
	public ArrayList pntsparts = new ArrayList();
	
	public void add(Points a){
		//appends a to pntsparts once for each of its points
		
		for(int i = 0; i < a.count(); i++){
			pntsparts.add(pntsparts.size(), a);
		}
	}
	
	public void clear(){
		pntsparts.clear();
	}
	
	public void remove(int x){
		pntsparts.remove(x);
	}
	
	public int count(){
		return pntsparts.size();
		
	}
	
	public void replace(int x, Points y){
		pntsparts.remove(x);
		pntsparts.add(x,y);
	}
	
	public Points getPoints(int x){
		return (Points) pntsparts.get(x);
	}
	
}
