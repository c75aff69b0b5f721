import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class JarRemove {
    public static void main(String[] args)throws IOException {
	String cmdFile	= "toRemove.cmd" ;
	String backupcmdFile	= "toRemove_backup.cmd" ;
	String restorecmdFile	= "toRemove_restore.cmd" ;

	Properties properties = new Properties();
	try (FileInputStream in = new FileInputStream(args[0])) {
	    properties.load(in);
	}
	catch(IOException e){
	       e.printStackTrace();
	       System.exit(1);
        }

     
	boolean cont 	= true;
	int i			= 1;

	// backupdir and index 1 are read outside any try, so a missing one ends main with an
	// exception.
	String backuplocation 	= properties.getProperty( "backupdir").trim();
	String filelocation 	= properties.getProperty( "file" + i   ).trim();
	String deletefilelocation	= properties.getProperty( "removefilefrompath" + i   ).trim();

	FileOutputStream fileOutputStream = new FileOutputStream(cmdFile,false); 
	FileOutputStream backupfileOutputStream = new FileOutputStream(backupcmdFile,false);
	FileOutputStream restorefileOutputStream = new FileOutputStream(restorecmdFile,false); 
	PrintWriter printWriter	= new PrintWriter(fileOutputStream);
	PrintWriter backupWriter = new PrintWriter(backupfileOutputStream);
	PrintWriter restoreWriter = new PrintWriter(restorefileOutputStream);
	Set names = new HashSet();

	// stops at the first index whose properties are missing
	while( cont ) {
		// Directory and file name are joined with no separator, so removefilefrompathN and
		// backupdir should end in one: "C:\lib\" + "a.jar" gives "C:\lib\a.jar".
		// A name met before is saved as "<index>_<name>", so it keeps the first one's backup.
		String prefix = names.add(filelocation) ? "" : i + "_";
		backupWriter.println( "COPY /Y \"" + deletefilelocation + filelocation + "\" \"" + backuplocation + (prefix.isEmpty() ? "" : prefix + filelocation) + "\"");
	 	printWriter.println( "DEL /Q /F \"" + deletefilelocation + filelocation + "\"" );

		// Copies the file saved by the backup line back to the path the delete line removes.
		restoreWriter.println( "COPY /Y \"" + backuplocation + prefix + filelocation + "\" \"" + deletefilelocation + filelocation + "\"");
		i++;
		try {
			filelocation 		= properties.getProperty( "file" + i   ).trim();
			deletefilelocation= properties.getProperty( "removefilefrompath" + i   ).trim();
		} catch(Exception e) {
			cont = false;
		}
	}
	backupWriter.close();
	printWriter.close();
	restoreWriter.close();

	}


}
