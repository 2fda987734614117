/*
 * Helpers for external storage: checkSD reports whether the medium can be read, createDir makes a
 * folder under its root and returns a status code, and readFile returns a text file's lines joined
 * together.
 */
package com.drasavio.wefax;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class SDCard {
	int canwrite = 0;
	public boolean checkSD(){
		String state = Environment.getExternalStorageState();
			    
		boolean mExternalStorageWriteable = false;
		boolean mExternalStorageAvailable = false;	    
	    // The assignment sets both flags from the MEDIA_MOUNTED test before the if checks it; a
	    // read-only mount also makes checkSD return true.
	    if (mExternalStorageAvailable = mExternalStorageWriteable = Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	       
	    } else if(mExternalStorageAvailable = (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))){
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	   return(mExternalStorageAvailable);
	}
	
	/**
	 * Returns 0 when the path ends up as a directory, whether just made or already there, -1 when
	 * it exists but is not a directory, -3 when it is still missing and -4 on an exception; the
	 * code is also kept in canwrite.
	 */
	public int createDir(String dir) {
		try{
			String dirName = Environment.getExternalStorageDirectory() + "/" + dir;
			File newFile = new File(dirName);
			     newFile.mkdirs();
			     if (newFile.exists()) {
			         canwrite = -1;
			         if (newFile.isDirectory()) {
			                 canwrite = 0;
			         }
			     } else {
			         canwrite = -3;
			     }
		}catch (Exception e) {
             canwrite = -4;
		}
		return canwrite;
	}

	/**
	 * Lines are joined with no separator, so a file holding a and b on two lines gives ab; a
	 * missing file or read error gives an empty string after the stack trace is printed.
	 */
	public String readFile(String file){
		String buffer = "";
		try {
			File f = new File( Environment.getExternalStorageDirectory()  + "/" + file);
	        FileInputStream fileIS = new FileInputStream(f);
	        try (BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS))) {
	        	String readString = new String();

	        	while ((readString = buf.readLine()) != null) {
	        		buffer=buffer+readString;
	        	}
	        }
		} catch (FileNotFoundException e) {
	        	buffer="";
	            e.printStackTrace();
	    } catch (IOException e) {
	    	buffer="";
	        e.printStackTrace();
	    }
		return buffer;
	}
}
