/*
 * Pairs a name with a file path; only the path can be read back.
 */
package com.km.animaleyes.tab;

public class PathItem {
	private String name;
    private String path;
    
    public PathItem(String n,String p){
    	this.name = n;
    	this.path = p;
    }


    public String getPath() {
            return path;
    }
    
}
