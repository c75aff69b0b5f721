/*
 * Reads a manifest file with Ant's Manifest class and writes ./_envvar.bat setting HotfixName and
 * HotfixVersion. main takes the file path, a section-name marker and a threshold from its
 * arguments. It scans every section name containing the marker, decodes the text after the marker
 * as an integer and keeps the largest. getManifest(File) opens the reader and getManifest(Reader)
 * parses it, turning parse and read errors into Exceptions with readable messages. Any exception
 * in main is printed to standard error and main then returns normally.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.ManifestException;

public class MaxHotFix {
    /**
     * Positions in args: the manifest path, the section-name marker, and the threshold compared
     * with the largest number.
     */
    private static final int FILENAME=0;
     private static final int SECTIONNAME=1;
     private static final int BIGGERTHAN=2;
   
    private static final String MANIFEST_NAME = "HISTORY.MF";

    private static final String ENVVAR_FILE = "./_envvar.bat";

   /**
    * When null, the reader is built with the platform default charset.
    */
   private String manifestEncoding = null;

    private Manifest getManifest(Reader r) throws Exception{
        Manifest newManifest = null;

	try {
	    newManifest = new Manifest(r);
        }
	catch(ManifestException e)
	    { throw new Exception("Invalid Manifest: " + e); }
	catch(IOException e)
	    { throw new Exception("Unable to read manifest file (" +
				      e.getMessage()  + ")",e);
	    }
	 return newManifest;
    }

  private Manifest getManifest(File manifestFile)
	throws Exception {
	Manifest newManifest = null;
	FileInputStream fis = null;
	InputStreamReader isr = null;

	try {
	    fis = new FileInputStream(manifestFile);
	    if (manifestEncoding == null)
		isr = new InputStreamReader(fis);
	    else
		isr = new InputStreamReader(fis, manifestEncoding);

	    newManifest = getManifest(isr);
	}
	catch(UnsupportedEncodingException e)
	    { throw new Exception("Unsupported encoding while reading manifest: "
				  + e.getMessage(),e); }
	catch(IOException e)
	    { throw new Exception("Unable to read manifest file: " +
				      manifestFile + " (" +
				      e.getMessage()  + ")",e);
	    }
	finally {
	    // Closing the reader also closes the FileInputStream beneath it.
	    if (isr != null)
		try {isr.close();} catch(IOException e) {}
	}
	return newManifest;
    }
  public static void main(String[] args) {
	 try {
        MaxHotFix h = new MaxHotFix();
    
        File f = new File(args[FILENAME]);
        if (!f.exists())
        {
         throw new Exception("Unable to read manifest file: " + args[FILENAME]);
        }
        Manifest man = h.getManifest(f);
        Enumeration sectionNames= man.getSectionNames();
        // Starts at 0, so with no matching numbered section HotfixName ends in 0.
        int max=0;
        while (sectionNames.hasMoreElements())
        {
            String s_name=(String)sectionNames.nextElement();
            int x=s_name.indexOf(args[SECTIONNAME]);
            if (x!= -1)
            {
                // Keeps the text after the first occurrence of the marker: with marker "HF",
                // section "Patch-HF12" yields "12". Integer.decode also reads "0x1F" as hex and a
                // leading zero as octal, so "HF010" gives 8.
                s_name=s_name.substring(x+args[SECTIONNAME].length());
                try{
                x=Integer.decode(s_name);
                 if (x>max) max=x;
                }
                catch (Exception e) {/* suffix is not a number, section skipped */}
                }
        }
        // Strict comparison: max 12 with threshold "12" writes HotfixVersion=false.
        boolean returnvalue =(max>Integer.decode(args[BIGGERTHAN]).intValue());
        FileOutputStream fos=new FileOutputStream(ENVVAR_FILE,false);
        PrintWriter pw=new PrintWriter(fos);
        pw.println("set HotfixName="+args[SECTIONNAME]+max);
        pw.println("set HotfixVersion="+returnvalue);        
        pw.close();
        
	} catch(Exception e){
	    System.err.println("Exception: "+e);
	}
  }
}
