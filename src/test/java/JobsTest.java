/*
 * Tests that run JarAdd, JarRemove, JarUpdater and MaxHotFix as child java processes inside one
 * temporary folder, then compare the script lines those programs write there. Each test writes its
 * input files first, calls run, and then reads the outputs back. The helpers file, write, read and
 * path all resolve names against the same temporary root, so the inputs and outputs meet in one
 * place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each program as a user does: a child java process whose working directory is a fresh
 * temporary folder, then reads back the files it wrote there.
 */
public class JobsTest {
	/**
	 * JUnit gives each test a new empty root and deletes it afterwards, so outputs from one test
	 * never leak into another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds the child's command line from this JVM's own binary and classpath, followed by the
	 * program arguments. For example, run("JarAdd", "add.properties") yields five entries. Stderr
	 * is merged into stdout, so exception text appears in the returned string. The exit status is
	 * never checked.
	 */
	String run(String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps a chatty child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	File file(String name) { return new File(tmp.getRoot(), name); }

	void write(String name, String text) throws Exception {
		// Creates nested folders such as old/lib first, because writeString does not create them.
		file(name).getParentFile().mkdirs();
		Files.writeString(file(name).toPath(), text);
	}

	List read(String name) throws Exception { return Files.readAllLines(file(name).toPath()); }

	/**
	 * Canonical paths are used because the expected JarUpdater script lines contain the resolved
	 * absolute paths.
	 */
	String path(String name) throws Exception { return file(name).getCanonicalPath(); }

	@Test public void jarAddWritesCopyLines() throws Exception {
		write("add.properties", "filelocation1=new/a.jar\ncopyfiletopath1=lib/\nfilelocation2=new/b.jar\ncopyfiletopath2=ext/\n");
		run("JarAdd", "add.properties");
		assertEquals(Arrays.asList("COPY /Y \"new/a.jar\" \"lib/\"", "COPY /Y \"new/b.jar\" \"ext/\""), read("toAdd.cmd"));
	}

	@Test public void jarRemoveWritesBackupDeleteAndRestore() throws Exception {
		write("remove.properties", "backupdir=bak/\nfile1=a.jar\nremovefilefrompath1=lib/\n");
		run("JarRemove", "remove.properties");
		assertEquals(Arrays.asList("COPY /Y \"lib/a.jar\" \"bak/\""), read("toRemove_backup.cmd"));
		assertEquals(Arrays.asList("DEL /Q /F \"lib/a.jar\""), read("toRemove.cmd"));
		assertEquals(Arrays.asList("COPY /Y \"bak/a.jar\" \"lib/a.jar\""), read("toRemove_restore.cmd"));
	}

	/**
	 * Numbering stops at the first gap: filelocation3 is never reached without index 2. Likewise,
	 * file2 without removefilefrompath2 adds no second line.
	 */
	@Test public void addAndRemoveStopAtFirstMissingIndex() throws Exception {
		write("add.properties", "filelocation1=a.jar\ncopyfiletopath1=lib/\nfilelocation3=c.jar\ncopyfiletopath3=lib/\n");
		run("JarAdd", "add.properties");
		assertEquals(1, read("toAdd.cmd").size());
		write("remove.properties", "backupdir=bak/\nfile1=a.jar\nremovefilefrompath1=lib/\nfile2=b.jar\n");
		run("JarRemove", "remove.properties");
		assertEquals(1, read("toRemove.cmd").size());
	}

	@Test public void jarUpdaterWritesUpdateAndRestore() throws Exception {
		write("new/a.jar", "12345");
		write("old/lib/a.jar", "1");
		String out = run("JarUpdater", "-src", "new", "-trg", "old", "-backup", "bak");
		assertTrue(out, out.contains("Target location    = (old)"));
		String src = path("new/a.jar"), trg = path("old/lib/a.jar");
		// The backup copy comes before the overwrite, and the backup path is joined with a
		// backslash.
		assertEquals(Arrays.asList("COPY /Y \"" + trg + "\" \"bak\\a.jar\"", "COPY /Y \"" + src + "\" \"" + trg + "\""), read("toupdate.cmd"));
		assertEquals(Arrays.asList("COPY /Y \"bak\\a.jar\" \"" + trg + "\""), read("Restore_toupdate.cmd"));
	}

	@Test public void sameNamedFilesKeepTheirOwnBackups() throws Exception {
		write("new/a.jar", "12345");
		write("t1/a.jar", "1");
		write("t2/a.jar", "22");
		run("JarUpdater", "-src", "new", "-trg", "t1", "-trg", "t2", "-backup", "bak");
		String t1 = path("t1/a.jar"), t2 = path("t2/a.jar");
		// The second same-named target is backed up as 2_a.jar, so restoring t2 does not pick up
		// t1's copy.
		assertEquals(Arrays.asList("COPY /Y \"bak\\a.jar\" \"" + t1 + "\"", "COPY /Y \"bak\\2_a.jar\" \"" + t2 + "\""), read("Restore_toupdate.cmd"));
		assertTrue(read("toupdate.cmd").contains("COPY /Y \"" + t2 + "\" \"bak\\2_a.jar\""));
		write("remove.properties", "backupdir=bak/\nfile1=a.jar\nremovefilefrompath1=lib/\nfile2=a.jar\nremovefilefrompath2=ext/\n");
		run("JarRemove", "remove.properties");
		assertEquals(Arrays.asList("COPY /Y \"lib/a.jar\" \"bak/\"", "COPY /Y \"ext/a.jar\" \"bak/2_a.jar\""), read("toRemove_backup.cmd"));
		assertEquals(Arrays.asList("COPY /Y \"bak/a.jar\" \"lib/a.jar\"", "COPY /Y \"bak/2_a.jar\" \"ext/a.jar\""), read("toRemove_restore.cmd"));
	}

	/**
	 * same.jar is skipped because both copies are 3 bytes, even though their contents differ.
	 * a.txt differs in size but fails the .jar filter. The -cmd name also sets the restore file
	 * name, Restore_up.cmd.
	 */
	@Test public void jarUpdaterLeavesOutSameSizeAndRejectedExtension() throws Exception {
		write("new/same.jar", "123");
		write("old/same.jar", "abc");
		write("new/a.txt", "12345");
		write("old/a.txt", "1");
		run("JarUpdater", "-src", "new", "-trg", "old", "-ext", ".jar", "-cmd", "up.cmd");
		assertTrue(read("up.cmd").isEmpty());
		assertTrue(read("Restore_up.cmd").isEmpty());
	}

	/**
	 * Without any -trg argument, neither script file is created at all.
	 */
	@Test public void jarUpdaterWithoutTargetWritesNothing() throws Exception {
		write("new/a.jar", "1");
		run("JarUpdater", "-src", "new");
		assertFalse(file("toupdate.cmd").exists());
		assertFalse(file("Restore_toupdate.cmd").exists());
	}

	@Test public void maxHotFixSetsHighestFix() throws Exception {
		// Only names starting with Fix_ count. The highest number is 12, and since 12 > 5 the flag
		// is true.
		write("HISTORY.MF", "Manifest-Version: 1.0\n\nName: Fix_3\n\nName: Fix_12\n\nName: Other_99\n");
		run("MaxHotFix", "HISTORY.MF", "Fix_", "5");
		assertEquals(Arrays.asList("set HotfixName=Fix_12", "set HotfixVersion=true"), read("_envvar.bat"));
	}

	@Test public void maxHotFixSkipsNonNumbersAndIsFalseWhenNotAbove() throws Exception {
		// Fix_99x is not a number and is ignored. Since 7 is not above 7, the flag is false.
		write("HISTORY.MF", "Manifest-Version: 1.0\n\nName: Fix_7\n\nName: Fix_99x\n");
		run("MaxHotFix", "HISTORY.MF", "Fix_", "7");
		assertEquals(Arrays.asList("set HotfixName=Fix_7", "set HotfixVersion=false"), read("_envvar.bat"));
	}

	@Test public void maxHotFixReportsMissingManifest() throws Exception {
		String out = run("MaxHotFix", "none.MF", "Fix_", "1");
		// The merged output must start with "Exception: " and name the missing file, and no batch
		// file may appear.
		assertTrue(out, out.startsWith("Exception: ") && out.contains("none.MF"));
		assertFalse(file("_envvar.bat").exists());
	}
}
