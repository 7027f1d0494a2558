package ztek.common;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class Directory
{
	private File currentDir;
    
	/**
	 * Resolves a dummy name against the working directory and takes its parent, which gives the
	 * working directory as an absolute path.
	 */
	public Directory()
	{
		currentDir = new File("x");
		currentDir = new File(currentDir.getAbsolutePath());
		currentDir = new File(currentDir.getParent());
	}
    
	public Directory(String start)
		throws IOException
	{
		// A missing path also fails isDirectory and raises the IOException.
		currentDir = new File(start);
        
		if(!currentDir.isDirectory()) {
			throw new IOException("Not a directory");
		}
		currentDir = new File(currentDir.getAbsolutePath());
	}
    
	public File current()
	{
		return currentDir;
	}
    
	public static File at(File start, String move)
		throws IOException
	{       
		//  We need to be able to separate directories. Only one
		//  character separators are supported right now.
		if(File.separator.length() != 1) {
			throw new RuntimeException("Fatal: Unexcepected platform. "
									   + "Multiple character separators not "
									   + "supported");
		}
        
		//  Make a tokenized representation of the path change string
		StringTokenizer tok = new StringTokenizer(move,File.separator);  
     
		// An empty move throws StringIndexOutOfBoundsException at charAt(0). A move starting with
		// a separator replaces start entirely.
		String nextDir = null;
        
		//  Look for absolutes
		if(File.separator.indexOf(move.charAt(0)) != -1) {
			start = new File(move);
		}
		else {        
			while(tok.hasMoreTokens()) {
	  			nextDir = tok.nextToken();
	  			// "." stays, ".." goes to the parent, any other name into that child
	  			if(nextDir.equals(".")) {
	  			}
	  			else if(nextDir.equals("..")) {
	  				start = start.getParentFile();
	  			}
	  			else {
	  				start = new File(start, nextDir);
	  			}
			}
		}
		return start;
	}
    
}
