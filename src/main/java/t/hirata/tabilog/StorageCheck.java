/*
 * Collects candidate external storage paths and checks whether a storage device is mounted.
 * getStoragePaths takes the last directory from getExternalFilesDirs when more than one is
 * reported, and otherwise parses the vold.fstab mount table. It then drops the built-in primary
 * storage and falls back to it if nothing remains, so the list is never empty. isMounted searches
 * /proc/mounts for the device string and, failing that, looks for a file under the first path
 * getStoragePaths returns.
 */
package t.hirata.tabilog;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class StorageCheck {
	
	protected static List<String> getStoragePaths(Context c) {
		//ArrayListを作成。
		List<String> pathlist = new ArrayList<String>();
		int sdkVersion =  Build.VERSION.SDK_INT;
		
		// getExternalFilesDirs exists from API 19, so older devices go straight to the mount-table
		// parse below.
		if (sdkVersion >= 19) {
			File[] fileList = c.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
			// With only one entry, just primary storage is reported, so the last entry is used
			// only when there are at least two; a null last entry falls back to vold.fstab.
			if (fileList.length > 1) {
				if (fileList[fileList.length-1] != null) {
					pathlist.add(fileList[fileList.length-1].toString());
				} else {
					Scanner scanner = null;
				    try {
					    scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
					    while (scanner.hasNextLine()){
					    	String line = scanner.nextLine();
					    	// Keeps the third field split on single spaces, e.g. "dev_mount sdcard
					    	// /mnt/sdcard auto" adds "/mnt/sdcard"; a missing vold.fstab leaves
					    	// the list empty.
					    	if(line.startsWith("dev_mount") || line.startsWith("fuse_mount")){	
					    		String path = line.split(" ")[2];	    	
					    		if(!pathlist.contains(path)) {
					    			pathlist.add(path);
					    		}
					    	}
					    }
				    } catch (FileNotFoundException e) {
				    	
				    } finally {
				    	if (scanner != null) {
				    		scanner.close();
				    	}
				    }
				}
			} else {
				Scanner scanner = null;
				   try {
				    scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
				    while (scanner.hasNextLine()){
				    	String line = scanner.nextLine();
				    	if(line.startsWith("dev_mount") || line.startsWith("fuse_mount")){	
				    		String path = line.split(" ")[2];	    	
				    		if(!pathlist.contains(path)) {
				    			pathlist.add(path);
				    		}
				    	}
				    }
			    } catch (FileNotFoundException e) {
			    	
			    } finally {
			    	if (scanner != null) {
			    		scanner.close();
			    	}
			    }
			}
		} else {
			Scanner scanner = null;
		    try {
			    scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
			    while (scanner.hasNextLine()){
			    	String line = scanner.nextLine();
			    	if(line.startsWith("dev_mount") || line.startsWith("fuse_mount")){	
			    		String path = line.split(" ")[2];	    	
			    		if(!pathlist.contains(path)) {
			    			pathlist.add(path);
			    		}
			    	}
			    }
		    } catch (FileNotFoundException e) {
		    	
		    } finally {
		    	if (scanner != null) {
		    		scanner.close();
		    	}
		    }
		}
		
	   // The primary storage root is removed when it is not removable; the empty check below puts
	   // it back as the only entry if nothing else was found.
	   if(!Environment.isExternalStorageRemovable()){ 
	        pathlist.remove(Environment.getExternalStorageDirectory().getPath());
	    }
		
		if (pathlist.size() == 0) {
			pathlist.add(Environment.getExternalStorageDirectory().getPath());
		}
		    
	    return pathlist;
	}
	
	protected static boolean isMounted(String device, String filename, Context c){
		String path=null;
		boolean state=false;
		Scanner s=null;
		
		try {
			// A missing /proc/mounts is rethrown unchecked, so callers get no false result in that
			// case.
			s = new Scanner(new FileInputStream(new File("/proc/mounts")));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		try {
		    while (s.hasNextLine()){
		    	String line = s.nextLine();
		    	// This is a substring match on the whole line, not a comparison of the device
		    	// field.
		    	if (line.contains(device)) {
		    		state=true;
		    		break;
		    	}
		    }
		} finally {
		    s.close();
		}
	    
	    if (!state) {
	    	// get(0) cannot fail because getStoragePaths always returns at least one path; the
	    	// file existing there counts as mounted.
	    	path = getStoragePaths(c).get(0);
	 	    File f = new File(path, filename);
	 	    if (f.exists()) {
	 	    	state = true;
	 	    }
	    }

		return state;
	}

}
