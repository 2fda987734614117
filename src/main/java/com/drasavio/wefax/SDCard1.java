/*
 * Opens one file in a folder of external storage for binary writing (mode 1) or reading (mode 2)
 * and offers typed writes and reads over it. Mode 1 makes the folder and file and wraps them in a
 * buffered DataOutputStream; mode 2 wraps the existing file in a DataInputStream; errors are
 * printed and leave the stream null. Writes do nothing while dos is null, and Close pushes
 * buffered bytes into the file.
 */
package com.drasavio.wefax;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCard1 {
	private static final String TAG = "MyActivity"; 
	int canwrite = 0;
	File file;
	String eol = System.getProperty("line.separator");
	DataOutputStream dos;
	DataInputStream dis;
	public SDCard1(String dir, String filename, int mode){
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File myNewFolder = new File(extStorageDirectory + "/" + dir);
		if(mode==1){
			myNewFolder.mkdir();
		}	
		file = new File(Environment.getExternalStorageDirectory()  + "/" + dir + "/" + filename);
		if(mode==1){	
			try {
				file.createNewFile();
				 dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}else{
			try {
				if(mode==2){
					dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void Close(){
		try {
			if(dos != null){
				dos.close();
			}else if(dis != null){
				dis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each short is written as two big-endian bytes, the layout read expects.
	 */
	public void write(short[] data){
		if(dos != null){
			for (int i = 0; i < data.length; i++) {
				try {
					dos.writeShort(data[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	public void writeString(String buffer){
		if(dos != null){
				try {
					// Each character takes two bytes and the platform line separator is appended,
					// so readString returns the text with that separator on its end.
					dos.writeChars(buffer+eol);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
	}

	public void writeChar(char buffer){
		if(dos != null){
				try {
					dos.writeChar(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
		}
	}

	/**
	 * The same 256-entry array is returned by every read call; slots past the end of the data keep
	 * values from the previous call.
	 */
	short[] buffer = new short[256]; 
	public short[] read(){
		for (int i = 0; i < 256; i++) {
			try {
				if(dis.available()!=0){
					buffer[i] = dis.readShort();
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}		
		}
		return buffer;
	}

	public String readString(){
		String buffer = "";
		try {
			while(dis.available()!=0){
				buffer=buffer+dis.readChar();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return buffer;
	}

}
