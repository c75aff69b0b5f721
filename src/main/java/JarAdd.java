/*
 * Turns the properties file named by the first argument into toAdd.cmd. It writes one COPY /Y line
 * per index N, copying filelocationN to copyfiletopathN and counting up from 1.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class JarAdd {
    public static void main(String[] args)throws IOException {
	String cmdFile	= "toAdd.cmd" ;

	Properties properties = new Properties();
	try (FileInputStream in = new FileInputStream(args[0])) {
	    properties.load(in);
	}
	catch(IOException e){
	       e.printStackTrace();
	       System.exit(1);
        }
     

     
	boolean cont = true;
	int i = 1;
	
	
	
	// Index 1 is read before the loop and outside any try. If filelocation1 or copyfiletopath1 is
	// absent, the trim throws and main ends before toAdd.cmd is created.
	String filelocation = properties.getProperty( "filelocation" + i   ).trim();
	String copyfilelocation	= properties.getProperty( "copyfiletopath" + i   ).trim();

	FileOutputStream fileOutputStream = new FileOutputStream(cmdFile,false); 
	PrintWriter printWriter	= new PrintWriter(fileOutputStream);

	// stops at the first index whose properties are missing
	while( cont ) {
	 	printWriter.println( "COPY /Y \"" + filelocation + "\" \"" + copyfilelocation + "\"" );
		i++;
		try {
			filelocation 		= properties.getProperty( "filelocation" + i   ).trim();
			copyfilelocation= properties.getProperty( "copyfiletopath" + i   ).trim();
		} catch(Exception e) {
			cont = false;
		}
	}
	printWriter.close();

}


}
