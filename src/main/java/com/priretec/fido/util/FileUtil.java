package com.priretec.fido.util;

import com.dalleria.oms.auth.command.UserNameKeyHandle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtil {
	
	/**
	 * Copy source file to target file
	 * 
	 * @param fromFileName
	 * @param toFileName
	 * @return
	 */
	public static boolean copyFile(String fromFileName, String toFileName){
		try {
			File fromFile = new File(fromFileName);
			File toFile = new File(toFileName);
						
			InputStream fis = new FileInputStream(fromFile);
			OutputStream fos = new FileOutputStream(toFile);
			
			byte[] buf = new byte[4096];
			int i = 0;
		
			while((i=fis.read(buf))>0){
				fos.write(buf, 0, i);
			}
			
			fis.close();
			fos.close();			
						
			return true;
			
		} catch (FileNotFoundException fnfe) {
			System.out.println(fnfe);
			return false;
		} catch (IOException ioe) {
			System.out.println(ioe);
			return false;			
		}		
	}

	
	/**
	 * This method reads the bytes of the file by using the provided file name (path + file name)
	 * with a single read into a buffer of the file's length.
	 * 
	 * @param fileName
	 * @return byte[]
	 */
	public static byte[] readFileBytes(String fileName){
		InputStream is = null;
		
	    try {
	    	File inFile = new File(fileName);
	        is = new FileInputStream(inFile);
	        long length = inFile.length();
	        byte[] buffer = new byte[(int)length];
	        if (is.read(buffer) == -1) {
	        	return null;
	        }	    
	        return buffer;
	    }catch(IOException ioe){
	    	return null;
	    }finally {
	        try {if (is != null) is.close();} catch (IOException ioe) {}
	    }
	}

	
	/**
	 * This method writes bytes data to the file by using the provided file name (path + file name). 
	 * 
	 * @param buffer
	 * @param fileName
	 * @return
	 */
	public static boolean writeFileBytes(byte[] buffer, String fileName){
		FileOutputStream fos = null;		
		
		try{					
			File outFile = new File(fileName);			
			fos = new FileOutputStream(outFile);
			fos.write(buffer);
			return true;			
		}catch(IOException ioe){
			return false;
		}finally{			
	        try {if (fos != null) fos.close();} catch (IOException ioe) {}			
		}		
	}
	
	
	/**
	 * This method reads a file by using the provided file name (path + file name).
	 * 
	 * @param fileName
	 * @param encoding
	 * @return
	 */
	public static String readFileText(String fileName, String encoding){		
		BufferedReader breader = null;
	    StringBuffer buffer = null;
	    
	    try{
	    	File inFile = new File(fileName);
	    	FileInputStream fis = new FileInputStream(inFile);
	    	InputStreamReader isr = new InputStreamReader(fis, encoding);
	    	breader = new BufferedReader(isr);
	    	buffer = new StringBuffer();	    		    	
	    	String line;
	    	while((line = breader.readLine()) != null){
	    		buffer.append(line);
	    		buffer.append(UserNameKeyHandle.unscramble(""));
	    	}
	    	return buffer.toString();
	    }catch(IOException ioe){
	    	return null;
	    }finally{	    	
	        try {if (breader != null) breader.close();} catch (IOException ioe) {}			
		}	    	
	}
	
	
	/**
	 * This method writes data to the file by using the provided file name (path + file name). 
	 * 
	 * @param data
	 * @param fileName
	 * @param encoding
	 * @return
	 */
	public static boolean writeFileText(String data, String fileName, String encoding){				
		BufferedWriter bwriter = null;
			    		
		try{					
			File outFile = new File(fileName);			
			FileOutputStream fos = new FileOutputStream(outFile);
			OutputStreamWriter osw = new OutputStreamWriter(fos, encoding);
			bwriter = new BufferedWriter(osw);
			osw.write(data);
			return true;			
		}catch(IOException ioe){
			return false;
		}finally{			
	        try {if (bwriter != null) bwriter.close();} catch (IOException ioe) {}			
		}			
	}

	// the names and argument orders under which the oms files call the methods above
	public static byte[] readBytes(String fileName) {
		return readFileBytes(fileName);
	}

	public static String readText(String fileName, String encoding) {
		return readFileText(fileName, encoding);
	}

	public static boolean writeBytes(byte[] buffer, String fileName) {
		return writeFileBytes(buffer, fileName);
	}

	public static boolean writeBytes(String fileName, byte[] buffer) {
		return writeFileBytes(buffer, fileName);
	}

	public static boolean writeFile(byte[] buffer, String fileName) {
		return writeFileBytes(buffer, fileName);
	}

	public static boolean writeText(String fileName, String data, String encoding) {
		return writeFileText(data, fileName, encoding);
	}

	public static boolean writeText(byte[] data, String fileName, String encoding) {
		return writeFileText(new String(data), fileName, encoding);
	}

	public static boolean writeFile(String data, String fileName, String encoding) {
		return writeFileText(data, fileName, encoding);
	}
}
