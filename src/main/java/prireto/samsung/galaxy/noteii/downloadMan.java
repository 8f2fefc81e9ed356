/*
 * Downloads thumbnails into splash.THUMBNAIL_PATH and records each image's source URL in a sidecar
 * file with the same base name and a ".data" extension. An image is fetched again only when it is
 * absent or its recorded URL differs. deleteThumbnailsKeepLast trims a folder to its 400 most
 * recently modified files.
 */
package prireto.samsung.galaxy.noteii;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;

import org.acra.ErrorReporter;
import org.apache.http.util.ByteArrayBuffer;

public class downloadMan {
	
	/**
	 * fileName must contain a dot, since the sidecar name is built from the part before the last
	 * one.
	 */
	public void DownloadFromUrl(String URL, String fileName) {
		if(!is_file(fileName) || isUpdateNeeded(fileName,URL))
		{
			try {
				ErrorReporter.getInstance().putCustomData("BITMAP URL:", URL);
				
				new File(splash.THUMBNAIL_PATH).mkdirs();
				URL url = new URL(URL);
				File file = new File(fileName);
	
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 8000);
	
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0, size = 0;
				try {
					// Reads byte by byte into a growing buffer. Past 2,000,000 bytes the sidecar
					// is written with the URL and an IOException ends the download, so no image
					// file is saved.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
						size++;
						if(size>2000000) // no more than 2MB
						{
							FileOutputStream fos = new FileOutputStream(
									splash.THUMBNAIL_PATH + fileName.substring(0,fileName.lastIndexOf('.')) + ".data");
							PrintStream p = new PrintStream(fos);
							p.println(URL);
							fos.close();
							throw new IOException("File is over 2 MB");
						}
					}
				} finally {
					bis.close();
				}
				FileOutputStream fos = new FileOutputStream(
						splash.THUMBNAIL_PATH + file);
				try {
					fos.write(baf.toByteArray());
				} catch (IOException e) {
					// A failed write removes the partial image before rethrowing, so is_file
					// reports it missing next time.
					new File(splash.THUMBNAIL_PATH + file).delete();
					throw e;
				} finally {
					fos.close();
				}
				// The sidecar is written only after the image has been written and closed.
				fos = new FileOutputStream(
						splash.THUMBNAIL_PATH + fileName.substring(0,fileName.lastIndexOf('.')) + ".data");
				PrintStream p = new PrintStream(fos);
				p.println(URL);
				fos.close();
				
			} catch (IOException e) {
				// Network and file errors are logged and swallowed, so the caller cannot tell
				// whether the image was saved.
				e.printStackTrace();
				Log.d("Thumbnail Download Error", "Error: " + e);
			}
		}
    }

	private boolean isUpdateNeeded(String fileName, String URL) {
		String fileURL = "";
		try
		{
			String fName = splash.THUMBNAIL_PATH + fileName.substring(0,fileName.lastIndexOf('.')) + ".data";
			FileInputStream fstream = new FileInputStream(fName);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			// Only the first line is compared; a missing sidecar or a name without a dot lands in
			// the catch and forces a download.
			fileURL = in.readLine().toString(); // reads the thumbnail url
			fstream.close();
		}
		catch(Exception e)
		{
			return true;
		}
		return !(fileURL.equals(URL)); // returns true if the files don't match, else false
	}

	public boolean is_file(String fileName){
		File file = new File(splash.THUMBNAIL_PATH + fileName);
		return file.exists();
	}
	
	static public void deleteThumbnailsKeepLast(String path){
		File thumbnailsFolder =  new File(path);
		File[] thumbnailsFiles = thumbnailsFolder.listFiles();
		
		if(thumbnailsFiles != null){
			Arrays.sort(thumbnailsFiles, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Sorts newest first, so indexes 400 and up hold the oldest files; e.g. 450
					// files lose their 50 oldest. The ".data" sidecars count toward the 400 as
					// well.
					return (f1.lastModified() > f2.lastModified())?-1:((f1.lastModified() < f2.lastModified())?1:0);
				}
			});
			
			for(int i = 400; i < thumbnailsFiles.length; ++i){
				thumbnailsFiles[i].delete();
			}
		}
	}
	
}
