/*
 * Copies files out of the APK assets and unpacks zip archives into a directory, reporting success
 * as a boolean instead of throwing. extractZip streams entries one by one and checks each entry's
 * canonical path against the canonical target directory. Directory entries that resolve outside it
 * abort the whole extraction, while file entries that resolve outside it are logged and skipped.
 * copyAssetFile streams one asset into a target file.
 */
package com.demo;

import android.content.Context;

import com.ssjjsy.net.log.NetLogger;
import com.ssjjsy.utils.common.log.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class FileHelper {

	private static final char[] HEX_DIGITS =
		{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	// -- 解压缩zip文件  
	protected static boolean extractZip(File file, String targetPath) {  
	    boolean isok = true;  
	    ZipInputStream zipinputstream = null;
	    try {  
	        zipinputstream = new ZipInputStream( new FileInputStream(file));  
	        ZipEntry zipentry = null;  
	        byte[] buffer = new byte[4096];  
	  
	        targetPath = targetPath + "/";  
	        // The trailing separator makes the prefix test exact, so an entry resolving to a
	        // sibling such as "out2" does not pass for target "out".
	        String basePath = new File(targetPath).getCanonicalPath();
	        if (!basePath.endsWith(File.separator)) {
	        	basePath = basePath + File.separator;
	        }
	  
	        while ((zipentry = zipinputstream.getNextEntry()) != null) {  
	            if (zipentry.isDirectory()) {
	            	File entryFile = new File(targetPath, zipentry.getName());
	            	String saniZipName = entryFile.getCanonicalPath();
	            	// The SecurityException is caught by the outer catch below, so an escaping
	            	// directory entry stops extraction and the method returns false, keeping
	            	// whatever was already written.
	            	if (!saniZipName.startsWith(basePath)) {
		            	throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", saniZipName));
		            }
	                if (!targetPath.contains("../")) {
	                	if (!entryFile.exists()) {
		                    // mkdir creates a single level, so it relies on parent directories
		                    // already existing, as they do when the archive lists them before
		                    // their children.
		                    entryFile.mkdir();
		                }
		            }
	            } else {
	            	// 文件条目的路径检查失败只记录，不中断解压
	            	File entryFile = new File(targetPath, zipentry.getName());
	            	try {
	            		String saniZipName = entryFile.getCanonicalPath();
	            		if (!saniZipName.startsWith(basePath)) {
			            	throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", saniZipName));
			            }
	            	} catch (Exception e) {
	           			NetLogger.log(e.getLocalizedMessage());
	           			continue;
	           		}
	                // If the entry's parent directory does not exist, this throws
	                // FileNotFoundException, which ends extraction and returns false.
	                FileOutputStream fileoutputstream = new FileOutputStream(entryFile);  
	                int readlen = 0;  
	                try {
	                    // read returns -1 at the end of the current entry, not of the archive, so
	                    // the buffer is reused for each entry in turn.
	                    while ((readlen = zipinputstream.read(buffer)) != -1) {  
	                        fileoutputstream.write(buffer, 0, readlen);  
	                    }  
	                } finally {
	                    fileoutputstream.close();
	                }
	            }  
	        }  
	    } catch (ZipException zipexception) {  
	        ErrorLogger.printLog(zipexception);  
	        isok = false;  
	    } catch (IOException ioexception) {  
	        ErrorLogger.printLog(ioexception);  
	        isok = false;  
	    } catch (Exception exception) {  
	        ErrorLogger.printLog(exception);  
	        isok = false;  
	    } finally {
	    	if (zipinputstream != null) {
	    		try {
	    			zipinputstream.close();
	    		} catch (IOException e) {
	    			ErrorLogger.printLog(e);
	    			// A failure closing the archive also turns an otherwise successful extraction
	    			// into false.
	    			isok = false;
	    		}
	    	}
	    }  
	    return isok;  
	} 
	
	/** 
	 * 把APK里面的Assets目录下的文件copy到指定目录 
	 * @param context     上下文 
	 * @param assetFilePath   Asset下的文件路径 
	 * @param targetPath  拷贝目标文件路径 
	 * @return 拷贝成功返回true
	 */
	protected static boolean copyAssetFile(Context context, String assetFilePath, String targetPath){  
	    InputStream is = null;  
	    OutputStream out = null;  
	    try {  
	        is = context.getResources().getAssets().open(assetFilePath);  
	       	if (is == null) {
	       		return false;
	       	}
	        // FileOutputStream truncates an existing target, so the copy overwrites rather than
	        // appends.
	        out = new BufferedOutputStream(new FileOutputStream(targetPath));   
	        byte[] temp = new byte[8192];  
	        int len;  
	        while((len = is.read(temp)) != -1) {  
	            out.write(temp, 0, len);  
	        }  
	        out.flush();
	    } catch(Exception e){ 
	    	// The finally block still runs after this return, so both streams are closed on
	    	// failure as well.
	    	return false;
	    } finally {
	    	if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    	// The try block already flushed the buffered bytes, so a failed write returns false;
	    	// an IOException on close is only printed.
	    	if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    return true;
	}  
	
}
