/*
 * Compares files under the source and target locations by bare file name and writes two command
 * files. For each target whose size differs from the source, the command file first backs the
 * target up into the backup directory, then copies the source over it; the restore file copies
 * those backups back. doit parses the arguments into lists and fields, opens both writers as
 * fields and fills two name-keyed maps by walking the locations. genUpdates then writes through
 * those writers, so they must be opened before it runs and closed after it so the output is
 * flushed.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JarUpdater {
    String cmdFile 	= "toupdate.cmd";
    String restorecmdFile = "toupdateRestore.cmd";
    String backupdir 		= "temp";
    FileOutputStream updaterRestore, fileOutputStream;
    PrintWriter jarRestore, printWriter;

    /**
     * Usage and empty-location errors are printed on standard error and end the run with exit
     * code 1.
     */
    public static void main(String[] args) throws Exception {
	try {
	    new JarUpdater().doit(args);
	}
	catch(Exception e) {
	    System.err.println(e.getMessage());
	    System.exit(1);
	}
    }	    
	
    void doit(String[] args)  throws Exception {
	List srcPlaceList = new ArrayList();
	List trgPlaceList = new ArrayList();
	List extList	  = new ArrayList();
	parseArguments(args, srcPlaceList, trgPlaceList, extList);
	
	System.out.println("Extensions matched = " + listPrint(extList));
	System.out.println("Source location    = " + listPrint(srcPlaceList));
	System.out.println("Target location    = " + listPrint(trgPlaceList));
		
	// Derived only after parseArguments so a -cmd value is used, e.g. "-cmd up.cmd" gives
	// "Restore_up.cmd"; this replaces the field's initial value.
	restorecmdFile = "Restore_" + cmdFile;
	System.out.println("Command file       = " + cmdFile);
	System.out.println("Backup location\t   = " + backupdir);

	// Both command files are created or truncated here, before the maps are filled, so an
	// exception from populateFileMap leaves them empty.
	updaterRestore = new FileOutputStream(restorecmdFile,false);
	fileOutputStream = new FileOutputStream(cmdFile,false);
	jarRestore = new PrintWriter(updaterRestore);
	printWriter	= new PrintWriter(fileOutputStream);

	// Keys are bare names, so equal names in different directories share one list; TreeMap makes
	// genUpdates visit names in sorted order.
	Map srcFiles = new TreeMap();
	Map trgFiles = new TreeMap();

	populateFileMap(srcPlaceList, srcFiles, extList);
	populateFileMap(trgPlaceList, trgFiles, extList);

	genUpdates(srcFiles, trgFiles);

	jarRestore.close();
	printWriter.close();
    }
    
    void genUpdates(Map src, Map trg) {
	Iterator iter = src.keySet().iterator();
	while (iter.hasNext()) {
	    String fileName = (String) iter.next();
	    List list = (List)src.get(fileName);
	    // Only the first source file collected under a name is compared; other source files with
	    // that name are ignored.
	    File srcFile = (File)list.get(0);
	    if (trg.get(fileName)!=null) {
		List trgList = (List)trg.get(fileName);
		Iterator inner = trgList.iterator();
		// n counts only targets that differ and restarts for each name. With three targets named
		// a.jar where the second matches the source size, the first is backed up as a.jar and the
		// third as 2_a.jar.
		int n = 0;
		while (inner.hasNext()) {
		    File trgFile = (File)inner.next();
		
		    if (! fileRefsEqual(srcFile, trgFile)) {
		    	String srcPath = srcFile.getAbsolutePath();
			  String trgPath = trgFile.getAbsolutePath();
			
				// The second and later backups of one name are saved as "2_name", "3_name"...
				String justName = (++n > 1 ? n + "_" : "") + trgFile.getName();	
			
			
				jarRestore.println( "COPY /Y \"" + backupdir + "\\" + justName + "\" \"" + trgPath + "\"");
				// The backup line comes before the overwrite so the original is saved in backupdir
				// first. Restore copies it back by name.
				printWriter.println( "COPY /Y \""  + trgPath + "\" \"" + backupdir + "\\" + justName   + "\"" );
			 	printWriter.println( "COPY /Y \""  + srcPath + "\" \"" + trgPath   + "\"" );
		    }
		}
	    }
	}
    }

    /**
     * Gives "(a,b)" for a and b, and "()" for an empty list; a comma is added once anything
     * follows the opening parenthesis.
     */
    String listPrint(List list) {
	StringBuffer sb = new StringBuffer("(");
	Iterator iter = list.iterator();
	while (iter.hasNext()) {
	    String s = (String)iter.next();
	    if (sb.length() > 1) {sb.append(",");}
	    sb.append(s);
	}
	sb.append(")");
	return sb.toString();
    }
    
    void missingFiles(Map src, Map trg) {
	Iterator iter = src.keySet().iterator();
	while (iter.hasNext()) {
	    String s = (String) iter.next();
	}
    }
    
    void differentFiles(Map src, Map trg) {
	Iterator iter = src.keySet().iterator();
	while (iter.hasNext()) {
	    String srcFileName = (String) iter.next();
	    File srcFileRef = (File)src.get(srcFileName);
	    File trgFileRef = (File)trg.get(srcFileName);
	    if (trgFileRef!=null && ! fileRefsEqual(srcFileRef, trgFileRef)) {
		System.out.println("   " + nicePrint(srcFileRef));
		System.out.println("   " + nicePrint(trgFileRef));
	    }
	}
    }
    
    // only the file size decides equality
    boolean fileRefsEqual(File file1, File file2) {
	// Same-size files with different contents therefore count as equal, and no update is generated
	// for them.
	return file1.length() == file2.length();
    }
    
    String nicePrint(File fileRef) {
	String fileName = fileRef.getName();
	String filePath = fileRef.getAbsolutePath();
	long fileSize 	= fileRef.length();
	long fileDate 	= fileRef.lastModified();
	return fileName+" " + fileSize + " " + new Date(fileDate) + " " + filePath;
    }
    
    void parseArguments(String[] args,
			List        srcPlaceList,
			List        trgPlaceList,
			List        extList) {
	// A flag takes the next argument as its value only if one exists, and skips past it. A
	// trailing flag without a value and unknown arguments are ignored, and a repeated -cmd or
	// -backup keeps the last value.
	for (int i=0; i<args.length; i++) {
	if (args[i].equals("-src") && args.length > i+1) {
		srcPlaceList.add(args[++i]);
	    } else if (args[i].equals("-trg") && args.length > i+1) {
		trgPlaceList.add(args[++i]);
	    } else if (args[i].equals("-ext") && args.length > i+1) {
		extList.add(args[++i]);
	    } else if (args[i].equals("-cmd") && args.length > i+1) {
		cmdFile = args[++i];
	    } else if (args[i].equals("-backup") && args.length > i+1) {
		backupdir	= args[++i];
	    }
	}
	// -ext, -cmd and -backup are optional; with no -ext, extOk accepts every file.
	if (srcPlaceList.size() < 1 || trgPlaceList.size() < 1) {
	    throw new RuntimeException("Usage: java JarUpdater -src Place1 [-src Place2..] -trg Place3 [-trg Place4...] [-ext extension1 -ext extension2...] -cmd cmdfile -backup backupdir");
	}
    }

    void populateFileMap(List place, Map map, List ext) {
	Iterator iter = place.iterator();
	while (iter.hasNext()) {
	    String s = (String)iter.next();
	    populateSingle(s, map, ext);
	}
	// Checked once for all places together, so a missing or empty place passes as long as another
	// one yields a matching file.
	if (map.isEmpty()) {
	    throw new RuntimeException("Empty location, comparison skipped");
	}
    }

    void printMap(Map map) {
	Iterator iter = map.keySet().iterator();
	while (iter.hasNext()) {
	    String fileName = (String)iter.next();
	    List list = (List)map.get(fileName);
	    Iterator inner = list.iterator();
	    while (inner.hasNext()) {
		File fileRef = (File)inner.next();
		long fileSize	= fileRef.length();
		long fileDate	= fileRef.lastModified();
		System.out.println(fileName+" " + "size="+fileSize + " date="+new Date(fileDate));
	    }
	}
    }

    void populateSingle(String place, Map map, List ext) {
	File file = new File(place);
	// A missing place is reported but does not stop the run.
	if (! file.exists()) {
	    System.err.println(place+" does not exist");
	}
	else if (file.isDirectory()) {
	    String[] mems = file.list();
	    for (int i=0; i<mems.length; i++) {
		// Recurses with a "/"-joined path, so files in nested directories are all collected under
		// their bare names.
		populateSingle(place+"/"+mems[i], map, ext);
	    }
	} else {
	    String fileName = file.getName();
	    if (extOk(fileName, ext)) {
		addMapKeyValList(map, fileName, file);
	    }
	}
    }

    boolean extOk(String fileName, List ext) {
	if (ext.isEmpty()) { return true; }
	Iterator iter = ext.iterator();
	while (iter.hasNext()) {
	    String extStr = (String) iter.next();
	    // A plain suffix test: "-ext .jar" matches "lib.jar" but not "lib.jar.bak".
	    if (fileName.endsWith(extStr)) {
		return true;
	    }
	}
	return false;
    }

    void addMapKeyValList(Map map, Object key, Object val) {
	List list = (List) map.get(key);
        if (list==null) {
            list = new ArrayList();
            map.put(key,list);
        }
        list.add(val);
    }
}
